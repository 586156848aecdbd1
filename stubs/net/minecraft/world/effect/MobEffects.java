// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses, registered into BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only six vanilla effects, each with a beneficial flag in place of Minecraft's
 * category; every other vanilla effect is absent.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", true, 0x33EBFF);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", false, 0x8BAFE0);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true, 0xCD5CAB);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", true, 0x9146F0);
    public static final Holder<MobEffect> CONFUSION = register("nausea", false, 0x551D4A);
    public static final Holder<MobEffect> DARKNESS = register("darkness", false, 0x292721);

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id, boolean beneficial, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id),
                new MobEffect(beneficial, color));
    }
}
