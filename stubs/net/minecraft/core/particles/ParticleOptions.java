// Stand-in for Minecraft's ParticleOptions: what a particle spawn carries (its type and settings).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
