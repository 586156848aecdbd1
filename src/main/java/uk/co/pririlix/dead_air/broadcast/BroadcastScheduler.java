/*
 * Runs every 40th server tick, walking the online non-spectator players and deciding who gets an
 * emergency broadcast. Each player's BroadcastProgress entry holds a queued-story flag and the
 * next due day. A queued story beat is tried first. Otherwise, once the day reaches
 * nextBroadcastDay, pick chooses among eligible story, survivor, trader and defense events.
 * deliver starts the event, sends the lines plain or scrambled depending on Mk.3 possession, plays
 * sounds, posts an API event and grants advancements. Only after a successful delivery does
 * burnCooldown move the due day forward, and every change to progress is followed by setDirty so
 * the saved data is written.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.api.events.DeadAirEvents;
import uk.co.pririlix.dead_air.api.events.types.DeadAirEmergencySignalEvent;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.item.RadioItem;
import uk.co.pririlix.dead_air.net.BroadcastMessagePacket;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.ForceEmergencyTunePacket;
import uk.co.pririlix.dead_air.survivor.SurvivorBroadcasts;

/** Cadence + delivery of emergency broadcasts. Queued story beats go out first; otherwise each player
 *  who can hear the emergency band gets a broadcast every few days. Players without a Mk.3 receive
 *  the lines scrambled. */
public final class BroadcastScheduler {

    /**
     * This only sets how soon a due broadcast is noticed, not the gap in days between broadcasts,
     * which burnCooldown sets.
     */
    private static final int CHECK_INTERVAL = 40; // every 2 seconds

