// Stand-in for TaCZ's IGun: the interface of gun items; gun id, magazine, reserve ammo and barrel round live in the stack's custom data.
package com.tacz.guns.api.item;

import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface IGun {
    @Nullable
    static IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof IGun gun ? gun : null;
    }

    @Nullable
    default ResourceLocation getGunId(ItemStack stack) {
        return ResourceLocation.tryParse(data(stack).getString("GunId"));
    }

    default void setGunId(ItemStack stack, ResourceLocation gunId) {
        edit(stack, tag -> tag.putString("GunId", gunId.toString()));
    }

    default int getCurrentAmmoCount(ItemStack stack) {
        return data(stack).getInt("GunCurrentAmmoCount");
    }

    default void setCurrentAmmoCount(ItemStack stack, int count) {
        edit(stack, tag -> tag.putInt("GunCurrentAmmoCount", Math.max(0, count)));
    }

    // Reserve ammo a reload takes from (no ammo items here).
    default int getDummyAmmoAmount(ItemStack stack) {
        return data(stack).getInt("DummyAmmo");
    }

    default void setDummyAmmoAmount(ItemStack stack, int amount) {
        edit(stack, tag -> tag.putInt("DummyAmmo", Math.max(0, amount)));
    }

    default void setMaxDummyAmmoAmount(ItemStack stack, int amount) {
        edit(stack, tag -> tag.putInt("MaxDummyAmmo", Math.max(0, amount)));
    }

    default boolean hasBulletInBarrel(ItemStack stack) {
        return data(stack).getBoolean("HasBulletInBarrel");
    }

    default void setBulletInBarrel(ItemStack stack, boolean bullet) {
        edit(stack, tag -> tag.putBoolean("HasBulletInBarrel", bullet));
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    private static void edit(ItemStack stack, java.util.function.Consumer<CompoundTag> change) {
        CompoundTag tag = data(stack);
        change.accept(tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
