/*
 * Declares every Dead Air setting twice: once as a ModConfigSpec entry, in five sections
 * (broadcasts, story, sites, survivors, compat), and once as a public static field that the rest
 * of the mod reads. The spec entries must all be declared before SPEC is built, because each
 * define call adds to the shared BUILDER. When the config loads or reloads, onLoad copies every
 * spec value into its field. On a client, applyServerValues can then replace six of those fields
 * with the server's values.
 */
package uk.co.pririlix.dead_air;

import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Dead Air's settings. Every field is a plain static value filled from {@link #SPEC} when the config
 * loads; the defaults below apply before that. A dedicated server pushes six of them to its clients
 * through {@link #applyServerValues}.
 */
public final class Config {

    /**
     * Shared builder whose define calls append to whichever section was last pushed, so the
     * top-to-bottom order of these static initialisers fixes the config's layout and must finish
     * before SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Opens the broadcasts section; every entry up to the next pop() lands in it.
     */
    private static final ModConfigSpec.BooleanValue BROADCASTS_ENABLED = BUILDER
            .push("broadcasts")
            .define("broadcastsEnabled", true);
    /**
     * The min and max days are each range-checked on their own (0 to 365); the spec does not
     * relate one to the other, so a config file may hold a min above the max and readers see both
     * as written.
     */
    private static final ModConfigSpec.IntValue BROADCAST_MIN_DAYS = BUILDER
            .defineInRange("broadcastMinDays", 1, 0, 365);
    private static final ModConfigSpec.IntValue BROADCAST_MAX_DAYS = BUILDER
            .defineInRange("broadcastMaxDays", 3, 0, 365);
    private static final ModConfigSpec.BooleanValue FORCE_TUNE_ON_STORY_BROADCAST = BUILDER
            .define("forceTuneOnStoryBroadcast", true);
    private static final ModConfigSpec.IntValue SIDE_EVENT_COOLDOWN_DAYS = BUILDER
            .defineInRange("sideEventCooldownDays", 2, 0, 365);
    private static final ModConfigSpec.IntValue BASE_ATTACK_COOLDOWN_DAYS = BUILDER
            .defineInRange("baseAttackCooldownDays", 5, 0, 365);
    /**
     * At least one mob per attack, at most 64.
     */
    private static final ModConfigSpec.IntValue BASE_ATTACK_MOB_COUNT = BUILDER
            .defineInRange("baseAttackMobCount", 6, 1, 64);
    private static final ModConfigSpec.IntValue PROXIMITY_DETECT_RADIUS = BUILDER
            .defineInRange("proximityDetectRadius", 64, 8, 512);
    /**
     * Seconds, from 0 up to 86400, a full day.
     */
    private static final ModConfigSpec.IntValue PROXIMITY_PROMPT_COOLDOWN_SECONDS = BUILDER
            .defineInRange("proximityPromptCooldownSeconds", 300, 0, 86400);
    private static final ModConfigSpec.BooleanValue RADIO_ALWAYS_ON = BUILDER
            .define("radioAlwaysOn", false);
    /**
     * These three distances and the three booleans after them are the six that applyServerValues
     * takes from the server, so on a client their local values are replaced when that call runs.
     */
    private static final ModConfigSpec.IntValue EMERGENCY_BROADCAST_RANGE = BUILDER
            .defineInRange("emergencyBroadcastRange", 2000, 0, 100000);
    private static final ModConfigSpec.IntValue MUSIC_STATION_RANGE = BUILDER
            .defineInRange("musicStationRange", 375, 0, 100000);
    private static final ModConfigSpec.IntValue MIN_TOWER_SPACING = BUILDER
            .defineInRange("minTowerSpacing", 400, 0, 100000);
    private static final ModConfigSpec.BooleanValue ENABLE_LINE_OF_SIGHT = BUILDER
            .define("enableLineOfSight", true);
    private static final ModConfigSpec.BooleanValue ENABLE_WEATHER_EFFECTS = BUILDER
            .define("enableWeatherEffects", true);
    private static final ModConfigSpec.BooleanValue MUSIC_PLAYS_WITHOUT_TOWER = BUILDER
            .define("musicPlaysWithoutTower", true);
    /**
     * An empty list is allowed; each element must pass the instanceof String check to be accepted
     * by the spec's validation.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> EXPANSION_STATIONS = BUILDER
            .defineListAllowEmpty("expansionStations", List.of(), () -> "", o -> o instanceof String);

    /**
     * pop() closes broadcasts before push opens story; without the pop, story would nest inside
     * broadcasts and every key path below would change.
     */
    private static final ModConfigSpec.IntValue STORY_RELAYS_REQUIRED = BUILDER
            .pop().push("story")
            .defineInRange("storyRelaysRequired", 3, 1, 10);
    /**
     * Relay distances share the 16 to 10000 range but, like the broadcast days, are checked
     * separately from each other.
     */
    private static final ModConfigSpec.IntValue RELAY_MIN_DISTANCE = BUILDER
            .defineInRange("relayMinDistance", 300, 16, 10000);
    private static final ModConfigSpec.IntValue RELAY_MAX_DISTANCE = BUILDER
            .defineInRange("relayMaxDistance", 700, 16, 10000);
    /**
     * From 10 seconds to one hour.
     */
    private static final ModConfigSpec.IntValue ENCOUNTER_DURATION_SECONDS = BUILDER
            .defineInRange("encounterDurationSeconds", 180, 10, 3600);

    /**
     * Same pop-then-push step, moving from story to the sites section.
     */
    private static final ModConfigSpec.BooleanValue EB_SITE_AVOID_CLAIMS = BUILDER
            .pop().push("sites")
            .define("ebSiteAvoidClaims", true);
    private static final ModConfigSpec.BooleanValue EB_SITE_AVOID_STRUCTURES = BUILDER
            .define("ebSiteAvoidStructures", true);
    private static final ModConfigSpec.BooleanValue EB_SITE_CLEAR_TREES = BUILDER
            .define("ebSiteClearTrees", true);
    private static final ModConfigSpec.IntValue EB_SITE_MIN_SEPARATION = BUILDER
            .defineInRange("ebSiteMinSeparation", 64, 0, 10000);
    /**
     * At least one site per chunk, at most 16.
     */
    private static final ModConfigSpec.IntValue EB_SITE_MAX_PER_CHUNK = BUILDER
            .defineInRange("ebSiteMaxPerChunk", 1, 1, 16);

    /**
     * Closes sites and opens the survivors section.
     */
    private static final ModConfigSpec.BooleanValue SURVIVORS_ENABLED = BUILDER
            .pop().push("survivors")
            .define("survivorsEnabled", true);
    private static final ModConfigSpec.IntValue MAX_SURVIVORS_PER_PLAYER = BUILDER
            .defineInRange("maxSurvivorsPerPlayer", 8, 1, 64);
    private static final ModConfigSpec.IntValue MAX_PARTY_SIZE = BUILDER
            .defineInRange("maxPartySize", 4, 1, 16);
    /**
     * The only double-valued setting, mirrored by a double field.
     */
    private static final ModConfigSpec.DoubleValue PARTY_FORMATION_SPACING = BUILDER
            .defineInRange("partyFormationSpacing", 2.5, 1.0, 16.0);
    private static final ModConfigSpec.IntValue PARTY_LOST_DISTANCE = BUILDER
            .defineInRange("partyLostDistance", 96, 16, 1024);
    private static final ModConfigSpec.IntValue PARTY_FOLLOW_LEASH = BUILDER
            .defineInRange("partyFollowLeash", 24, 4, 256);
    private static final ModConfigSpec.IntValue SURVIVOR_SUPPLY_DAYS = BUILDER
            .defineInRange("survivorSupplyDays", 2, 0, 365);
    private static final ModConfigSpec.BooleanValue PARTY_HUD_ENABLED = BUILDER
            .define("partyHudEnabled", true);
    /**
     * The spec accepts any string here and does not check which corner names are meaningful.
     */
    private static final ModConfigSpec.ConfigValue<String> PARTY_HUD_CORNER = BUILDER
            .define("partyHudCorner", "top_left");
    /**
     * Offsets may be negative, from -1000 to 1000 on each axis.
     */
    private static final ModConfigSpec.IntValue PARTY_HUD_OFFSET_X = BUILDER
            .defineInRange("partyHudOffsetX", 0, -1000, 1000);
    private static final ModConfigSpec.IntValue PARTY_HUD_OFFSET_Y = BUILDER
            .defineInRange("partyHudOffsetY", 0, -1000, 1000);

    /**
     * Closes survivors and opens compat; every compat flag defaults to true.
     */
    private static final ModConfigSpec.BooleanValue COMPAT_TACZ = BUILDER
            .pop().push("compat")
            .define("compatTacz", true);
    private static final ModConfigSpec.BooleanValue COMPAT_POINT_BLANK = BUILDER.define("compatPointBlank", true);
    private static final ModConfigSpec.BooleanValue COMPAT_JOURNEYMAP = BUILDER.define("compatJourneymap", true);
    private static final ModConfigSpec.BooleanValue COMPAT_XAERO = BUILDER.define("compatXaero", true);
    private static final ModConfigSpec.BooleanValue COMPAT_FTB_CHUNKS = BUILDER.define("compatFtbChunks", true);
    private static final ModConfigSpec.BooleanValue COMPAT_COLD_SWEAT = BUILDER.define("compatColdSweat", true);
    private static final ModConfigSpec.BooleanValue COMPAT_TOUGH_AS_NAILS = BUILDER.define("compatToughAsNails", true);
    private static final ModConfigSpec.BooleanValue COMPAT_VEHICLE = BUILDER.define("compatVehicle", true);
    private static final ModConfigSpec.BooleanValue COMPAT_IMMERSIVE_AIRCRAFT = BUILDER
            .define("compatImmersiveAircraft", true);
    private static final ModConfigSpec.BooleanValue COMPAT_HORDE = BUILDER.define("compatHorde", true);
    private static final ModConfigSpec.BooleanValue COMPAT_APOCALYPSE_GEAR = BUILDER
            .define("compatApocalypseGear", true);

    /**
     * The final pop() returns the builder to the root before build(). SPEC is what Dead_air
     * registers and what onLoad compares against.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    /**
     * Each default repeats the matching spec default, so code that reads a field before the first
     * load sees the same value a fresh config file would hold.
     */
    public static boolean broadcastsEnabled = true;
    public static int broadcastMinDays = 1;
    public static int broadcastMaxDays = 3;
    public static boolean forceTuneOnStoryBroadcast = true;
    public static int sideEventCooldownDays = 2;
    public static int baseAttackCooldownDays = 5;
    public static int baseAttackMobCount = 6;
    public static int proximityDetectRadius = 64;
    public static int proximityPromptCooldownSeconds = 300;
    public static boolean radioAlwaysOn = false;
    public static int emergencyBroadcastRange = 2000;
    public static int musicStationRange = 375;
    public static int minTowerSpacing = 400;
    public static boolean enableLineOfSight = true;
    public static boolean enableWeatherEffects = true;
    public static boolean musicPlaysWithoutTower = true;
    /**
     * Starts as an immutable empty list; after a load it holds whatever list the spec entry
     * returns.
     */
    public static List<? extends String> expansionStations = List.of();

    public static int storyRelaysRequired = 3;
    public static int relayMinDistance = 300;
    public static int relayMaxDistance = 700;
    public static int encounterDurationSeconds = 180;

    public static boolean ebSiteAvoidClaims = true;
    public static boolean ebSiteAvoidStructures = true;
    public static boolean ebSiteClearTrees = true;
    public static int ebSiteMinSeparation = 64;
    public static int ebSiteMaxPerChunk = 1;

    public static boolean survivorsEnabled = true;
    public static int maxSurvivorsPerPlayer = 8;
    public static int maxPartySize = 4;
    public static double partyFormationSpacing = 2.5;
    public static int partyLostDistance = 96;
    public static int partyFollowLeash = 24;
    public static int survivorSupplyDays = 2;
    public static boolean partyHudEnabled = true;
    public static String partyHudCorner = "top_left";
    public static int partyHudOffsetX = 0;
    public static int partyHudOffsetY = 0;

    public static boolean compatTacz = true;
    public static boolean compatPointBlank = true;
    public static boolean compatJourneymap = true;
    public static boolean compatXaero = true;
    public static boolean compatFtbChunks = true;
    public static boolean compatColdSweat = true;
    public static boolean compatToughAsNails = true;
    public static boolean compatVehicle = true;
    public static boolean compatImmersiveAircraft = true;
    public static boolean compatHorde = true;
    public static boolean compatApocalypseGear = true;

    private Config() {}

    /** Mod-bus listener: copies the loaded or reloaded values into the static fields. */
    static void onLoad(ModConfigEvent event) {
        // Compares by identity, so any config event whose spec is not SPEC leaves the fields
        // untouched.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // A reload runs this whole copy again, which also overwrites any server values that
        // applyServerValues put into the six synced fields on a client.
        broadcastsEnabled = BROADCASTS_ENABLED.get();
        broadcastMinDays = BROADCAST_MIN_DAYS.get();
        broadcastMaxDays = BROADCAST_MAX_DAYS.get();
        forceTuneOnStoryBroadcast = FORCE_TUNE_ON_STORY_BROADCAST.get();
        sideEventCooldownDays = SIDE_EVENT_COOLDOWN_DAYS.get();
        baseAttackCooldownDays = BASE_ATTACK_COOLDOWN_DAYS.get();
        baseAttackMobCount = BASE_ATTACK_MOB_COUNT.get();
        proximityDetectRadius = PROXIMITY_DETECT_RADIUS.get();
        proximityPromptCooldownSeconds = PROXIMITY_PROMPT_COOLDOWN_SECONDS.get();
        radioAlwaysOn = RADIO_ALWAYS_ON.get();
        emergencyBroadcastRange = EMERGENCY_BROADCAST_RANGE.get();
        musicStationRange = MUSIC_STATION_RANGE.get();
        minTowerSpacing = MIN_TOWER_SPACING.get();
        enableLineOfSight = ENABLE_LINE_OF_SIGHT.get();
        enableWeatherEffects = ENABLE_WEATHER_EFFECTS.get();
        musicPlaysWithoutTower = MUSIC_PLAYS_WITHOUT_TOWER.get();
        // Stored as the spec returns it; no copy is made here.
        expansionStations = EXPANSION_STATIONS.get();

        storyRelaysRequired = STORY_RELAYS_REQUIRED.get();
        relayMinDistance = RELAY_MIN_DISTANCE.get();
        relayMaxDistance = RELAY_MAX_DISTANCE.get();
        encounterDurationSeconds = ENCOUNTER_DURATION_SECONDS.get();

        ebSiteAvoidClaims = EB_SITE_AVOID_CLAIMS.get();
        ebSiteAvoidStructures = EB_SITE_AVOID_STRUCTURES.get();
        ebSiteClearTrees = EB_SITE_CLEAR_TREES.get();
        ebSiteMinSeparation = EB_SITE_MIN_SEPARATION.get();
        ebSiteMaxPerChunk = EB_SITE_MAX_PER_CHUNK.get();

        survivorsEnabled = SURVIVORS_ENABLED.get();
        maxSurvivorsPerPlayer = MAX_SURVIVORS_PER_PLAYER.get();
        maxPartySize = MAX_PARTY_SIZE.get();
        partyFormationSpacing = PARTY_FORMATION_SPACING.get();
        partyLostDistance = PARTY_LOST_DISTANCE.get();
        partyFollowLeash = PARTY_FOLLOW_LEASH.get();
        survivorSupplyDays = SURVIVOR_SUPPLY_DAYS.get();
        partyHudEnabled = PARTY_HUD_ENABLED.get();
        partyHudCorner = PARTY_HUD_CORNER.get();
        partyHudOffsetX = PARTY_HUD_OFFSET_X.get();
        partyHudOffsetY = PARTY_HUD_OFFSET_Y.get();

        compatTacz = COMPAT_TACZ.get();
        compatPointBlank = COMPAT_POINT_BLANK.get();
        compatJourneymap = COMPAT_JOURNEYMAP.get();
        compatXaero = COMPAT_XAERO.get();
        compatFtbChunks = COMPAT_FTB_CHUNKS.get();
        compatColdSweat = COMPAT_COLD_SWEAT.get();
        compatToughAsNails = COMPAT_TOUGH_AS_NAILS.get();
        compatVehicle = COMPAT_VEHICLE.get();
        compatImmersiveAircraft = COMPAT_IMMERSIVE_AIRCRAFT.get();
        compatHorde = COMPAT_HORDE.get();
        compatApocalypseGear = COMPAT_APOCALYPSE_GEAR.get();
    }

    /** Client side of {@code ConfigSyncPacket}: takes the server's values over the local ones. */
    public static void applyServerValues(int emergencyBroadcastRange, int musicStationRange, int minTowerSpacing,
                                         boolean enableLineOfSight, boolean enableWeatherEffects,
                                         boolean musicPlaysWithoutTower) {
        // The parameters shadow the fields, hence the Config prefix; without it each parameter
        // would be assigned to itself and the fields would keep their old values.
        Config.emergencyBroadcastRange = emergencyBroadcastRange;
        Config.musicStationRange = musicStationRange;
        Config.minTowerSpacing = minTowerSpacing;
        Config.enableLineOfSight = enableLineOfSight;
        Config.enableWeatherEffects = enableWeatherEffects;
        Config.musicPlaysWithoutTower = musicPlaysWithoutTower;
    }
}
