// Stand-in for Minecraft's MerchantMenu: trading with a villager/trader; one call makes one trade from the player's inventory.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    @Nullable
    private final AbstractVillager trader;
    private final Inventory playerInventory;

    public MerchantMenu(int containerId, Inventory playerInventory, @Nullable AbstractVillager trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.playerInventory = playerInventory;
    }

    public MerchantOffers getOffers() {
        return trader != null ? trader.getOffers() : new MerchantOffers();
    }

    // One trade: takes the costs from the player's inventory, gives the result, counts the use and notifies the trader.
    // Does nothing (false) when the offer is used up or the player lacks the costs.
    public boolean trade(int index) {
        MerchantOffers offers = getOffers();
        if (trader == null || index < 0 || index >= offers.size()) {
            return false;
        }
        MerchantOffer offer = offers.get(index);
        if (offer.isOutOfStock() || !has(offer.getItemCostA())
                || offer.getItemCostB().isPresent() && !has(offer.getItemCostB().get())) {
            return false;
        }
        take(offer.getItemCostA());
        offer.getItemCostB().ifPresent(this::take);
        playerInventory.placeItemBackInInventory(offer.assemble());
        offer.increaseUses();
        trader.notifyTrade(offer);
        return true;
    }

    private boolean has(ItemCost cost) {
        int count = 0;
        for (int i = 0; i < playerInventory.getContainerSize(); i++) {
            ItemStack stack = playerInventory.getItem(i);
            if (cost.test(stack)) {
                count += stack.getCount();
            }
        }
        return count >= cost.count();
    }

    private void take(ItemCost cost) {
        int left = cost.count();
        for (int i = 0; i < playerInventory.getContainerSize() && left > 0; i++) {
            ItemStack stack = playerInventory.getItem(i);
            if (cost.test(stack)) {
                left -= playerInventory.removeItem(i, left).getCount();
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The game's merchant menu moves stacks between its payment, result and inventory slots on
        // shift-click; this stub has no slots and always returns empty.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The game checks that this player is the trader's trading player; this stub ignores the
        // player and asks only whether the trader is alive.
        return trader != null && trader.isAlive();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (trader != null) {
            trader.setTradingPlayer(null);
        }
    }
}
