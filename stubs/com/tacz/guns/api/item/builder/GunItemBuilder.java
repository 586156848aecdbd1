// Stand-in for TaCZ's GunItemBuilder: builds a tacz:modern_kinetic_gun stack for a gun id with a loaded magazine.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.item.IGun;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private ResourceLocation gunId;
    private int ammoCount;

    private GunItemBuilder() {}

    public static GunItemBuilder create() {
        return new GunItemBuilder();
    }

    public GunItemBuilder setId(ResourceLocation id) {
        this.gunId = id;
        return this;
    }

    public GunItemBuilder setAmmoCount(int count) {
        this.ammoCount = count;
        return this;
    }

    // Empty when the gun item is not registered (TaCZ not loaded) or no id was set.
    public ItemStack build() {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun")));
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || gunId == null) {
            return ItemStack.EMPTY;
        }
        gun.setGunId(stack, gunId);
        gun.setCurrentAmmoCount(stack, ammoCount);
        return stack;
    }
}
