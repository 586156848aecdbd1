/*
 * Ties Dead Air bases into FTB Chunks purely through reflection, so nothing here links against
 * that mod at compile time. probe records once whether the API classes exist, and both
 * isChunkClaimed and onBaseSet run it lazily and return early when the config switch is off, the
 * mod is absent or the API is missing. Both reach the chunk manager through getManager and build
 * ChunkDimPos objects reflectively; onBaseSet then claims a square of chunks with the player's
 * team data, force-loads the centre through invokeForceLoad and judges each result with isSuccess.
 */
package uk.co.pririlix.dead_air.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/**
 * Base claim/forceload integration with FTB Chunks through reflection. Best-effort only —
 * API failures are caught and never crash the server.
 */
public final class FtbChunksCompat {
    /**
     * Read once when the class is initialised, so every later check sees the same value.
     */
    private static final boolean LOADED = ModList.get().isLoaded("ftbchunks");
    /**
     * Caps the claim square at 5x5 chunks however large the base range is.
     */
    private static final int MAX_CLAIM_RADIUS_CHUNKS = 2;

    /**
     * probed prevents repeated class lookups; apiReady is only meaningful after probe has run.
     */
    private static boolean probed;
    private static boolean apiReady;

    private FtbChunksCompat() {}

    public static void probe() {
        if (probed) return;
        // Set before the lookups so a failed probe is never retried, and a probe with the mod
        // absent leaves apiReady false.
        probed = true;
        if (!LOADED) return;
        try {
            Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
            Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
            apiReady = true;
            Dead_air.LOGGER.info("[Dead Air] FTB Chunks API class present \u00e2\u20ac\u201d base claim/forceload enabled");
        } catch (Throwable t) {
            apiReady = false;
            Dead_air.LOGGER.info("[Dead Air] FTB Chunks loaded but API class missing \u00e2\u20ac\u201d log-only integrate");
        }
    }

    public static boolean isLoaded() {
        return LOADED;
    }

