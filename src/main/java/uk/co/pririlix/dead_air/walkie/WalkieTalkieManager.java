package uk.co.pririlix.dead_air.walkie;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.item.WalkieItem;
import uk.co.pririlix.dead_air.radio.RadioManager;

/** Walkie-talkie checks: transmitting needs a T3 walkie; listening is the radio question. */
public final class WalkieTalkieManager {

    private WalkieTalkieManager() {}

    public static boolean isT3(ItemStack stack) {
        return stack.getItem() instanceof WalkieItem walkie && walkie.getTier() == WalkieItem.Tier.T3;
    }

    /** Same as {@link RadioManager#isListeningToRadio}. */
    public static boolean isListeningToRadio(ServerPlayer player) {
        return RadioManager.isListeningToRadio(player);
    }
}
