/*
 * Adds a gun to one of three destinations: a wandering trader's offers, a crash-site chest or a
 * player's inventory. This happens only when a supported gun mod is both enabled in config and
 * loaded. Each path first asks SurvivorGunCompat for a loot gun and, only if that comes back
 * empty, falls back to a single pick from the guns compat tag through CompatLoot.
 */
package uk.co.pririlix.dead_air.compat;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/** Shared gun injection for auction / crash / scavenger paths. */
public final class GunLootCompat {
    private GunLootCompat() {}

    public static boolean anyGunModEnabled() {
        // The config switch and the load check must both hold for at least one of the two gun
        // mods.
        return (Config.compatTacz && SurvivorTaczCompat.isLoaded())
            || (Config.compatPointBlank && PointBlankCompat.isLoaded());
    }

    public static void injectAuction(WanderingTrader trader) {
        if (!anyGunModEnabled()) return;
        try {
            ItemStack gun = SurvivorGunCompat.pickLootGun(trader.getRandom());
            if (!gun.isEmpty()) {
                // nextInt(6) yields 0..5, so the gun costs 4 to 9 emeralds; the offer allows 2
                // uses and gives 8 xp.
                int price = 4 + trader.getRandom().nextInt(6);
                trader.getOffers().add(new MerchantOffer(
                    new ItemCost(Items.EMERALD, price),
                    Optional.empty(),
                    gun,
                    2, 8, 0.05f));
                return;
            }
            // Fallback: one tagged item, priced by CompatLoot at 2 to 5 emeralds.
            CompatLoot.addAuctionOffers(trader, CompatTags.GUNS, 1);
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Gun auction inject failed: {}", t.toString());
        }
    }

    public static void injectCrashChest(ServerLevel level, BlockPos chestPos) {
        if (!anyGunModEnabled()) return;
        try {
            ItemStack gun = SurvivorGunCompat.pickLootGun(level.getRandom());
            if (!gun.isEmpty()) {
                BlockEntity be = level.getBlockEntity(chestPos);
                if (be instanceof ChestBlockEntity chest) {
                    // The gun takes the first empty slot; with no chest there or no empty slot the
                    // gun is not placed, and the tag fallback below is not tried in that case.
                    for (int i = 0; i < chest.getContainerSize(); i++) {
                        if (chest.getItem(i).isEmpty()) {
                            chest.setItem(i, gun);
                            return;
                        }
                    }
                }
                return;
            }
            CompatLoot.injectIntoChest(level, chestPos, CompatTags.GUNS, 1);
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Gun crash inject failed: {}", t.toString());
        }
    }

    public static void injectScavengerSupplies(ServerPlayer player) {
        if (!anyGunModEnabled()) return;
        try {
            ItemStack gun = SurvivorGunCompat.pickLootGun(player.getRandom());
            if (!gun.isEmpty()) {
                // A gun the inventory refuses is dropped at the player instead.
                if (!player.getInventory().add(gun)) {
                    player.drop(gun, false);
                }
                return;
            }
            CompatLoot.giveToPlayer(player, CompatTags.GUNS, 1);
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Gun supply inject failed: {}", t.toString());
        }
    }
}
