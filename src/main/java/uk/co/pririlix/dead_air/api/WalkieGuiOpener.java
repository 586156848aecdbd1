package uk.co.pririlix.dead_air.api;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Hook: a mod can supply the walkie-talkie GUI opener. Return {@code true} if you opened
 * a GUI.
 */
@FunctionalInterface
public interface WalkieGuiOpener {

    /** Opens the walkie-talkie GUI for {@code stack}. @return true if a GUI was opened. */
    boolean tryOpen(InteractionHand hand, ItemStack stack);
}
