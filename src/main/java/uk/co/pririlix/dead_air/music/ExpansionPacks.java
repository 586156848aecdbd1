package uk.co.pririlix.dead_air.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

/**
 * The Dead Air Music expansion packs, each of which becomes its own radio
 * station.
 *
 * <p>This class knows which namespaces are expansions, their display
 * names, and how they become stations. Three activation paths feed
 * {@link #ensureStation}:
 * <ul>
 *   <li>the namespace was remembered for this world and is restored at
 *       server start;</li>
 *   <li>{@code expansionStations} config lists the namespace;</li>
 *   <li>a player announces a known pack namespace, which the server then
 *       remembers per world.</li>
 * </ul>
 */
public final class ExpansionPacks {

    private ExpansionPacks() {}

    /** Known pack namespaces and display names. */
    public static final Map<String, String> KNOWN;
    /**
     * Planned pack namespaces and display names. These are not treated as
     * known ({@link #isKnown} only answers true for {@link #KNOWN}).
     */
    public static final Map<String, String> PLANNED;
    static {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("dead_air_wayfarer_radio", "Wayfarer Radio");
        m.put("dead_air_frontline_fm", "Frontline FM");
        m.put("dead_air_after_hours_fm", "After Hours FM");
        m.put("dead_air_block_beats_fm", "Block Beats FM");
        m.put("dead_air_broken_youth_radio", "Broken Youth Radio");
        m.put("dead_air_iron_rain_fm", "Iron Rain FM");
        m.put("dead_air_zero_gravity", "Zero Gravity");
        KNOWN = Collections.unmodifiableMap(m);

        Map<String, String> planned = new LinkedHashMap<>();
        planned.put("dead_air_pop_paradise_radio", "Pop Paradise Radio");
        planned.put("dead_air_frequency_x", "Frequency X");
        planned.put("dead_air_parallel_horizons_fm", "Parallel Horizons FM");
        PLANNED = Collections.unmodifiableMap(planned);
    }

    /** Safety cap on client-announced namespaces processed per call. */
    private static final int MAX_ANNOUNCED = 32;

    /** The deterministic station id for a pack namespace. */
    public static ResourceLocation stationIdFor(String namespace) {
        // The namespace is fixed to dead_air, so "dead_air_zero_gravity" gives
        // dead_air:music_dead_air_zero_gravity, the same id on every run and every path.
        return ResourceLocation.fromNamespaceAndPath("dead_air", "music_" + namespace);
    }

    public static boolean isKnown(String namespace) {
        // Matching ignores case, and null is never known.
        return namespace != null && KNOWN.containsKey(namespace.toLowerCase(Locale.ROOT));
    }

    /** Human name for a namespace, shipped or planned (fallback: formatted). */
    public static String displayName(String namespace) {
        // Lookups use the lower-cased key, but the formatted fallback receives the namespace as
        // given.
        String key = namespace == null ? "" : namespace.toLowerCase(Locale.ROOT);
        String name = KNOWN.get(key);
        if (name == null) name = PLANNED.get(key);
        return name != null ? name : MusicStationManager.formatExpansionModNamespaceAsStationName(namespace);
    }

    /**
     * Materialize the station for a pack namespace if it doesn't exist
     * yet. Returns the station (existing or new), or null when no free
     * frequency could be allocated. Safe to call repeatedly.
     */
    public static RadioStation ensureStation(String namespace) {
        ResourceLocation id = stationIdFor(namespace);
        RadioStation existing = StationRegistry.getStation(id);
        if (existing != null) return existing;

        float frequency = MusicStationManager.generateFrequencyForStation(id);
        // The frequency depends only on the id, so there is no second choice; if that slot is too
        // close to another station, the pack gets no station.
        if (!StationRegistry.isFrequencyAvailable(frequency, StationRegistry.getMinFrequencySpacing())) {
            Dead_air.LOGGER.warn("[Dead Air] No free frequency for expansion station {}", id);
            return null;
        }
        // Zero or negative config values fall back to a range of 375 and a spacing of 400.
        int range = Config.musicStationRange > 0 ? Config.musicStationRange : 375;
        int spacing = Config.minTowerSpacing > 0 ? Config.minTowerSpacing : 400;
        RadioStation station = new RadioStation(id, displayName(namespace), RadioStation.StationType.MUSIC,
                MusicStationManager.determineGenre(ResourceLocation.fromNamespaceAndPath(namespace, "music")),
                frequency, range, spacing);
        StationRegistry.registerStation(station);
        return station;
    }

