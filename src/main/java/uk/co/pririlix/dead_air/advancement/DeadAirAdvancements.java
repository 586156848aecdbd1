package uk.co.pririlix.dead_air.advancement;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.BroadcastScheduler;
import uk.co.pririlix.dead_air.broadcast.StoryStage;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.survivor.SurvivorRoster;

/**
 * Registry of every advancement id Dead Air defines, plus the single
 * award helper every call-site uses.
 *
 * <p>Design notes:</p>
 * <ul>
 *   <li>This class only holds ids and the grant logic; the advancements
 *       themselves come from data, and a missing advancement or a failure
 *       while granting is silently skipped.</li>
 *   <li>{@link #award} grants every criterion the advancement still lists
 *       as remaining.</li>
 *   <li>State-check advancements — ones about data the server already
 *       persists (radios held, survivor counts, story stage) — are caught
 *       up on login by {@link #catchUpOnLogin}, which checks current state
 *       and grants anything overdue.</li>
 * </ul>
 */
public final class DeadAirAdvancements {

    private DeadAirAdvancements() {}

    /**
     * Ids must match advancement files loaded under the dead_air namespace; otherwise award finds
     * nothing and silently skips.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("dead_air", path);
    }

    // -------------------------------------------------------------------
    //  Ids
    // -------------------------------------------------------------------

    public static final ResourceLocation ROOT = id("root");

    // Radio Tower
    public static final ResourceLocation RADIO_FIRST_TUNE     = id("radio/first_tune");
    public static final ResourceLocation RADIO_THREE_STATIONS = id("radio/three_stations");
    public static final ResourceLocation RADIO_GET_T3         = id("radio/get_t3");
    public static final ResourceLocation RADIO_SIGNAL_BOOST   = id("radio/signal_boost");
    public static final ResourceLocation RADIO_JUKEBOX        = id("radio/jukebox");

    // Emergency Broadcast
    public static final ResourceLocation EB_FIRST          = id("eb/first");
    public static final ResourceLocation EB_SURVIVOR_CALL  = id("eb/survivor_call");
    public static final ResourceLocation EB_AUCTION_HEAR   = id("eb/auction_hear");
    public static final ResourceLocation EB_AUCTION_TRADE  = id("eb/auction_trade");
    public static final ResourceLocation EB_CONVOY         = id("eb/convoy");
    public static final ResourceLocation EB_BASE_CLEAR     = id("eb/base_clear");
    public static final ResourceLocation EB_PIRATE         = id("eb/pirate");
    public static final ResourceLocation EB_PLANE          = id("eb/plane");

    // Survivor Frequency
    public static final ResourceLocation SURVIVOR_RECRUIT  = id("survivor/recruit");
    public static final ResourceLocation SURVIVOR_THREE    = id("survivor/three");
    public static final ResourceLocation SURVIVOR_FULL     = id("survivor/full");
    public static final ResourceLocation SURVIVOR_FOLLOW   = id("survivor/follow");
    public static final ResourceLocation SURVIVOR_SETTLE   = id("survivor/settle");
    public static final ResourceLocation SURVIVOR_BASE     = id("survivor/base");
    public static final ResourceLocation SURVIVOR_TRAIN    = id("survivor/train");
    public static final ResourceLocation SURVIVOR_ARM      = id("survivor/arm");
    public static final ResourceLocation SURVIVOR_DEFEND   = id("survivor/defend");
    public static final ResourceLocation SURVIVOR_SUPPLIES = id("survivor/supplies");
    public static final ResourceLocation SURVIVOR_MISSING  = id("survivor/missing");

    // Broadcast Arc
    public static final ResourceLocation STORY_RELAY_BROADCAST = id("story/relay_broadcast");
    public static final ResourceLocation STORY_RELAY_FOUND     = id("story/relay_found");
    public static final ResourceLocation STORY_ALL_RELAYS      = id("story/all_relays");
    public static final ResourceLocation STORY_IT_HEARS_YOU    = id("story/it_hears_you");
    public static final ResourceLocation STORY_SUMMON          = id("story/summon");
    public static final ResourceLocation STORY_SURVIVE_TIMER   = id("story/survive_timer");
    public static final ResourceLocation STORY_ANCHORS         = id("story/anchors");
    public static final ResourceLocation STORY_BREAKER         = id("story/breaker");
    public static final ResourceLocation STORY_FINAL           = id("story/final");

    // Hidden
    public static final ResourceLocation HIDDEN_WRONG_NUMBER  = id("hidden/wrong_number");
    public static final ResourceLocation HIDDEN_RADIO_SILENCE = id("hidden/radio_silence");

    private static final String CRITERION = "granted";

    // -------------------------------------------------------------------
    //  Grant helper — every trigger funnels through here
    // -------------------------------------------------------------------

    /**
     * Grants every criterion the advancement still lists as remaining;
     * no-op if already done, unknown to the registry, or anything throws.
     * Safe to call from any event listener.
     */
    public static void award(ServerPlayer player, ResourceLocation advancementId) {
        // A player without a server has no advancement registry to look up.
        if (player == null || advancementId == null || player.server == null) return;
        try {
            AdvancementHolder adv = player.server.getAdvancements().get(advancementId);
            // Returns null when data packs define no advancement with this id.
            if (adv == null) return;                      // advancement not loaded — silent skip
            AdvancementProgress progress =
                    player.getAdvancements().getOrStartProgress(adv);
            // Already complete: nothing to do, and no criterion is granted twice.
            if (progress.isDone()) return;
            // Granting every remaining criterion completes the advancement however many criteria
            // its data defines.
            for (String criterion : progress.getRemainingCriteria()) {
                player.getAdvancements().award(adv, criterion);
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Advancement award failed for {}: {}",
                    advancementId, t.toString());
        }
    }

