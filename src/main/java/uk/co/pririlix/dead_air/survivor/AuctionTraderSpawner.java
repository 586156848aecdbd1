/*
 * Spawns an auction broker at a stall, tags it with a marker and the in-game day it arrived, and
 * fills its trade list. The list holds fixed vanilla offers followed by whatever the compat
 * classes add. tick checks every 100 game ticks and discards tagged brokers once three whole days
 * have passed since their stored day. The two persistent-data tags are the only link between spawn
 * and tick, so tick never removes a broker without TRADER_TAG.
 */
package uk.co.pririlix.dead_air.survivor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.compat.ApocalypseLootCompat;
import uk.co.pririlix.dead_air.compat.ColdSweatCompat;
import uk.co.pririlix.dead_air.compat.GunLootCompat;
import uk.co.pririlix.dead_air.compat.ToughAsNailsCompat;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.item.DeadAirItems;

/**
 * Puts the broker at a placed auction stall, stocks it, and packs it up after a few days.
 */
public final class AuctionTraderSpawner {

    private static final String TRADER_TAG = "DeadAirAuctionTrader";
    private static final String DAY_TAG = "DeadAirAuctionDay";
    /**
     * Compared with a whole-day difference. A broker stored on day 5 is removed on day 8 (8 - 5 =
     * 3), at the first check after day time reaches 8 × 24000.
     */
    private static final int STALL_DAYS = 3;
    /**
     * In game ticks; at the normal 20 ticks per second this is a check every five seconds.
     */
    private static final int CHECK_INTERVAL = 100;

    private AuctionTraderSpawner() {}

    /** Spawn and stock the broker standing at {@code keyPos}. */
    public static void spawn(ServerLevel level, BlockPos keyPos, UUID owner) {
        AuctionBrokerEntity trader = DeadAirEntities.AUCTION_BROKER.get().create(level);
        // create gives null when the entity can't be made in this level; then nothing spawns and
        // nothing is logged.
        if (trader == null) return;
        // Centres the broker on the block (+0.5 on x and z) and gives it a random facing between 0
        // and 360 degrees.
        trader.moveTo(keyPos.getX() + 0.5, keyPos.getY(), keyPos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        trader.getPersistentData().putBoolean(TRADER_TAG, true);
        // A day is 24000 ticks, so this stores the day number. Day time jumps forward when players
        // sleep through a night, which brings the stall's closing closer.
        trader.getPersistentData().putLong(DAY_TAG, level.getDayTime() / 24000L);

        // Scrap off the grid, for emeralds.
        MerchantOffers offers = trader.getOffers();
        // Arguments are cost, result, uses before restock, villager XP and price multiplier; e.g.
        // 2 emeralds buy 6 bread, 8 times per restock.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 2), new ItemStack(Items.BREAD, 6), 8, 2, 0.05f));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 3), new ItemStack(Items.ARROW, 16), 6, 2, 0.05f));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 4), new ItemStack(Items.IRON_INGOT, 4), 4, 5, 0.05f));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 6), new ItemStack(Items.IRON_CHESTPLATE), 2, 10, 0.05f));
        // ...or for static notes.
        offers.add(new MerchantOffer(new ItemCost(DeadAirItems.STATIC_NOTE.get(), 4), new ItemStack(Items.GOLDEN_APPLE), 4, 5, 0.05f));
        // The compat hooks run after the fixed offers, so their trades follow these in the list.
        // They also run before addFreshEntity, so the broker enters the world fully stocked.
        ApocalypseLootCompat.injectAuction(trader);
        ColdSweatCompat.injectAuction(trader);
        GunLootCompat.injectAuction(trader);
        ToughAsNailsCompat.injectAuction(trader);

        level.addFreshEntity(trader);
        Dead_air.LOGGER.info("[Dead Air] Auction broker for {} at {} ({} offers)", owner, keyPos, offers.size());
    }

    /** Every 100 ticks: remove the brokers whose stall has stood for three days. */
    public static void tick(ServerLevel level) {
        // Uses game time rather than day time, so the check rate stays steady when nights are
        // skipped or the clock is set.
        if (level.getGameTime() % CHECK_INTERVAL != 0) return;
        long day = level.getDayTime() / 24000L;
        // Expired brokers are collected first and discarded afterwards, so the level's entity
        // collection isn't changed while it is being iterated.
        List<Entity> expired = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // getLong gives 0 when DAY_TAG is missing, so a tagged broker with no day counts as
            // spawned on day 0 and is removed at the next check.
            if (entity instanceof AuctionBrokerEntity trader && trader.getPersistentData().getBoolean(TRADER_TAG)
                    && day - trader.getPersistentData().getLong(DAY_TAG) >= STALL_DAYS) {
                expired.add(trader);
            }
        }
        for (Entity trader : expired) {
            trader.discard();
        }
    }
}