    public static void tick(MinecraftServer server) {
        // The whole loop runs on ticks 0, 40, 80 and so on; the other 39 ticks return at once.
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;
        BroadcastProgress data = BroadcastProgress.get(server);
        // Without saved progress there is no schedule to compare against, so the pass is skipped
        // for every player.
        if (data == null) return;

        // Whole in-game days from the overworld day time, at 24000 ticks per day, so a day time of
        // 50000 gives day 2; every player is measured against this one value.
        long day = server.overworld().getDayTime() / 24000L;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            // The returned progress is changed in place below, and the setDirty calls are what get
            // those changes saved.
            BroadcastProgress.PlayerProgress progress = data.get(player.getUUID());

            // Story queue: delivered first once the player can hear the emergency band.
            if (progress.storyQueued && canHearEmergency(player)
                    && !ListenerEncounter.isInvolved(player)) {
                List<BroadcastEvent> storyEligible = BroadcastEventRegistry
                        .eligible(BroadcastEvent.Category.STORY, player, progress);
                if (!storyEligible.isEmpty()) {
                    // On a failed delivery the flag stays set, so the beat is retried at the next
                    // 40-tick check; either way the continue skips cadence for this player on this
                    // pass.
                    if (deliver(player, storyEligible.get(0))) {
                        progress.storyQueued = false;
                        data.setDirty();
                    }
                    continue;
                }
                // No eligible story beat: clear the queue and fall through to cadence below.
                progress.storyQueued = false;
                data.setDirty();
            }

            // Cadence: periodic broadcasts for players who can hear the emergency band.
            if (!Config.broadcastsEnabled) continue;
            if (!canHearEmergency(player)) continue; // no Mk.3 and no base

            // A negative due day marks an unset schedule, and setting it to today makes the first
            // cadence broadcast due on this same pass.
            if (progress.nextBroadcastDay < 0) {
                progress.nextBroadcastDay = day;
                data.setDirty();
            }
            if (day < progress.nextBroadcastDay) continue;
            // An involved player is skipped without touching the due day, so the broadcast stays
            // due for later checks.
            if (ListenerEncounter.isInvolved(player)) continue;

            // The cooldown only advances after a real delivery; no eligible event or a failed
            // start leaves the player due, so it is tried again every check.
            BroadcastEvent event = pick(player, progress);
            if (event == null) continue;
            if (!deliver(player, event)) continue;

            burnCooldown(player, progress, data, day);
        }
    }

    /** A player hears the emergency band with a Mk.3 (Decoder) in the inventory **or** with a base.
     *  T1/T2 without a base stay blind to the signal. */
    public static boolean canHearEmergency(Player player) {
        if (player == null) return false;
        if (hasT3(player)) return true;
        if (player instanceof ServerPlayer sp)
            return PlayerBaseManager.hasBase(sp.server, sp.getUUID());
        return false;
    }

    /** True when any non-spectator online player can hear the emergency band. */
    public static boolean serverHasEbAudience(net.minecraft.server.MinecraftServer server) {
        if (server == null) return false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            if (canHearEmergency(player)) return true;
        }
        return false;
    }

    /**
     * The next due day is day plus min plus a uniform extra of 0 to max-min. With min 3 and max 7
     * from day 10, nextInt(5) gives 0 to 4, so the result is 13 to 17. If max is not above min,
     * the span is 0 and the gap is exactly min days.
     */
    public static void burnCooldown(ServerPlayer player, BroadcastProgress.PlayerProgress progress,
                                    BroadcastProgress data, long day) {
        int minDays = Config.broadcastMinDays;
        int maxDays = Config.broadcastMaxDays;
        int span = Math.max(0, maxDays - minDays);
        progress.nextBroadcastDay = day + minDays + (span > 0 ? player.getRandom().nextInt(span + 1) : 0);
        data.setDirty();
    }

    public static BroadcastEvent pick(ServerPlayer player, BroadcastProgress.PlayerProgress progress) {
        // High-priority story wins outright. Otherwise pick among story and side broadcasts
        // (survivor + traders if enabled, defense always).
        List<BroadcastEvent> story = BroadcastEventRegistry
                .eligible(BroadcastEvent.Category.STORY, player, progress);
        // Only the first eligible story event is ever used, so the registry's order decides which
        // one; a priority of 5 or more skips the random mix entirely.
        if (!story.isEmpty() && story.get(0).priority() >= 5) {
            return story.get(0);
        }

        List<BroadcastEvent> side = new java.util.ArrayList<>();
        // Survivor and trader events share one toggle, while defense events join the pool
        // regardless of it.
        if (Config.survivorsEnabled) {
            side.addAll(BroadcastEventRegistry.eligible(BroadcastEvent.Category.SURVIVOR, player, progress));
            side.addAll(BroadcastEventRegistry.eligible(BroadcastEvent.Category.TRADERS, player, progress));
        }
        side.addAll(BroadcastEventRegistry.eligible(BroadcastEvent.Category.DEFENSE, player, progress));

        // null means nothing is eligible, and tick then leaves the schedule untouched.
        if (story.isEmpty() && side.isEmpty()) return null;
        if (side.isEmpty()) return story.get(0);
        // Each side event is equally likely. When story is also available, story wins 65% of the
        // time, so with 4 side events each gets 35%/4 = 8.75%.
        if (story.isEmpty()) return side.get(player.getRandom().nextInt(side.size()));

        // Mix: favour story, otherwise a random side broadcast.
        return player.getRandom().nextFloat() < 0.65f ? story.get(0)
                : side.get(player.getRandom().nextInt(side.size()));
    }

    /** Returns true if the event delivered. */
    public static boolean deliver(ServerPlayer player, BroadcastEvent event) {
        // Progress is looked up again here rather than passed in, so a caller needs only the
        // player and the event.
        MinecraftServer server = player.getServer();
        BroadcastProgress data = BroadcastProgress.get(server);
        if (data == null) return false;
        BroadcastProgress.PlayerProgress progress = data.get(player.getUUID());

        List<String> lines;
        // If start() throws, the error is logged and the event counts as not delivered: no packet,
        // sound or advancement goes out, and tick leaves the queue flag or due day as it was.
        try {
            lines = event.start(player, progress);
        } catch (Exception e) {
            Dead_air.LOGGER.error("[Dead Air] Broadcast event {} failed to start", event.id(), e);
            return false;
        }

        // start() may have mutated progress — always persist.
        data.setDirty();

        // An event with no lines counts as not delivered, though anything start() changed has
        // already been marked for saving.
        if (lines == null || lines.isEmpty()) return false;

        // Decoding depends only on holding a Mk.3, so a player who hears the band through a base
        // alone gets scrambled lines and no decodedCount increment.
        boolean decoded = hasT3(player);
        if (decoded) progress.decodedCount++;

        // Story and defense are flagged together; the flag goes to the client in the packet and
        // also gates the forced tune below.
        boolean storyLike = event.category() == BroadcastEvent.Category.STORY
                || event.category() == BroadcastEvent.Category.DEFENSE;
        DeadAirNet.sendTo(player, new BroadcastMessagePacket(
                event.title(),
                decoded ? lines : BroadcastText.scramble(lines),
                decoded,
                storyLike));
        // Force the emergency tune open for story/defense beats.
        if (storyLike && Config.forceTuneOnStoryBroadcast) {
            DeadAirNet.sendTo(player, new ForceEmergencyTunePacket(0));
        }
        // Alert always plays; the voice depends on the broadcast kind.
        player.playNotifySound(
                uk.co.pririlix.dead_air.client.DeadAirSounds.BROADCAST_ALERT.get(),
                net.minecraft.sounds.SoundSource.RECORDS, 0.8f, 1.0f);
        // The voice is chosen by usesDistressVoice from the event id; every sound here goes
        // through playNotifySound on the records source, for this player only.
        playBroadcastVoice(player, event, 0.9f, 1.0f);

        // Flourish only for decoders — non-decoders hearing scrambled static don't get the decode chime.
        if (decoded) {
            player.playNotifySound(
                    uk.co.pririlix.dead_air.client.DeadAirSounds.BROADCAST_DECODED.get(),
                    net.minecraft.sounds.SoundSource.RECORDS, 0.7f, 1.0f);
        }
        // Locale.ROOT keeps lower-casing independent of the server locale, so listeners always get
        // the same category string, for example "story".
        DeadAirEvents.post(new DeadAirEmergencySignalEvent(event.id(), event.category().name().toLowerCase(Locale.ROOT)));
        awardBroadcastAdvancements(player, event);
        return true;
    }

    private static void awardBroadcastAdvancements(ServerPlayer player, BroadcastEvent event) {
        // EB_FIRST is requested on every delivery; at most one of the id-specific awards below can
        // match, because the ids are tested in an else-if chain.
        DeadAirAdvancements.award(player, DeadAirAdvancements.EB_FIRST);
        if (event.category() == BroadcastEvent.Category.SURVIVOR) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.EB_SURVIVOR_CALL);
        }
        ResourceLocation id = event.id();
        if (ExtraBroadcasts.DEAD_CHANNEL_AUCTION.equals(id)) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.EB_AUCTION_HEAR);
        } else if (ExtraBroadcasts.PIRATE_FM.equals(id)) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.EB_PIRATE);
        } else if (StoryBroadcasts.RELAY_TRANSMISSION.equals(id)) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.STORY_RELAY_BROADCAST);
        } else if (StoryBroadcasts.IT_HEARS_YOU.equals(id)) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.STORY_IT_HEARS_YOU);
        }
    }

    /**
     * Only the main inventory list, which includes the hotbar, and the offhand are searched; other
     * lists such as armor are not checked.
     */
    public static boolean hasT3(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof RadioItem r && r.getTier() == RadioItem.Tier.T3) return true;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof RadioItem r && r.getTier() == RadioItem.Tier.T3) return true;
        }
        return false;
    }

    /** Distress / call-for-help broadcasts — use the panic-style voice over the base broadcast. */
    public static boolean usesDistressVoice(BroadcastEvent event) {
        if (event == null) return false;
        // Three event ids get the distress voice; any other event, and a null one, gets the normal
        // voice in playBroadcastVoice.
        ResourceLocation id = event.id();
        return SurvivorBroadcasts.DISTRESS_CALL.equals(id)
                || ExtraBroadcasts.REFUGEE_CONVOY.equals(id)
                || StoryBroadcasts.RELAY_TRANSMISSION.equals(id);
    }

    /**
     * Mirrors usesDistressVoice for pending sites: the camp, convoy and relay kind strings get the
     * distress voice.
     */
    public static boolean usesDistressVoiceForSite(String kind) {
        return PendingSites.KIND_CAMP.equals(kind) || PendingSites.KIND_CONVOY.equals(kind) || PendingSites.KIND_RELAY.equals(kind);
    }

    public static void playBroadcastVoice(ServerPlayer player, BroadcastEvent event,
                                          float volume, float pitch) {
        if (usesDistressVoice(event)) {
            player.playNotifySound(
                    uk.co.pririlix.dead_air.client.DeadAirSounds.BROADCAST_DISTRESS_CALL.get(),
                    net.minecraft.sounds.SoundSource.RECORDS, volume, pitch);
        } else {
            player.playNotifySound(
                    uk.co.pririlix.dead_air.client.DeadAirSounds.BROADCAST_VOICE.get(),
                    net.minecraft.sounds.SoundSource.RECORDS, volume, pitch);
        }
    }

    /**
     * Makes the same sound choice as playBroadcastVoice, but keyed by a site kind string for
     * callers that have no BroadcastEvent.
     */
    public static void playBroadcastVoiceForSite(ServerPlayer player, String kind,
                                                 float volume, float pitch) {
        if (usesDistressVoiceForSite(kind)) {
            player.playNotifySound(
                    uk.co.pririlix.dead_air.client.DeadAirSounds.BROADCAST_DISTRESS_CALL.get(),
                    net.minecraft.sounds.SoundSource.RECORDS, volume, pitch);
        } else {
            player.playNotifySound(
                    uk.co.pririlix.dead_air.client.DeadAirSounds.BROADCAST_VOICE.get(),
                    net.minecraft.sounds.SoundSource.RECORDS, volume, pitch);
        }
    }

    /** Back-compat alias — a "decoder" is just a Mk.3. */
    @Deprecated
    public static boolean hasDecoder(Player player) { return hasT3(player); }

    private BroadcastScheduler() {}
}
