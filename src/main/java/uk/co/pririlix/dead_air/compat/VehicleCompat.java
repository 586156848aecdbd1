/*
 * Detects whether one of several vehicle mod ids is loaded and, when the config flag is also on,
 * places a parts chest beside crash sites. probe checks the candidates in order, keeps the first
 * match and runs only once. isLoaded and detectedModId call probe lazily, so callers need not call
 * it first.
 */
package uk.co.pririlix.dead_air.compat;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/**
 * Soft-compat: probe common vehicle mod IDs and expose a safe entry point.
 */
public final class VehicleCompat {
    /**
     * Checked in array order, so an earlier id wins when several are loaded.
     */
    private static final String[] CANDIDATES = {
            "vehicle", "vehicle_mod", "cvehicle", "cfmvehicle", "vehiclemod"
    };

    @Nullable
    private static String modId;
    private static boolean probed;

    private VehicleCompat() {
    }

    public static void probe() {
        if (probed) return;
        probed = true;
        for (String id : CANDIDATES) {
            if (ModList.get().isLoaded(id)) {
                modId = id;
                Dead_air.LOGGER.info("[Dead Air] Vehicle soft-compat: {}", id);
                return;
            }
        }
    }

    public static boolean isLoaded() {
        if (!probed) probe();
        return modId != null;
    }

    public static String detectedModId() {
        if (!probed) probe();
        // Falls back to "vehicle" when nothing matched, so this never returns null.
        return modId != null ? modId : "vehicle";
    }

    public static boolean enabled() {
        return Config.compatVehicle && isLoaded();
    }

    /** Places a vehicle parts chest beside a crash site when a vehicle mod is present. */
    public static void decorateCrashSite(ServerLevel level, BlockPos center) {
        if (!enabled()) return;
        try {
            // The chest goes 3 blocks east and 2 blocks north of center at the same height; a null
            // position skips the log, and failures are logged only at debug level.
            BlockPos chest = center.offset(3, 0, -2);
            BlockPos at = CompatLoot.placePartsChest(level, chest, CompatTags.VEHICLE_PARTS, 3);
            if (at != null) {
                Dead_air.LOGGER.info("[Dead Air] Vehicle parts chest at {} (mod={})", at, modId);
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Vehicle decorate failed: {}", t.toString());
        }
    }
}
