/*
 * Adds Cold Sweat tagged items to the medic supply drop and to auction trader stock, only when the
 * mod is loaded and its config flag is set.
 */
package uk.co.pririlix.dead_air.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

public final class ColdSweatCompat {
	/**
	 * Read once when the class loads.
	 */
	private static final boolean LOADED = ModList.get().isLoaded("cold_sweat");

	private ColdSweatCompat() {
	}

	public static void probe() {
		if (LOADED) Dead_air.LOGGER.info("[Dead Air] Cold Sweat soft-compat ready");
	}

	public static boolean isLoaded() {
		return LOADED;
	}

	public static boolean enabled() {
		return Config.compatColdSweat && LOADED;
	}

	/** Cold Sweat items in the medic supply drop. */
	public static void injectMedicSupplies(ServerPlayer player) {
		if (!enabled()) return;
		// Unlike the apocalypse loot calls, this call has no try/catch, so any exception from the
		// give propagates to the caller.
		CompatLoot.giveToPlayer(player, CompatTags.COLD_SWEAT, 2);
	}

	/** Cold Sweat offers in auction trader stock. */
	public static void injectAuction(WanderingTrader trader) {
		if (!enabled()) return;
		// This call also passes a count of 2, and it too is unguarded by a try/catch.
		CompatLoot.addAuctionOffers(trader, CompatTags.COLD_SWEAT, 2);
	}
}
