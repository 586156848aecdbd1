/*
 * Every 40 ticks, each eligible player is matched to the nearest owned site within the configured
 * detect radius that is placed or is a missing-person marker. If the player's radio is already on
 * the emergency station, the site is injected at once: it is marked handled and counted as
 * decoded, and a message, sounds and a waypoint follow. Otherwise the client gets a prompt to tune
 * in, recorded as one pending prompt per player. Accepting the prompt tunes the radio and injects
 * the site if it is still in range. Declining it or letting it time out starts a per-site cooldown
 * in the player's progress. Site keys prefer siteId, and alreadyHandled moves legacy
 * owner|kind|center keys over to it.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.net.BroadcastMessagePacket;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.EbSignalPromptPacket;
import uk.co.pririlix.dead_air.net.ForceEmergencyTunePacket;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

public final class EmergencyProximity {
    /**
     * Proximity checks run only on server ticks that are a multiple of 40.
     */
    private static final int CHECK_INTERVAL = 40;
    /**
     * A prompt left unanswered for 600 game ticks is treated as declined.
     */
    private static final int PROMPT_TIMEOUT_TICKS = 600;

    private static final class PendingPrompt {
        final String siteKey;
        final long expiresAt;

        PendingPrompt(String siteKey, long expiresAt) {
            this.siteKey = siteKey;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Each player has at most one pending prompt. This state is static and is lost on restart.
     */
    private static final Map<UUID, PendingPrompt> PROMPT_PENDING = new HashMap<>();

    public static void tick(MinecraftServer server) {
        if (!Config.broadcastsEnabled) return;
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;
        PendingSites sites = PendingSites.get(server);
        BroadcastProgress data = BroadcastProgress.get(server);
        if (sites == null || data == null) return;
        if (sites.getSites().isEmpty()) return;

        int radius = Config.proximityDetectRadius;
        // The radius is cast to long before squaring so a large value cannot overflow int. A
        // radius of 64 gives 4096.
        long radiusSq = (long) radius * radius;
        long now = server.overworld().getGameTime();

        // Expiry runs before the player loop, so a prompt that has just timed out already has its
        // cooldown, and the cooldown check below stops an immediate re-prompt.
        expireStalePrompts(server, now);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            if (ListenerEncounter.isInvolved(player)) continue;
            if (player.level() != server.overworld()) continue;
            if (!BroadcastScheduler.hasT3(player)) continue;
            if (!RadioManager.isListeningToRadio(player)) continue;

            BroadcastProgress.PlayerProgress progress = data.get(player.getUUID());
            PendingSites.Site nearest = nearestOwnedSite(sites, player, radiusSq);
            if (nearest == null) continue;

            String key = siteKey(nearest);
            // The nearest-site search does not skip handled sites, so each check considers only
            // the single nearest in-range site.
            if (alreadyHandled(data, progress.proximityInjected, nearest, key)) continue;

            boolean onEb = isListeningOnEmergency(player);
            if (onEb) {
                inject(player, progress, nearest, key, data);
                continue;
            }

            // A pending prompt blocks any new prompt, even one for a different site.
            if (PROMPT_PENDING.containsKey(player.getUUID())) continue;
            Long until = progress.proximityPromptCooldownUntil.get(key);
            if (until != null && now < until) continue;

            // For example, a prompt sent at game time 12000 expires at 12600.
            PROMPT_PENDING.put(player.getUUID(), new PendingPrompt(key, now + PROMPT_TIMEOUT_TICKS));
            DeadAirNet.sendTo(player, new EbSignalPromptPacket(key, nearest.kind));
        }
    }

    private static void expireStalePrompts(MinecraftServer server, long now) {
        Iterator<Map.Entry<UUID, PendingPrompt>> it = PROMPT_PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingPrompt> e = it.next();
            if (now < e.getValue().expiresAt) continue;
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            if (player != null) {
                // If the player is offline, the prompt is dropped without setting a cooldown.
                applyDeclineCooldown(player, e.getValue().siteKey);
            }
        }
    }

    public static void onTuneAccepted(ServerPlayer player, String siteKey) {
        if (player == null || siteKey == null || siteKey.isEmpty()) return;
        // The pending prompt is cleared first, so it is gone even when one of the checks below
        // returns early.
        PROMPT_PENDING.remove(player.getUUID());
        if (!BroadcastScheduler.hasT3(player)) return;
        if (!RadioManager.hasRadioInInventory(player)) return;

        RadioStation emergency = StationRegistry.getStation(StationRegistry.EMERGENCY_BROADCAST_ID);
        if (emergency != null) {
            RadioManager.tuneToStation(player, emergency);
            DeadAirNet.sendTo(player, new ForceEmergencyTunePacket(0));
        }

        BroadcastProgress data = BroadcastProgress.get(player.server);
        PendingSites sites = PendingSites.get(player.server);
        if (data == null || sites == null) return;

        BroadcastProgress.PlayerProgress progress = data.get(player.getUUID());
        progress.proximityPromptCooldownUntil.remove(siteKey);
        PendingSites.Site site = findSite(sites, siteKey);
        // If the site no longer exists or was already injected, only the cleared cooldown is
        // saved.
        if (site == null || progress.proximityInjected.contains(siteKey)) {
            data.setDirty();
            return;
        }

        int radius = Config.proximityDetectRadius;
        double dx = player.getX() - site.center.getX();
        double dz = player.getZ() - site.center.getZ();
        // The range is checked again because the player may have moved since the prompt was sent.
        // It uses the same inclusive squared comparison as the tick loop.
        if (dx * dx + dz * dz > (long) radius * radius) {
            data.setDirty();
            return;
        }

        inject(player, progress, site, siteKey, data);
    }

    public static void onTuneDeclined(ServerPlayer player, String siteKey) {
        if (player == null) return;
        PROMPT_PENDING.remove(player.getUUID());
        applyDeclineCooldown(player, siteKey);
    }

    private static void applyDeclineCooldown(ServerPlayer player, String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) return;
        BroadcastProgress data = BroadcastProgress.get(player.server);
        if (data == null) return;
        BroadcastProgress.PlayerProgress progress = data.get(player.getUUID());
        // The cooldown converts seconds to ticks at 20 per second. For example, 60 seconds at game
        // time 5000 gives 6200.
        long until = player.server.overworld().getGameTime()
                + Config.proximityPromptCooldownSeconds * 20L;
        progress.proximityPromptCooldownUntil.put(siteKey, until);
        data.setDirty();
    }

    /**
     * Unlike a decline, this sets no cooldown.
     */
    public static void clearPending(UUID playerId) {
        if (playerId != null) {
            PROMPT_PENDING.remove(playerId);
        }
    }

    private static void inject(ServerPlayer player, BroadcastProgress.PlayerProgress progress,
            PendingSites.Site site, String key, BroadcastProgress data) {
        // Injecting marks the site handled, clears its cooldown and counts one more decoded
        // broadcast, all before any message or sound is sent.
        progress.proximityInjected.add(key);
        progress.proximityPromptCooldownUntil.remove(key);
        progress.decodedCount++;
        data.setDirty();

        // Only relay sites are flagged as story messages and get the proximity title.
        boolean story = PendingSites.KIND_RELAY.equals(site.kind);
        String title = story ? "EMERGENCY PROXIMITY" : "DISTRESS PING";
        java.util.List<String> lines = proximityLines(site);
        DeadAirNet.sendTo(player, new BroadcastMessagePacket(title, lines, true, story));
        player.playNotifySound(DeadAirSounds.BROADCAST_ALERT.get(), SoundSource.RECORDS, 0.7f, 0.85f);
        BroadcastScheduler.playBroadcastVoiceForSite(player, site.kind, 0.85f, 0.9f);
        player.playNotifySound(DeadAirSounds.BROADCAST_DECODED.get(), SoundSource.RECORDS, 0.55f, 1.0f);

        try {
            // The key position is used when set and the center otherwise, the same choice
            // proximityLines makes.
            net.minecraft.core.BlockPos at = site.keyPos != null ? site.keyPos : site.center;
            uk.co.pririlix.dead_air.compat.MapWaypointCompat.markEbSite(
                    player, at, PendingSites.waypointLabel(site.kind),
                    PendingSites.waypointStableId(site));
        } catch (Throwable ignored) {
            // waypoint placement is best-effort
        }
    }

    private static java.util.List<String> proximityLines(PendingSites.Site site) {
        net.minecraft.core.BlockPos at = site.keyPos != null ? site.keyPos : site.center;
        // A position at X 120, Z -45 is written as "X 120  Z -45", with two spaces before Z.
        String coords = "X " + at.getX() + "  Z " + at.getZ();
        if (PendingSites.KIND_RELAY.equals(site.kind)) {
            return java.util.List.of(
                    "SIGNAL STRENGTH RISING. YOU ARE CLOSE.",
                    "THE RELAY IS STILL BLEEDING STATIC AT " + coords + ".",
                    "DO NOT TRANSMIT AFTER DARK.");
        }
        if (PendingSites.KIND_CAMP.equals(site.kind)) {
            return java.util.List.of(
                    "DISTRESS CARRIER LOCKED.",
                    "CIVILIAN CAMP STILL BROADCASTING AT " + coords + ".",
                    "SOMEONE IS WAITING.");
        }
        if (PendingSites.KIND_MISSING.equals(site.kind)) {
            return java.util.List.of(
                    "ROSTER PING REACQUIRED.",
                    "LAST KNOWN CONTACT NEAR " + coords + ".",
                    "MOVE IN BEFORE THE STATIC SWALLOWS THEM.");
        }
        if (PendingSites.KIND_AUCTION.equals(site.kind)) {
            return java.util.List.of(
                    "DEAD-CHANNEL TRADE MARKER LOCKED.",
                    "MEET SITE AT " + coords + ".",
                    "BRING SCRAP. BRING CAUTION.");
        }
        if (PendingSites.KIND_CONVOY.equals(site.kind)) {
            return java.util.List.of(
                    "REFUGEE CONVOY BEACON LOCKED.",
                    "ROUTE POINT AT " + coords + ".",
                    "THEY WILL NOT WAIT LONG.");
        }
        if (PendingSites.KIND_CRASH.equals(site.kind)) {
            return java.util.List.of(
                    "WRECKAGE BEACON LOCKED.",
                    "DOWNED CRAFT NEAR " + coords + ".",
                    "SALVAGE WHAT YOU CAN.");
        }
        // Any kind not matched above gets these generic lines.
        return java.util.List.of(
                "EMERGENCY CARRIER LOCKED.",
                "SITE MARKED AT " + coords + ".",
                "INVESTIGATE.");
    }

    private static boolean isListeningOnEmergency(ServerPlayer player) {
        ItemStack stack = RadioManager.findListeningRadio(player);
        return RadioManager.isRadioTunedToStation(stack, StationRegistry.EMERGENCY_BROADCAST_ID);
    }

    private static PendingSites.Site nearestOwnedSite(PendingSites sites, ServerPlayer player, long radiusSq) {
        PendingSites.Site best = null;
        double bestDist = Double.MAX_VALUE;
        for (PendingSites.Site site : sites.getSites()) {
            if (!site.owner.equals(player.getUUID())) continue;
            if (site.kind == null || site.kind.isEmpty()) continue;
            // Unplaced sites are skipped, except "missing" markers, which are detected by proximity
            // even before they are placed.
            if (!site.placed && !PendingSites.KIND_MISSING.equals(site.kind)) continue;
            BlockPos c = site.center;
            double dx = player.getX() - c.getX();
            double dz = player.getZ() - c.getZ();
            double d = dx * dx + dz * dz;
            // The radius is inclusive. On equal distances the site found first is kept.
            if (d <= radiusSq && d < bestDist) {
                bestDist = d;
                best = site;
            }
        }
        return best;
    }

    /** Current stable key for a site (survives relocation once siteId is assigned). */
    public static String siteKey(PendingSites.Site site) {
        // A siteId key stays the same when the site moves; the legacy key changes with the center.
        if (site.siteId != null) return site.siteId.toString();
        return legacySiteKey(site);
    }

    private static String legacySiteKey(PendingSites.Site site) {
        // The legacy key joins the owner UUID, the kind and the packed center with "|".
        return site.owner + "|" + site.kind + "|" + site.center.asLong();
    }

    /**
     * Returns true if this site or its legacy-key equivalent was already handled;
     * migrates the set forward in place when a legacy key is found.
     */
    static boolean alreadyHandled(@Nullable BroadcastProgress data, java.util.Set<String> set,
            PendingSites.Site site, String key) {
        if (set.contains(key)) return true;
        if (site.siteId == null) return false;
        String legacy = legacySiteKey(site);
        // A site with a siteId is also checked under its legacy key; finding it there swaps the
        // legacy entry for the current key and marks the data dirty.
        if (!set.contains(legacy)) return false;
        set.remove(legacy);
        set.add(key);
        if (data != null) data.setDirty();
        return true;
    }

    private static PendingSites.Site findSite(PendingSites sites, String key) {
        for (PendingSites.Site site : sites.getSites()) {
            // This is a linear scan that returns the first site whose current key matches, or null
            // if none does.
            if (siteKey(site).equals(key)) return site;
        }
        return null;
    }

    private EmergencyProximity() {}
}
