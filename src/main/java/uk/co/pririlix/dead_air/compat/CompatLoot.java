/*
 * Turns Dead Air item tags or item id lists into small random stacks and delivers them to a chest,
 * a player or a wandering trader's offers. pickFromTag is the shared picker: injectIntoChest,
 * giveToPlayer and addAuctionOffers each pull a list from it and place every stack, while
 * placePartsChest puts down a chest and then hands off to injectIntoChest. Every public method
 * except pickFromIds wraps its work in a catch of Throwable, so an error partway through keeps
 * whatever was already delivered.
 */
package uk.co.pririlix.dead_air.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import uk.co.pririlix.dead_air.Dead_air;

/**
 * Optional addon items via {@code dead_air:compat/*} tags.
 * Data packs / addons populate tags — we only read them; missing tag = no-op.
 * Failures are caught as {@code Throwable} so a broken addon can
 * never crash the dedicated server.
 */
public final class CompatLoot {
    private CompatLoot() {}

    /**
     * Put up to {@code maxItems} items from {@code tag} into the empty slots of the
     * chest at {@code chestPos}. No-op when the tag is empty or the block isn't a chest.
     */
    public static void injectIntoChest(ServerLevel level, BlockPos chestPos, TagKey<Item> tag, int maxItems) {
        try {
            BlockEntity be = level.getBlockEntity(chestPos);
            // Any other block entity, or none at all, ends the call before the random source is
            // touched.
            if (!(be instanceof ChestBlockEntity chest)) return;
            List<ItemStack> picks = pickFromTag(tag, level.getRandom(), maxItems);
            for (ItemStack stack : picks) {
                // Stacks go one per empty slot in slot order; once no slot is empty, the remaining
                // stacks are not placed.
                insert(chest, stack);
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Compat chest inject failed: {}", t.toString());
        }
    }

    public static void giveToPlayer(ServerPlayer player, TagKey<Item> tag, int maxItems) {
        try {
            for (ItemStack stack : pickFromTag(tag, player.getRandom(), maxItems)) {
                // Whatever the inventory refuses is dropped into the world at the player.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Compat supply inject failed: {}", t.toString());
        }
    }

    /** Add up to {@code maxOffers} offers selling random items from {@code tag} for emeralds. */
    public static void addAuctionOffers(WanderingTrader trader, TagKey<Item> tag, int maxOffers) {
        try {
            MerchantOffers offers = trader.getOffers();
            List<ItemStack> picks = pickFromTag(tag, trader.getRandom(), maxOffers);
            for (ItemStack result : picks) {
                // nextInt(4) yields 0..3, so each offer costs 2 to 5 emeralds, drawn separately
                // for every picked item.
                int price = 2 + trader.getRandom().nextInt(4);
                // MerchantOffer shape: (costA, optionalCostB, result, maxUses, xp, priceMult)
                offers.add(new MerchantOffer(
                    new ItemCost(Items.EMERALD, price),
                    Optional.empty(),
                    result,
                    4, 5, 0.05f));
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Compat auction inject failed: {}", t.toString());
        }
    }

    /** Place a chest near {@code center} and fill it with items from {@code tag}. */
    @Nullable
    public static BlockPos placePartsChest(ServerLevel level, BlockPos center, TagKey<Item> tag, int maxItems) {
        try {
            RandomSource random = level.getRandom();
            // Offsets of -2..2 on x and z put the chest in the 5x5 square around center at the
            // same height, e.g. nextInt results 0 and 4 give an offset of (-2, 0, +2).
            BlockPos chestPos = center.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            // If that spot holds a solid, non-replaceable block, the chest goes directly above
            // center instead; that fallback spot is not checked and its block is overwritten.
            if (!level.getBlockState(chestPos).canBeReplaced() && !level.getBlockState(chestPos).isAir()) {
                chestPos = center.above();
            }
            level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            // The chest has to be placed before filling, because injectIntoChest only acts on a
            // ChestBlockEntity already at the position.
            injectIntoChest(level, chestPos, tag, maxItems);
            return chestPos;
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Compat parts chest failed: {}", t.toString());
            // Null tells callers that no chest was placed.
            return null;
        }
    }

    /**
     * Returns a fresh list of random picks from the tag, each a stack of 1 or 2; an absent or
     * empty tag, or any failure, gives an empty list.
     */
    public static List<ItemStack> pickFromTag(TagKey<Item> tag, RandomSource random, int max) {
        List<ItemStack> out = new ArrayList<>();
        try {
            Optional<HolderSet.Named<Item>> tagged =
                BuiltInRegistries.ITEM.getTag(tag);
            if (tagged.isEmpty()) return out;
            List<Item> items = new ArrayList<>();
            // Holders are resolved to plain items so they can be picked by index; the same item
            // may be picked more than once.
            tagged.get().forEach(h -> items.add(h.value()));
            if (items.isEmpty()) return out;
            // Count is 1 plus nextInt(max), capped at max: max 3 gives 1..3, max 0 gives
            // nextInt(1) = 0 and min(0, 1) = 0, so nothing, and a negative max makes n negative so
            // the loop is skipped.
            int n = Math.min(max, 1 + random.nextInt(Math.max(1, max)));
            for (int i = 0; i < n; i++) {
                Item item = items.get(random.nextInt(items.size()));
                // 1 + nextInt(2) makes each stack hold 1 or 2 items.
                out.add(new ItemStack(item, 1 + random.nextInt(2)));
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /** Like {@link #pickFromTag}, but picks from item id strings; unknown ids are skipped. */
    public static List<ItemStack> pickFromIds(String[] ids, RandomSource random, int max) {
        List<Item> found = new ArrayList<>();
        for (String id : ids) {
            try {
                ResourceLocation rl = ResourceLocation.tryParse(id);
                if (rl == null) continue;
                // The item registry resolves an unknown id to air rather than null, which the air
                // check below filters out.
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item != null && item != Items.AIR) found.add(item);
            } catch (Throwable ignored) {
            }
        }
        List<ItemStack> out = new ArrayList<>();
        if (found.isEmpty()) return out;
        // Same count rule as pickFromTag, but every stack here holds exactly one item.
        int n = Math.min(max, 1 + random.nextInt(Math.max(1, max)));
        for (int i = 0; i < n; i++) {
            out.add(new ItemStack(found.get(random.nextInt(found.size())), 1));
        }
        return out;
    }

    /**
     * Uses only the first empty slot; it never merges with a matching stack, and with no empty
     * slot the stack is not stored.
     */
    private static void insert(ChestBlockEntity chest, ItemStack stack) {
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).isEmpty()) {
                chest.setItem(i, stack);
                return;
            }
        }
    }
}
