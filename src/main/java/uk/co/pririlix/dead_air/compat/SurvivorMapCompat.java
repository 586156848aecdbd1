/*
 * Links a survivor base to map integrations: it drops a waypoint at the base panel and tells FTB
 * Chunks about the base. Any failure is logged at debug level, so base setup never throws from
 * here, and removal currently does nothing.
 */
package uk.co.pririlix.dead_air.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.base.PlayerBaseStorage;

/**
 * Facade for survivor-related map/base integration: marks the base panel
 * position via {@link MapWaypointCompat} and notifies {@link FtbChunksCompat}.
 */
public final class SurvivorMapCompat {

    private SurvivorMapCompat() {}

    /**
     * The waypoint is placed before the FTB call, so a failure in the FTB call leaves the waypoint
     * in place.
     */
    public static void addOrUpdateBaseMarker(ServerPlayer player, ResourceKey<Level> dim, BlockPos panel, int range) {
        try {
            MapWaypointCompat.markEbSite(player, panel, "Dead Air Base");
            String ftb = FtbChunksCompat.onBaseSet(player, dim, panel, range);
            Dead_air.LOGGER.debug("[Dead Air] Base map integrate ftb={}", ftb);
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Base map marker failed: {}", t.toString());
        }
    }

    /**
     * Nothing is removed, so markers added earlier stay on the map.
     */
    public static void removeBaseMarker(PlayerBaseStorage.Base base) {
        // No-op.
    }

    /**
     * Delegates to DeadAirCompat's short summary.
     */
    public static String status() {
        return DeadAirCompat.shortSummary();
    }
}
