// Stand-in for Minecraft's Slot: one menu slot showing one slot of a container at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks Minecraft's isActive, allowModification and tryRemove; safeTake here checks only mayPickup
 * before removing.
 */
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    // Takes up to amount out of the slot for the player.
    public ItemStack safeTake(int amount, Player player) {
        if (!mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = remove(Math.min(amount, getItem().getCount()));
        if (!taken.isEmpty()) {
            onTake(player, taken);
        }
        return taken;
    }

    // Puts up to count of the stack into the slot; returns the stack (shrunk by what went in).
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack have = getItem();
        int room = getMaxStackSize(stack) - (have.isEmpty() ? 0 : have.getCount());
        int move = Math.min(Math.min(count, stack.getCount()), room);
        if (move <= 0) {
            return stack;
        }
        if (have.isEmpty()) {
            set(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(have, stack)) {
            stack.shrink(move);
            have.grow(move);
            set(have);
        }
        return stack;
    }
}
