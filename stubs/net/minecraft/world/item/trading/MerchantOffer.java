// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses left).
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    // Whether the two offered stacks pay for this trade.
    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        if (!baseCostA.test(first) || first.getCount() < baseCostA.count()) {
            return false;
        }
        if (costB.isEmpty()) {
            return second.isEmpty();
        }
        return costB.get().test(second) && second.getCount() >= costB.get().count();
    }

    // Takes the price off the two stacks; false when they do not pay for it.
    public boolean take(ItemStack first, ItemStack second) {
        if (!satisfiedBy(first, second)) {
            return false;
        }
        first.shrink(baseCostA.count());
        costB.ifPresent(c -> second.shrink(c.count()));
        return true;
    }
}
