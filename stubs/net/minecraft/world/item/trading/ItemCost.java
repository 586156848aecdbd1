// Stand-in for Minecraft's ItemCost: what a trade asks for (an item and a count).
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemCost {
    private final Item item;
    private final int count;

    public ItemCost(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public Item item() {
        return item;
    }

    public int count() {
        return count;
    }

    public ItemStack itemStack() {
        return new ItemStack(item, count);
    }

    /**
     * Matches on the item alone; the real class also checks a component predicate, and neither
     * checks count.
     */
    public boolean test(ItemStack stack) {
        return stack.is(item);
    }
}
