// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types (their values live in the server's DAMAGE_TYPE registry).
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    public static final ResourceKey<DamageType> MAGIC = create("magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    public static final ResourceKey<DamageType> SONIC_BOOM = create("sonic_boom");
    public static final ResourceKey<DamageType> FALL = create("fall");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt");
    public static final ResourceKey<DamageType> IN_FIRE = create("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = create("on_fire");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");

    private DamageTypes() {}

    private static ResourceKey<DamageType> create(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }
}
