// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses left).
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Stores a fixed price with no demand or special-price adjustment, so getCostA returns the base
 * cost unchanged, whereas Minecraft's offer scales it by demand, special price and the price
 * multiplier.
 */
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

    // Saved as the host's offer codec does: {buy, buyB, sell, uses, maxUses, xp, priceMultiplier}.
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("buy", getCostA().save(registries));
        costB.ifPresent(cost -> tag.put("buyB", cost.itemStack().save(registries)));
        tag.put("sell", result.saveOptional(registries));
        tag.putInt("uses", uses);
        tag.putInt("maxUses", maxUses);
        tag.putInt("xp", xp);
        tag.putFloat("priceMultiplier", priceMultiplier);
        return tag;
    }

    public static MerchantOffer load(HolderLookup.Provider registries, CompoundTag tag) {
        ItemStack buy = ItemStack.parseOptional(registries, tag.getCompound("buy"));
        ItemStack buyB = ItemStack.parseOptional(registries, tag.getCompound("buyB"));
        MerchantOffer offer = new MerchantOffer(new ItemCost(buy.getItem(), buy.getCount()),
                buyB.isEmpty() ? Optional.empty() : Optional.of(new ItemCost(buyB.getItem(), buyB.getCount())),
                ItemStack.parseOptional(registries, tag.getCompound("sell")), tag.getInt("maxUses"), tag.getInt("xp"),
                tag.getFloat("priceMultiplier"));
        offer.uses = tag.getInt("uses");
        return offer;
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
