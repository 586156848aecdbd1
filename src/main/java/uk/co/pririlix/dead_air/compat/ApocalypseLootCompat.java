/*
 * Adds extra scavenge loot, taken from item tags, to site chests, crash chests, recruit supply
 * drops and wandering-trader offers. Nothing is added unless the apocalypse-gear config flag is on
 * and at least one gear mod is reported loaded. Each method makes one guaranteed roll and then
 * independent chance rolls. Each catches any throwable, so a failure partway through keeps what
 * was already added and only logs at debug level.
 */
package uk.co.pririlix.dead_air.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/**
 * Extra scavenge loot via item tags when apocalypse gear mods are loaded.
 */
public final class ApocalypseLootCompat {
	private ApocalypseLootCompat() {
	}

	public static boolean enabled() {
		// Both conditions must hold; a gear mod being present has no effect while the config flag
		// is off.
		return Config.compatApocalypseGear && SurvivorApocalypseGearCompat.anyLoaded();
	}

	/** Extra food, medical and gear in EB site chests. */
	public static void injectSiteChest(ServerLevel level, BlockPos chestPos) {
		if (!enabled()) return;
		try {
			net.minecraft.util.RandomSource r = level.getRandom();
			// `1 + nextInt(2)` yields 1 or 2 with equal odds.
			CompatLoot.injectIntoChest(level, chestPos, CompatTags.SCAVENGE_FOOD, 1 + r.nextInt(2));
			// The medical and gear rolls are independent draws, so a chest can get both (about
			// 0.55 × 0.3 ≈ 16.5% of the time) or neither.
			if (r.nextFloat() < 0.55F) CompatLoot.injectIntoChest(level, chestPos, CompatTags.SCAVENGE_MEDICAL, 1);
			if (r.nextFloat() < 0.3F) CompatLoot.injectIntoChest(level, chestPos, CompatTags.SCAVENGE_GEAR, 1);
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] Apocalypse site loot failed: {}", t.toString());
		}
	}

	/** Extra supplies in crash site chests. */
	public static void injectCrashChest(ServerLevel level, BlockPos chestPos) {
		if (!enabled()) return;
		try {
			net.minecraft.util.RandomSource r = level.getRandom();
			// Crash chests are richer than site chests: a fixed 2 for food, 1–2 for medical, and a
			// 45% gear chance instead of 30%.
			CompatLoot.injectIntoChest(level, chestPos, CompatTags.SCAVENGE_FOOD, 2);
			CompatLoot.injectIntoChest(level, chestPos, CompatTags.SCAVENGE_MEDICAL, 1 + r.nextInt(2));
			if (r.nextFloat() < 0.45F) CompatLoot.injectIntoChest(level, chestPos, CompatTags.SCAVENGE_GEAR, 1);
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] Apocalypse crash loot failed: {}", t.toString());
		}
	}

	/** Medic-recruit supply drop. */
	public static void injectMedicSupplies(ServerPlayer player) {
		if (!enabled()) return;
		try {
			// The medical grant is unconditional; only the food bonus is rolled, at 40%.
			CompatLoot.giveToPlayer(player, CompatTags.SCAVENGE_MEDICAL, 2);
			if (player.getRandom().nextFloat() < 0.4F) {
				CompatLoot.giveToPlayer(player, CompatTags.SCAVENGE_FOOD, 1);
			}
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] Apocalypse medic supply failed: {}", t.toString());
		}
	}

	/** Scavenger-recruit supply drop. */
	public static void injectScavengerSupplies(ServerPlayer player) {
		if (!enabled()) return;
		try {
			// Scavengers always get food, with a 35% gear bonus; they get no medical roll.
			CompatLoot.giveToPlayer(player, CompatTags.SCAVENGE_FOOD, 2);
			if (player.getRandom().nextFloat() < 0.35F) {
				CompatLoot.giveToPlayer(player, CompatTags.SCAVENGE_GEAR, 1);
			}
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] Apocalypse scavenger supply failed: {}", t.toString());
		}
	}

	/** Auction trader stock mod rolls. */
	public static void injectAuction(WanderingTrader trader) {
		if (!enabled()) return;
		try {
			// Food is always offered; medical (50%) and gear (25%) are drawn separately from the
			// trader's own random source.
			CompatLoot.addAuctionOffers(trader, CompatTags.SCAVENGE_FOOD, 1);
			if (trader.getRandom().nextFloat() < 0.5F) {
				CompatLoot.addAuctionOffers(trader, CompatTags.SCAVENGE_MEDICAL, 1);
			}
			if (trader.getRandom().nextFloat() < 0.25F) {
				CompatLoot.addAuctionOffers(trader, CompatTags.SCAVENGE_GEAR, 1);
			}
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] Apocalypse auction inject failed: {}", t.toString());
		}
	}
}
