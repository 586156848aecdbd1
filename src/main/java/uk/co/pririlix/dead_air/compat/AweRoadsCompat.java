/*
 * Finds the road-query methods of Apocalyptic World Engine by reflection at runtime, and exposes
 * them as plain calls that fail soft. Method lookup happens at most once, either through `probe`
 * or lazily on the first query. After that, each query checks its cached handle and returns a
 * neutral answer (`false` or `null`) if the mod is absent, a lookup failed, the result has an
 * unexpected type, or the call throws.
 */
package uk.co.pririlix.dead_air.compat;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Dead_air;

/**
 * Reflective soft-compat with Apocalyptic World Engine's {@code RoadNetworkQueries}.
 * EB listeners avoid active convoys/carves; convoy spawns snap to finished road networks.
 * No hard dependency on AWE.
 */
public final class AweRoadsCompat {
	private static final boolean LOADED = ModList.get().isLoaded("apocalyptic_world_engine");

	/**
	 * Each handle is null until `probe` succeeds and stays null if the lookup fails.
	 */
	private static Method isBusyNear;
	private static Method isPendingNear;
	private static Method pickAlongRoad;
	private static Method nearestRoad;
	/**
	 * Set before the lookup runs, so a failed lookup is never retried.
	 */
	private static boolean probed;

	private AweRoadsCompat() {
	}

	public static boolean isLoaded() {
		return LOADED;
	}

	public static void probe() {
		if (!LOADED || probed) return;
		probed = true;
		try {
			Class<?> cl = Class.forName(
					"uk.co.pririlix.apocalyptic_world_engine.worldgen.RoadNetworkQueries");
			isBusyNear = cl.getMethod("isRoadBusyNear", ServerLevel.class, int.class, int.class, int.class);
			isPendingNear = cl.getMethod("isPendingCarveNear", ServerLevel.class, int.class, int.class, int.class);
			pickAlongRoad = cl.getMethod("pickAlongFinishedRoad", ServerLevel.class, int.class, int.class,
					int.class, int.class, RandomSource.class);
			nearestRoad = cl.getMethod("nearestRoadPoint", ServerLevel.class, int.class, int.class, int.class);
			Dead_air.LOGGER.info("[Dead Air] AWE roads soft-compat ready (EB avoid / convoy snap)");
		} catch (Throwable t) {
			Dead_air.LOGGER.debug("[Dead Air] AWE roads API unavailable: {}", t.toString());
			// One missing method clears every handle, including any already found, so the API is
			// used entirely or not at all.
			isBusyNear = isPendingNear = pickAlongRoad = nearestRoad = null;
		}
	}

	public static boolean isRoadBusyNear(ServerLevel level, int x, int z, int radius) {
		if (!LOADED) return false;
		probe();
		if (isBusyNear == null) return false;
		try {
			Object r = isBusyNear.invoke(null, level, x, z, radius);
			// A null or non-Boolean result counts as not busy.
			return r instanceof Boolean b && b;
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean isPendingCarveNear(ServerLevel level, int x, int z, int radius) {
		if (!LOADED) return false;
		probe();
		if (isPendingNear == null) return false;
		try {
			Object r = isPendingNear.invoke(null, level, x, z, radius);
			return r instanceof Boolean b && b;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Snap a convoy spawn to the finished AWE road network.
	 * Returns null if AWE is off or no suitable road point was chosen.
	 */
	@Nullable
	public static BlockPos pickConvoyOnRoad(ServerLevel level, int ox, int oz, int minDist, int maxDist,
			RandomSource random) {
		if (!LOADED) return null;
		probe();
		try {
			// The road-path picker is tried first; if it is missing or returns anything other than
			// a `BlockPos`, control falls through to the nearest-road lookup.
			if (pickAlongRoad != null) {
				Object r = pickAlongRoad.invoke(null, level, ox, oz, minDist, maxDist, random);
				if (r instanceof BlockPos pos) return pos;
			}
			if (nearestRoad == null) return null;
			// The search radius is the larger of `maxDist` and twice `minDist`; for example,
			// minDist 40 and maxDist 64 search within 80.
			Object n = nearestRoad.invoke(null, level, ox, oz, Math.max(maxDist, minDist * 2));
			if (!(n instanceof BlockPos pos)) return null;
			int dx = pos.getX() - ox;
			int dz = pos.getZ() - oz;
			int d2 = dx * dx + dz * dz;
			// Only the minimum is enforced here. With origin (0,0) and road point (30,20), d2 =
			// 900 + 400 = 1300, which is below 40² = 1600, so the result is null.
			if (d2 < (long) minDist * minDist) return null;
			return pos;
		} catch (Throwable e) {
			return null;
		}
	}
}
