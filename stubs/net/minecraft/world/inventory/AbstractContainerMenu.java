// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, the stack on the cursor, and slot clicks.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    // Closing: a stack still on the cursor goes back to the player.
    public void removed(Player player) {
        // The game returns the cursor stack only on the server, and drops it instead when the
        // player is dead or has disconnected; this stub always puts it back into the inventory, on
        // either side.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    // PICKUP (button 0 = whole stack, 1 = half / one) and QUICK_MOVE; other click types do nothing here.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.PICKUP) {
            pickup(slotId, button, player);
        } else if (clickType == ClickType.QUICK_MOVE && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            // The game repeats shift-click for as long as each call returns a non-empty stack of
            // the slot's item; this stub stops after 64 repeats.
            for (int guard = 0; guard < 64 && !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); guard++) {
                moved = quickMoveStack(player, slotId);
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0 || carried.isEmpty()) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(n, player);
            }
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                ItemStack old = inSlot.copy();
                slot.setByPlayer(carried);
                carried = old;
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int room = carried.getMaxStackSize() - carried.getCount();
            ItemStack taken = slot.safeTake(Math.min(room, inSlot.getCount()), player);
            carried.grow(taken.getCount());
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    // Moves the stack into slots [start, end): first onto matching stacks, then into the first empty slot that takes it.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack have = slot.getItem();
                if (!have.isEmpty() && ItemStack.isSameItemSameComponents(stack, have)) {
                    int max = slot.getMaxStackSize(have);
                    int total = have.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        have.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (have.getCount() < max) {
                        stack.shrink(max - have.getCount());
                        have.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
