/*
 * Gates crash-site aircraft loot on both the Immersive Aircraft mod being present and its config
 * toggle. The mod check runs once, when the class is first loaded. `decorateCrashSite` either adds
 * loot to the first chest it finds around the crash or places a new parts chest.
 */
package uk.co.pririlix.dead_air.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

public final class AircraftCompat {
	/**
	 * Captured once at class initialisation, so this reflects the mod list at startup and never
	 * changes afterwards.
	 */
	private static final boolean LOADED = ModList.get().isLoaded("immersive_aircraft");

	private AircraftCompat() {
	}

	public static void probe() {
		if (LOADED) Dead_air.LOGGER.info("[Dead Air] Immersive Aircraft soft-compat ready");
	}

	public static boolean isLoaded() {
		return LOADED;
	}

	public static boolean enabled() {
		return Config.compatImmersiveAircraft && LOADED;
	}

	/** Aircraft parts loot at crash sites unless an RT plane was used. */
	public static void decorateCrashSite(ServerLevel level, BlockPos center, boolean usedRtPlane) {
		// A crash made with an RT plane gets no aircraft parts at all.
		if (!enabled() || usedRtPlane) return;
		try {
			// The box spans -3..3 on X and Z and -1..2 on Y, which is 7×4×7 = 196 positions, so a
			// chest one block below or two above the centre is still found.
			for (BlockPos p : BlockPos.betweenClosed(
					center.offset(-3, -1, -3), center.offset(3, 2, 3))) {
				net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(p);
				if (be instanceof net.minecraft.world.level.block.entity.ChestBlockEntity) {
					// `betweenClosed` reuses a mutable position, so the position is frozen with
					// `immutable()` before it is passed on; the count argument here is 2.
					CompatLoot.injectIntoChest(level, p.immutable(), CompatTags.AIRCRAFT_PARTS, 2);
					Dead_air.LOGGER.info("[Dead Air] Immersive Aircraft loot injected at {}", p);
					// Only the first chest found gets loot, and returning here also skips placing
					// a fallback chest.
					return;
				}
			}
			// Reached only when no chest exists in the box; the new chest goes two blocks west and
			// two blocks south of the centre.
			CompatLoot.placePartsChest(level, center.offset(-2, 0, 2), CompatTags.AIRCRAFT_PARTS, 2);
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] Aircraft decorate failed: {}", t.toString());
		}
	}
}
