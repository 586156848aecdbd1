/*
 * Probes each optional peer mod at registration and builds per-mod status text from the config
 * switches and load checks. register runs the probes and logs the compact summary, statusLines
 * gives the long form, and both forms come from the same ten entries built in
 * statusLines(boolean).
 */
package uk.co.pririlix.dead_air.compat;

import java.util.ArrayList;
import java.util.List;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/** Optional mod integrations: probes each peer mod and reports its status. */
public final class DeadAirCompat {
    private DeadAirCompat() {}

    public static void register() {
        // The probes run in this order inside one try, so a throw in one skips every probe after
        // it, and the summary is then not logged.
        try {
            SurvivorTaczCompat.isLoaded();
            PointBlankCompat.probe();
            MapWaypointCompat.probeServer();
            FtbChunksCompat.probe();
            HordeCompat.probe();
            VehicleCompat.probe();
            AircraftCompat.probe();
            ColdSweatCompat.probe();
            ToughAsNailsCompat.probe();
            Dead_air.LOGGER.info("[Dead Air] Soft-compat registered: {}", shortSummary());
        } catch (Throwable t) {
            Dead_air.LOGGER.warn("[Dead Air] Soft-compat register failed (ignored): {}", t.toString());
        }
    }

    /**
     * Joins the compact entries with commas, e.g. "tacz=off, journeymap=missing, ...".
     */
    public static String shortSummary() {
        return String.join(", ", statusLines(true));
    }

    public static List<String> statusLines() {
        return statusLines(false);
    }

    private static List<String> statusLines(boolean compact) {
        List<String> out = new ArrayList<>();
        out.add(line("tacz", "tacz", Config.compatTacz, SurvivorTaczCompat.isLoaded(), "survivor equip/shoot + guns loot", compact));
        out.add(line("journeymap", "journeymap", Config.compatJourneymap, net.neoforged.fml.ModList.get().isLoaded("journeymap"), "EB site waypoints", compact));
        // Xaero counts as present if either the minimap or the world map mod is loaded.
        boolean xaero = net.neoforged.fml.ModList.get().isLoaded("xaerominimap")
            || net.neoforged.fml.ModList.get().isLoaded("xaeroworldmap");
        out.add(line("xaero", "xaerominimap/xaeroworldmap", Config.compatXaero, xaero, "EB site waypoints", compact));
        out.add(line("ftbchunks", "ftbchunks", Config.compatFtbChunks,
            net.neoforged.fml.ModList.get().isLoaded("ftbchunks"), "base claim/highlight best-effort", compact));
        out.add(line("cold_sweat", "cold_sweat", Config.compatColdSweat,
            ColdSweatCompat.isLoaded(), "medic/auction temp loot", compact));
        out.add(line("toughasnails", "toughasnails", Config.compatToughAsNails,
            ToughAsNailsCompat.isLoaded(), "medic/survivor water loot", compact));
        out.add(line("vehicle", VehicleCompat.detectedModId(), Config.compatVehicle,
            VehicleCompat.isLoaded(), "crash-site parts chest", compact));
        out.add(line("immersive_aircraft", "immersive_aircraft", Config.compatImmersiveAircraft,
            AircraftCompat.isLoaded(), "crash wreck loot flavour", compact));
        out.add(line("pointblank", PointBlankCompat.detectedModId(), Config.compatPointBlank,
            PointBlankCompat.isLoaded(), "survivor gun equip + guns loot", compact));
        out.add(line("horde", HordeCompat.detectedModId(), Config.compatHorde,
            HordeCompat.isLoaded(), "base-attack wave bump", compact));
        return out;
    }

    private static String line(String key, String modId, boolean enabled, boolean loaded, String what, boolean compact) {
        // The config switch wins over detection: a disabled mod reads "off" even when loaded, an
        // enabled but absent one reads "missing", and only enabled plus loaded reads "loaded+on".
        String state = !enabled ? "off" : (loaded ? "loaded+on" : "missing");
        if (compact) {
            // The compact form is just key=state, e.g. "horde=missing"; the mod id and the
            // description appear only in the long form.
            return key + "=" + state;
        }
        return key + " [" + modId + "] " + state + " \u00e2\u20ac\u201d " + what;
    }
}
