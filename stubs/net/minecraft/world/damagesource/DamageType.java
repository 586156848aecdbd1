// Stand-in for Minecraft's DamageType: a kind of damage (message id, exhaustion); entries of the DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
