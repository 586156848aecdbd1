package uk.co.pririlix.dead_air.music;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Names, frequencies and genres for expansion-pack music stations. */
final class MusicStationManager {
    /** 88.5-107.9 MHz in 0.2 MHz steps, in tenths of a MHz. */
    private static final int LOWEST_TENTHS = 885;
    private static final int STEP_TENTHS = 2;
    private static final int STEPS = 98;

    private static final Map<String, String> GENRES = Map.of(
            "dead_air_wayfarer_radio", "folk",
            "dead_air_frontline_fm", "rock",
            "dead_air_after_hours_fm", "jazz",
            "dead_air_block_beats_fm", "hip-hop",
            "dead_air_broken_youth_radio", "punk",
            "dead_air_iron_rain_fm", "metal",
            "dead_air_zero_gravity", "electronic");

    private MusicStationManager() {}

    /** {@code dead_air_night_owl_fm} becomes "Night Owl FM". */
    static String formatExpansionModNamespaceAsStationName(String namespace) {
        String rest = namespace.startsWith("dead_air_") ? namespace.substring("dead_air_".length()) : namespace;
        StringBuilder name = new StringBuilder();
        for (String word : rest.split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(word.equals("fm") ? "FM" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return name.toString();
    }

    /** A fixed frequency for the station, picked from its id's hash. */
    static float generateFrequencyForStation(ResourceLocation id) {
        return (LOWEST_TENTHS + Math.floorMod(id.hashCode(), STEPS) * STEP_TENTHS) / 10F;
    }

    /** The genre of a known pack (by namespace), else "mixed". */
    static String determineGenre(ResourceLocation id) {
        return GENRES.getOrDefault(id.getNamespace(), "mixed");
    }
}
