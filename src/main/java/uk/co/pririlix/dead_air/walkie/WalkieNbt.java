package uk.co.pririlix.dead_air.walkie;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.radio.RadioNbt;

/** A walkie-talkie stack's own state: the {@code DeadAirWalkie} compound in its custom data. */
public final class WalkieNbt {
    private static final String KEY = "DeadAirWalkie";

    private WalkieNbt() {}

    /** A copy of the walkie compound, or null when the stack has none. */
    @Nullable
    public static CompoundTag get(ItemStack stack) {
        return RadioNbt.get(stack, KEY);
    }

    public static void set(ItemStack stack, CompoundTag tag) {
        RadioNbt.set(stack, KEY, tag);
    }
}