    /** Installed known packs, in registration order. */
    public static List<String> installedKnownPacks() {
        List<String> out = new ArrayList<>();
        for (String ns : KNOWN.keySet()) {
            if (ModList.get().isLoaded(ns)) out.add(ns);
        }
        return out;
    }

    /** Station ids of registered pack stations whose pack mod isn't loaded. */
    private static final Set<ResourceLocation>
            MISSING_PACK_STATIONS = ConcurrentHashMap.newKeySet();

    /**
     * Recompute which registered pack stations belong to known packs whose
     * mod isn't loaded here.
     */
    public static void registerMissingPackStations() {
        // The set is rebuilt from scratch, so a pack whose mod is now loaded drops out. Only
        // registered stations are flagged, so this must run after restore and config.
        MISSING_PACK_STATIONS.clear();
        for (String ns : KNOWN.keySet()) {
            if (ModList.get().isLoaded(ns)) continue;
            ResourceLocation id = stationIdFor(ns);
            if (StationRegistry.getStation(id) != null) {
                MISSING_PACK_STATIONS.add(id);
            }
        }
    }

    public static boolean isMissingPack(
            ResourceLocation stationId) {
        return stationId != null
                && MISSING_PACK_STATIONS.contains(stationId);
    }

    /** Message shown for a station whose pack is missing. */
    public static String missingPackMessage(RadioStation station) {
        return "Requires the " + station.getName() + " pack";
    }

    /**
     * Server start: restore this world's remembered stations, then apply
     * the {@code expansionStations} config list.
     */
    public static void onServerStarted(MinecraftServer server) {
        ExpansionStationsStorage storage = ExpansionStationsStorage.get(server);
        if (storage != null) {
            for (String ns : storage.getNamespaces()) {
                // Stored names are lower-cased so mixed-case entries match the lower-case keys.
                String clean = ns == null ? "" : ns.toLowerCase(Locale.ROOT);
                // Planned packs are only restored when their mod is loaded.
                if (PLANNED.containsKey(clean) && !ModList.get().isLoaded(clean)) {
                    continue;
                }
                ensureStation(clean);
            }
            // This lists every stored namespace, including planned ones skipped above.
            if (!storage.getNamespaces().isEmpty()) {
                Dead_air.LOGGER.info("[Dead Air] Expansion stations restored for this world: {}",
                        storage.getNamespaces());
            }
        }
        // Config runs after restore, so stations already restored from the world are not logged
        // again as enabled from config.
        applyConfigList();
    }

    /**
     * Apply the {@code expansionStations} config list, enabling each valid
     * namespace as a station for every player.
     */
    public static void applyConfigList() {
        for (String ns : Config.expansionStations) {
            String clean = ns == null ? "" : ns.trim().toLowerCase(Locale.ROOT);
            // Validating first keeps invalid characters out of the ResourceLocation that
            // stationIdFor builds from the namespace.
            if (!clean.isEmpty() && ResourceLocation.isValidNamespace(clean)) {
                boolean isNew = StationRegistry.getStation(stationIdFor(clean)) == null;
                RadioStation station = ensureStation(clean);
                if (isNew && station != null) {
                    Dead_air.LOGGER.info("[Dead Air] Expansion station {} ({} MHz) enabled from config",
                            station.getName(), station.getFrequency());
                }
            } else {
                Dead_air.LOGGER.warn("[Dead Air] expansionStations: '{}' is not a valid mod id", ns);
            }
        }
    }

    /**
     * A player announced the pack namespaces they have. Materialize the
     * known ones and remember them per world.
     */
    public static void acceptFromPlayer(ServerPlayer player, List<String> namespaces) {
        if (player == null || namespaces == null) return;
        ExpansionStationsStorage storage =
                ExpansionStationsStorage.get(player.getServer());
        int count = 0;
        for (String raw : namespaces) {
            // The counter rises before the known check, so unknown entries also use up the
            // 32-entry cap and later entries are dropped.
            if (++count > MAX_ANNOUNCED) break;
            if (!isKnown(raw)) continue; // unknown namespaces are ignored
            String ns = raw.toLowerCase(Locale.ROOT);
            // This is checked before ensureStation, because a successful call always leaves the
            // station registered.
            boolean isNew = StationRegistry.getStation(stationIdFor(ns)) == null;
            // A pack that gets no free frequency is not stored, so it is not restored on the next
            // start.
            if (ensureStation(ns) == null) continue;
            // Without world storage, the station lasts only until the server stops.
            if (storage != null) storage.add(ns);

            if (isNew) {
                Dead_air.LOGGER.info("[Dead Air] Expansion station {} enabled (announced by {})",
                        displayName(ns), player.getGameProfile().getName());
            }
        }
    }
}
