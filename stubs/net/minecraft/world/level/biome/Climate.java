// Stand-in for Minecraft's Climate: climate noise; the flat world's sampler carries nothing.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public static final class Sampler {
    }
}
