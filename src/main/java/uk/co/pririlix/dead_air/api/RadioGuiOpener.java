package uk.co.pririlix.dead_air.api;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Hook that may open a GUI for a radio item used from the given hand.
 */
@FunctionalInterface
public interface RadioGuiOpener {

    /**
     * @return {@code true} if this opener handled the item, {@code false} otherwise.
     */
    boolean tryOpen(InteractionHand hand, ItemStack stack);
}
