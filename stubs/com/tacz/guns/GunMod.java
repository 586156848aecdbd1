// Stand-in for TaCZ's mod content: registers the gun item tacz:modern_kinetic_gun (only when "tacz" counts as loaded).
package com.tacz.guns;

import com.tacz.guns.item.ModernKineticGunItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class GunMod {
    private GunMod() {}

    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun"),
                new ModernKineticGunItem());
    }
}