    // -------------------------------------------------------------------
    //  Login catch-up — server-persisted state checks
    // -------------------------------------------------------------------

    /**
     * Grants overdue state-check advancements from data the server already
     * persists. Intended to run when the player joins.
     */
    public static void catchUpOnLogin(ServerPlayer player) {
        if (player == null) return;

        // -- Radio: inventory checks --
        if (BroadcastScheduler.hasT3(player)) {
            award(player, RADIO_GET_T3);
        }
        // Compared against a fresh default stack of the breaker item.
        if (hasInInventory(player, new ItemStack(DeadAirItems.SIGNAL_BREAKER.get()))) {
            award(player, STORY_BREAKER);
        }
        if (hasTunedRadio(player)) {
            award(player, RADIO_FIRST_TUNE);
        }

        // -- Survivor Frequency: base + roster state --
        if (PlayerBaseManager.hasBase(player.server, player.getUUID())) {
            award(player, SURVIVOR_BASE);
        }
        catchUpRoster(player);

        // -- Story: BroadcastProgress stage + per-player flags --
        catchUpStory(player);
    }

    private static void catchUpRoster(ServerPlayer player) {
        SurvivorRoster roster = SurvivorRoster.get(player.server);
        if (roster == null) return;
        // Thresholds are cumulative: with n = 3, both recruit and three are granted.
        int n = roster.count(player.getUUID());
        if (n >= 1) award(player, SURVIVOR_RECRUIT);
        if (n >= 3) award(player, SURVIVOR_THREE);
        // If the configured maximum is 0, this is granted even when the player has no survivors.
        if (n >= Config.maxSurvivorsPerPlayer) award(player, SURVIVOR_FULL);
        if (roster.countFollowing(player.getUUID()) >= 1) award(player, SURVIVOR_FOLLOW);
    }

    private static void catchUpStory(ServerPlayer player) {
        BroadcastProgress data = BroadcastProgress.get(player.server);
        if (data == null) return;
        BroadcastProgress.PlayerProgress p = data.get(player.getUUID());
        if (p == null) return;

        // Any relay found, or story stage 1 reached.
        if (!p.relaysFound.isEmpty() || p.stage >= StoryStage.RELAYS) {
            award(player, EB_FIRST);
            award(player, STORY_RELAY_BROADCAST);
            award(player, STORY_RELAY_FOUND);
        }
        // Example: required 3, relays found 3, so granted. A required value of 0 or less grants it
        // even with no relays found.
        if (p.relaysFound.size() >= Config.storyRelaysRequired) award(player, STORY_ALL_RELAYS);
        // Each later milestone implies this one, so any of them grants it.
        if (p.stage >= StoryStage.FINAL_BROADCAST || p.firstEncounterSurvived || p.finalDefeated) {
            award(player, STORY_IT_HEARS_YOU);
        }
        // Defeating the final also grants summon and wrong number, even if the first-encounter
        // flag was never set.
        if (p.firstEncounterSurvived || p.finalDefeated) {
            award(player, STORY_SUMMON);
            award(player, HIDDEN_WRONG_NUMBER);
        }
        if (p.finalDefeated) award(player, STORY_FINAL);
    }

    // -------------------------------------------------------------------
    //  Helpers
    // -------------------------------------------------------------------

    private static boolean hasInInventory(ServerPlayer player, ItemStack needle) {
        return player.getInventory().contains(needle);
    }

    private static boolean hasTunedRadio(ServerPlayer player) {
        // items covers main inventory and hotbar; offhand is scanned separately, and armor slots
        // are not scanned.
        for (ItemStack stack : player.getInventory().items) {
            if (RadioManager.isRadioItem(stack) && RadioManager.getTunedStationId(stack) != null) return true;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (RadioManager.isRadioItem(stack) && RadioManager.getTunedStationId(stack) != null) return true;
        }
        return false;
    }
}
