/*
 * Defines the walkie-talkie in two tiers as a plain item. Using it on the client asks the API's
 * walkie GUI openers in turn, and it succeeds only if one opens a screen. Otherwise, and on the
 * server, it passes.
 */
package uk.co.pririlix.dead_air.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import uk.co.pririlix.dead_air.api.DeadAirAPI;

/** A walkie-talkie; the T3 one decodes. Using it opens the walkie GUI on the client. */
public class WalkieItem extends Item {
    public enum Tier { T2, T3 }

    private final Tier tier;

    public WalkieItem(Properties properties, Tier tier) {
        super(properties);
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server side has no GUI to open, so it always passes.
        if (level.isClientSide && DeadAirAPI.openWalkieGui(hand, stack)) {
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.pass(stack);
    }
}
