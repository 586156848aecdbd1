package uk.co.pririlix.dead_air.radio;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A radio stack's own state: the {@code DeadAirRadio} compound in its custom data. */
public final class RadioNbt {
    private static final String KEY = "DeadAirRadio";

    private RadioNbt() {}

    /** A copy of the radio compound, or null when the stack has none. */
    @Nullable
    public static CompoundTag get(ItemStack stack) {
        return get(stack, KEY);
    }

    public static void set(ItemStack stack, CompoundTag tag) {
        set(stack, KEY, tag);
    }

    /** A copy of the compound stored under {@code key} in the stack's custom data, or null. */
    @Nullable
    public static CompoundTag get(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag all = data.copyTag();
        return all.contains(key, Tag.TAG_COMPOUND) ? all.getCompound(key) : null;
    }

    public static void set(ItemStack stack, String key, CompoundTag tag) {
        CompoundTag all = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        all.put(key, tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(all));
    }
}
