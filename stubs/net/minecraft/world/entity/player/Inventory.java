// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    // Armour by EquipmentSlot index: 0 feet, 1 legs, 2 chest, 3 head.
    public ItemStack getArmor(int index) {
        return armor.get(index);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack out = stack.split(amount);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    // Removes this exact stack object from wherever it sits.
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    // Merges into matching stacks (selected slot, offhand, then the main slots), then fills empty main slots.
    // The stack shrinks by what was taken; returns false when some of it is left over.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) {
                break;
            }
            ItemStack have = getItem(slot);
            int move = Math.min(stack.getCount(), getMaxStackSize(have) - have.getCount());
            have.grow(move);
            stack.shrink(move);
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                break;
            }
            items.set(free, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        return stack.isEmpty();
    }

    // Adds what fits and drops the rest at the player's feet.
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack have, ItemStack stack) {
        return !have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack) && have.isStackable()
                && have.getCount() < getMaxStackSize(have);
    }

    public boolean contains(ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack have : list) {
                if (!have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Makes this inventory a copy of another (stacks copied, same selected slot).
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, other.getItem(i).copy());
        }
        selected = other.selected;
    }

    // Saves every filled slot as {Slot, item...}: main slots 0-35, armour 100-103, offhand 150.
    public ListTag save(ListTag list) {
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                int slot = i < 36 ? i : i < 40 ? 100 + i - 36 : 150;
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) slot);
                list.add(stack.save(registries, tag));
            }
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            int index = slot < 36 ? slot : slot >= 100 && slot < 104 ? 36 + slot - 100 : slot == 150 ? SLOT_OFFHAND : -1;
            if (index >= 0) {
                setItem(index, ItemStack.parseOptional(player.registryAccess(), tag));
            }
        }
    }

    /**
     * The body is empty in this stub. Minecraft's inventory counts each change here.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // The given player is ignored, and only the owner's being alive is checked. In Minecraft
        // the check fails once the owner is removed or the viewer is more than 8 blocks away.
        return this.player.isAlive();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            list.clear();
        }
    }
}