    public static boolean isChunkClaimed(ServerLevel level, int chunkX, int chunkZ) {
        if (!Config.compatFtbChunks || !LOADED) return false;
        if (!probed) probe();
        if (!apiReady) return false;
        try {
            Object manager = getManager();
            if (manager == null) return false;
            Class<?> chunkDimPosCl = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
            Constructor<?> ctor = chunkDimPosCl.getConstructor(ResourceKey.class, int.class, int.class);
            Object pos = ctor.newInstance(level.dimension(), chunkX, chunkZ);
            // Method names are tried in order: a missing method moves on to the next, any non-null
            // data counts as claimed, and a failure inside an existing method goes to the outer
            // catch, which returns false.
            for (String m : new String[]{"getChunk", "getClaimedChunk", "getData"}) {
                try {
                    Object data = manager.getClass().getMethod(m, chunkDimPosCl).invoke(manager, pos);
                    if (data != null) return true;
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Attempt to claim chunks around a newly set base and force-load the centre chunk,
     * using the placing player's team data. Reflection failures are caught — never crash.
     *
     * @param range base range in blocks
     * @return short outcome for admin message: "claimed=N,forced=M", "claim-failed",
     *         "logged+api", "logged", "failed-soft", "skipped"
     */
    public static String onBaseSet(ServerPlayer player, ResourceKey<Level> dim, BlockPos panel, int range) {
        if (!Config.compatFtbChunks || !LOADED) return "skipped";
        if (!probed) probe();
        try {
            // The arithmetic shift gives chunk coordinates with flooring for negatives, e.g. x =
            // -1 maps to chunk -1 and x = 35 to chunk 2.
            int cx = panel.getX() >> 4;
            int cz = panel.getZ() >> 4;
            Dead_air.LOGGER.info(
                "[Dead Air] FTB Chunks: player {} set base at chunk [{}, {}] dim={} range={}",
                player.getGameProfile().getName(), cx, cz, dim.location(), range);
            // Without the API the call only logs and reports "logged", with nothing claimed.
            if (!apiReady) return "logged";

            Object manager = getManager();
            if (manager == null) return "logged";

            // Use the placing player's team data.
            Object teamData = manager.getClass()
                .getMethod("getOrCreateData", ServerPlayer.class)
                .invoke(manager, player);
            // A missing getOrCreateData method throws and ends as "failed-soft" in the catch
            // below, while a null result reports "logged".
            if (teamData == null) return "logged";

            CommandSourceStack source = player.createCommandSourceStack();
            Class<?> chunkDimPosCl = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
            Constructor<?> chunkDimPosCtor = chunkDimPosCl.getConstructor(ResourceKey.class, int.class, int.class);
            // Converts blocks to chunks rounded up and clamps to 0..2: range 20 gives (20+15)/16 =
            // 2, range 16 gives 1, range 0 gives 0 (centre chunk only), and range 100 gives 7,
            // capped to 2.
            int radius = Math.min(MAX_CLAIM_RADIUS_CHUNKS, Math.max(0, (range + 15) / 16));
            int claimed = 0;
            int forced = 0;
            int claimFail = 0;
            int forceFail = 0;
            // Walks (2r+1) squared chunks, e.g. radius 2 gives 25 claim attempts; each result is
            // counted on its own, so a refused chunk does not stop the rest.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Object pos = chunkDimPosCtor.newInstance(dim, cx + dx, cz + dz);
                    // The claim method is looked up again for every chunk, and the final boolean
                    // is passed as false.
                    Object claimResult = teamData.getClass()
                        .getMethod("claim", CommandSourceStack.class, chunkDimPosCl, boolean.class)
                        .invoke(teamData, source, pos, false);
                    if (isSuccess(claimResult)) {
                        claimed++;
                    } else {
                        claimFail++;
                        Dead_air.LOGGER.debug("[Dead Air] FTB claim [{},{}] -> {}",
                            cx + dx, cz + dz, String.valueOf(claimResult));
                    }
                    if (dx == 0 && dz == 0) {
                        // Force-load only the centre chunk.
                        Object forceResult = invokeForceLoad(teamData, source, chunkDimPosCl, pos);
                        if (isSuccess(forceResult)) {
                            forced++;
                        } else {
                            forceFail++;
                            Dead_air.LOGGER.debug("[Dead Air] FTB forceload centre -> {}", String.valueOf(forceResult));
                        }
                    }
                }
            }
            Dead_air.LOGGER.info(
                "[Dead Air] FTB Chunks base integrate: claimed={} force={} claimFail={} forceFail={} radius={}",
                claimed, forced, claimFail, forceFail, radius);
            // Any claim or force-load success reports both counts, e.g. "claimed=9,forced=1" for a
            // fully claimed radius-1 square with the centre forced.
            if (claimed > 0 || forced > 0) {
                return "claimed=" + claimed + ",forced=" + forced;
            }
            return claimFail > 0 ? "claim-failed" : "logged+api";
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] FTB Chunks base integrate failed: {}", t.toString());
            return "failed-soft";
        }
    }

    /**
     * Resolves the API singleton through the static api() method, falling back to getInstance();
     * when the singleton has no getManager method, the singleton itself serves as the manager for
     * later lookups.
     */
    private static Object getManager() throws Exception {
        Class<?> apiCl = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
        Object api;
        try {
            api = apiCl.getMethod("api").invoke(null);
        } catch (NoSuchMethodException e) {
            api = apiCl.getMethod("getInstance").invoke(null);
        }
        if (api == null) return null;
        try {
            return api.getClass().getMethod("getManager").invoke(api);
        } catch (NoSuchMethodException e) {
            return api;
        }
    }

    /**
     * Tries the two known forceLoad signatures:
     *  - forceLoad(CommandSourceStack, ChunkDimPos, boolean)
     *  - forceLoad(CommandSourceStack, ChunkDimPos, boolean, boolean)
     * Returns null after logging if neither works.
     */
    private static Object invokeForceLoad(Object teamData, CommandSourceStack source, Class<?> chunkDimPosCl, Object pos) {
        // A NoSuchMethodException falls through to the four-argument form; any other failure,
        // including one thrown inside forceLoad, returns null, which isSuccess treats as failure.
        try {
            return teamData.getClass()
                .getMethod("forceLoad", CommandSourceStack.class, chunkDimPosCl, boolean.class)
                .invoke(teamData, source, pos, false);
        } catch (NoSuchMethodException ignored) {
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] FTB forceLoad invoke failed: {}", t.toString());
            return null;
        }
        try {
            // The two trailing booleans are passed as false and true.
            return teamData.getClass()
                .getMethod("forceLoad", CommandSourceStack.class, chunkDimPosCl, boolean.class, boolean.class)
                .invoke(teamData, source, pos, false, true);
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] FTB forceLoad invoke failed: {}", t.toString());
            return null;
        }
    }

    /** Success check for FTB results: isSuccess() if present, else the string form; ambiguous results count as "no". */
    private static boolean isSuccess(Object result) {
        if (result == null) return false;
        try {
            // A Boolean from isSuccess() decides directly; a missing method or a non-Boolean value
            // falls back to text matching.
            Method m = result.getClass().getMethod("isSuccess");
            Object v = m.invoke(result);
            if (v instanceof Boolean b) return b;
        } catch (Throwable ignored) {
        }
        String s = String.valueOf(result);
        // Text counts as success only if it contains "SUCCESS" or is exactly "true" ignoring case,
        // so for example "FAILURE" or "ok" count as failure.
        return s.contains("SUCCESS") || "true".equalsIgnoreCase(s);
    }
}
