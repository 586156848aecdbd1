/*
 * Decides whether a candidate event pad centre is usable, through a chain of vetoes in allows.
 * Land claims and nearby villages are checked only when their config switches are on. Crowding by
 * other pending sites and AweRoads roads are always checked. Every check reads the world or
 * PendingSites without changing them, so the checks can run in any order. The first failing check
 * rejects the site.
 */
package uk.co.pririlix.dead_air.broadcast;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.compat.AweRoadsCompat;
import uk.co.pririlix.dead_air.compat.FtbChunksCompat;

/**
 * Shared rules for picking event pad sites.
 */
public final class SitePlacementRules {
    /** Buffer from busy AweRoads roads (non-convoy events). */
    public static final int AWE_ROAD_AVOID_RADIUS = 40;
    /** Buffer from pending AweRoads carves for convoy sites. */
    public static final int AWE_ROAD_CONVOY_PENDING_AVOID = 12;

    private SitePlacementRules() {
    }

    /**
     * exclude is the site being placed or moved. Leaving it out stops that site from blocking
     * itself in densityOk, and its kind picks the AweRoads rule.
     */
    public static boolean allows(ServerLevel level, BlockPos center, int clearRadius, PendingSites.Site exclude) {
        if (level == null || center == null) {
            return false;
        }
        if (Config.ebSiteAvoidClaims && isClaimedFootprint(level, center, clearRadius)) {
            return false;
        }
        if (Config.ebSiteAvoidStructures && nearStructure(level, center, clearRadius)) {
            return false;
        }
        if (!densityOk(level, center, exclude)) {
            return false;
        }
        if (!aweRoadOk(level, center, exclude)) {
            return false;
        }
        return true;
    }

    /**
     * AweRoads: convoys avoid pending carve columns; other events avoid busy roads.
     */
    public static boolean aweRoadOk(ServerLevel level, BlockPos center, PendingSites.Site exclude) {
        // With AweRoads absent there are no roads to avoid, so every site passes.
        if (!AweRoadsCompat.isLoaded()) {
            return true;
        }
        // Convoy sites only keep 12 blocks from columns still waiting to be carved, likely because
        // convoys follow roads. Every other kind, including a null exclude, keeps 40 blocks from
        // busy roads.
        boolean convoy = exclude != null && PendingSites.KIND_CONVOY.equals(exclude.kind);
        if (convoy) {
            return !AweRoadsCompat.isPendingCarveNear(level, center.getX(), center.getZ(), AWE_ROAD_CONVOY_PENDING_AVOID);
        }
        return !AweRoadsCompat.isRoadBusyNear(level, center.getX(), center.getZ(), AWE_ROAD_AVOID_RADIUS);
    }

    /**
     * Covers the bounding square of the footprint, not the circle, so a corner chunk can reject a
     * site the pad never reaches.
     */
    public static boolean isClaimedFootprint(ServerLevel level, BlockPos center, int clearRadius) {
        int r = Math.max(0, clearRadius);
        // The arithmetic shift floors toward negative infinity. Centre x=100 with r=10 gives
        // chunks 90>>4=5 through 110>>4=6, and x=-5 with r=0 gives chunk -1.
        int minCx = (center.getX() - r) >> 4;
        int maxCx = (center.getX() + r) >> 4;
        int minCz = (center.getZ() - r) >> 4;
        int maxCz = (center.getZ() + r) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (FtbChunksCompat.isChunkClaimed(level, cx, cz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples seven points: the centre, four axis edges and two opposite diagonal corners. A
     * village touching only the other two corners is not seen.
     */
    public static boolean nearStructure(ServerLevel level, BlockPos center, int clearRadius) {
        // If the centre chunk is not loaded, the site is treated as clear without looking further.
        if (!level.hasChunk(center.getX() >> 4, center.getZ() >> 4)) {
            return false;
        }
        int r = Math.max(0, clearRadius);
        BlockPos[] samples = {
                center,
                center.offset(r, 0, 0),
                center.offset(-r, 0, 0),
                center.offset(0, 0, r),
                center.offset(0, 0, -r),
                center.offset(r, 0, r),
                center.offset(-r, 0, -r),
        };
        for (BlockPos sample : samples) {
            if (!level.hasChunk(sample.getX() >> 4, sample.getZ() >> 4)) {
                continue;
            }
            // A failing lookup at one sample counts as no village there, and the loop moves on to
            // the next point.
            try {
                StructureStart village = level.structureManager().getStructureWithPieceAt(sample, StructureTags.VILLAGE);
                if (village != null && village.isValid()) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Rejects a site if too many other pending sites share its chunk, or if any of them lies
     * closer than the minimum separation. Missing PendingSites data allows the site.
     */
    public static boolean densityOk(ServerLevel level, BlockPos center, PendingSites.Site exclude) {
        PendingSites data = PendingSites.get(level.getServer());
        if (data == null) {
            return true;
        }
        ChunkPos chunk = new ChunkPos(center);
        int inChunk = 0;
        // The separation is squared in long arithmetic, so the distance test can compare squared
        // distances without a square root.
        long minSepSq = (long) Config.ebSiteMinSeparation * Config.ebSiteMinSeparation;
        for (PendingSites.Site s : data.getSites()) {
            if (exclude != null && s == exclude || (exclude != null && exclude.siteId != null && exclude.siteId.equals(s.siteId))) {
                continue;
            }
            if (s.center == null) {
                continue;
            }
            ChunkPos sc = new ChunkPos(s.center);
            if (sc.x == chunk.x && sc.z == chunk.z) {
                inChunk++;
                // The test fires on reaching the limit, so with ebSiteMaxPerChunk = 2 a second
                // site already in the chunk rejects the candidate.
                if (inChunk >= Config.ebSiteMaxPerChunk) {
                    return false;
                }
            }
            double dx = (double) s.center.getX() - center.getX();
            double dz = (double) s.center.getZ() - center.getZ();
            if (dx * dx + dz * dz < minSepSq) {
                return false;
            }
        }
        return true;
    }
}
