// Stand-in for Point Blank's mod content: registers its guns as pointblank:<gun> GunItems (only when Point Blank counts as loaded).
package com.vicmatskiv.pointblank;

import com.vicmatskiv.pointblank.item.GunItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class PointBlank {
    private static final String[] GUNS = {"glock17", "m1911", "p320", "mp5", "ump45", "m4a1", "ak47", "m870", "spas12"};

    private PointBlank() {}

    public static void register() {
        for (String gun : GUNS) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("pointblank", gun);
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                Registry.register(BuiltInRegistries.ITEM, id, new GunItem());
            }
        }
    }
}
