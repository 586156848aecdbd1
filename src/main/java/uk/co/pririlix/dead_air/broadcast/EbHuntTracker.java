/*
 * Every 10 server ticks, this decides for each non-spectator player whether they are hunting, and
 * if so which of their owned, unhandled sites is the target, then sends the result to the client
 * as an EbHuntSyncPacket. Hunting means being in the overworld with T3 access, listening to a T3
 * radio tuned to the emergency station, and holding that radio unless it is configured always on.
 * Three static maps keyed by player UUID remember the last key, game time and packed center sent.
 * A packet goes out only when one of these changes, the voice-over is new, or the refresh interval
 * has passed. When the target disappears, one inactive packet is sent.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.item.RadioItem;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.EbHuntSyncPacket;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.StationRegistry;

/**
 * While a T3 EB-listening player's hunt target (nearest unplaced/unhandled broadcast site) exists,
 * keeps pushing {@link EbHuntSyncPacket} to that player.
 */
public final class EbHuntTracker {
    /**
     * The tick method runs its checks only when the server tick count is a multiple of this value,
     * which is every 10 ticks.
     */
    private static final int CHECK_INTERVAL = 10;
    /**
     * This is measured in overworld game time, so a resend happens on the first check at least 40
     * ticks after the last send.
     */
    private static final int REFRESH_INTERVAL_TICKS = 40;

    /**
     * These maps are in memory only and are not saved. An entry in LAST_KEY means the player's
     * client was last sent an active hunt packet.
     */
    private static final Map<UUID, String> LAST_KEY = new HashMap<>();
    private static final Map<UUID, Long> LAST_SENT_GAME_TIME = new HashMap<>();
    private static final Map<UUID, Long> LAST_SENT_CENTER = new HashMap<>();

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;
        // Turning broadcasts off clears every online player, which sends an inactive packet only
        // to players who still had an active target.
        if (!Config.broadcastsEnabled) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                clearPlayer(player);
            }
            return;
        }
        PendingSites sites = PendingSites.get(server);
        BroadcastProgress data = BroadcastProgress.get(server);
        // If either saved-data object is missing, nothing is sent and the tracking maps are left
        // as they are.
        if (sites == null || data == null) return;

        long gameTime = server.overworld().getGameTime();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;
            BroadcastProgress.PlayerProgress progress = data.get(player.getUUID());
            boolean hunting = isHunting(player);
            // The search for a target runs only for players who are hunting.
            PendingSites.Site nearest = hunting ? nearestHuntTarget(sites, player, progress, data) : null;
            if (nearest == null) {
                // Because remove returns the previous key, the inactive packet is sent once when
                // the target is lost, not on every check after that.
                if (LAST_KEY.remove(player.getUUID()) != null) {
                    DeadAirNet.sendTo(player, new EbHuntSyncPacket(false, 0, 0, "", "", false));
                }
                LAST_SENT_GAME_TIME.remove(player.getUUID());
                LAST_SENT_CENTER.remove(player.getUUID());
                continue;
            }
            String key = EmergencyProximity.siteKey(nearest);
            long centerPacked = nearest.center.asLong();
            // The voice flag is true only the first time this site key is sent to this player. The
            // key is then recorded in the player's progress, so later packets carry false.
            boolean playVo = !progress.huntVoPlayed.contains(key);
            String prev = LAST_KEY.get(player.getUUID());
            Long lastSent = LAST_SENT_GAME_TIME.get(player.getUUID());
            Long lastCenter = LAST_SENT_CENTER.get(player.getUUID());
            boolean keyChanged = !key.equals(prev);
            // Comparing packed centers catches a site whose stable siteId key is unchanged but
            // whose center has moved.
            boolean centerChanged = lastCenter == null || lastCenter != centerPacked;
            // For example, if the last send was at 1000, a check at 1030 gives 30 and is skipped,
            // while a check at 1040 gives 40 and resends.
            boolean refreshDue = lastSent == null || gameTime - lastSent >= REFRESH_INTERVAL_TICKS;
            if (!playVo && !keyChanged && !centerChanged && !refreshDue) {
                continue;
            }
            if (playVo) {
                progress.huntVoPlayed.add(key);
                data.setDirty();
            }
            // All three maps are updated together, so the next change test compares against
            // exactly what this packet carries.
            LAST_KEY.put(player.getUUID(), key);
            LAST_SENT_GAME_TIME.put(player.getUUID(), gameTime);
            LAST_SENT_CENTER.put(player.getUUID(), centerPacked);
            DeadAirNet.sendTo(player,
                    new EbHuntSyncPacket(true,
                            nearest.center.getX(), nearest.center.getZ(),
                            nearest.kind, key, playVo));
        }
    }

    private static boolean isHunting(ServerPlayer player) {
        if (player.level() != player.server.overworld()) return false;
        if (!BroadcastScheduler.hasT3(player)) return false;
        if (!RadioManager.isListeningToRadio(player)) return false;
        if (!Config.radioAlwaysOn && !RadioManager.isHoldingRadio(player)) return false;
        ItemStack listening = RadioManager.findListeningRadio(player);
        // The radio the player is listening with must itself be T3, in addition to the player
        // passing hasT3.
        if (!(listening.getItem() instanceof RadioItem radio) || radio.getTier() != RadioItem.Tier.T3) {
            return false;
        }
        return RadioManager.isRadioTunedToStation(listening, StationRegistry.EMERGENCY_BROADCAST_ID);
    }

    /**
     * Prefer nearest owned broadcast site that is still unprocessed. Unplaced sites win over placed ones.
     */
    private static PendingSites.Site nearestHuntTarget(PendingSites sites, ServerPlayer player,
            BroadcastProgress.PlayerProgress progress, BroadcastProgress data) {
        // Unplaced and placed sites keep separate best candidates, because any unplaced site wins
        // over every placed one, whatever the distance.
        PendingSites.Site bestUnplaced = null;
        PendingSites.Site bestPlaced = null;
        double bestUnplacedD = Double.MAX_VALUE;
        double bestPlacedD = Double.MAX_VALUE;
        for (PendingSites.Site site : sites.getSites()) {
            if (!site.owner.equals(player.getUUID())) continue;
            if (site.kind == null || site.kind.isEmpty()) continue;
            String key = EmergencyProximity.siteKey(site);
            if (EmergencyProximity.alreadyHandled(data, progress.proximityInjected, site, key)) continue;
            BlockPos c = site.center;
            double dx = player.getX() - c.getX();
            double dz = player.getZ() - c.getZ();
            // This is the squared horizontal distance: Y is ignored and there is no radius limit.
            // For example, dx 3 and dz 4 give 25.
            double d = dx * dx + dz * dz;
            if (!site.placed) {
                if (d < bestUnplacedD) {
                    bestUnplacedD = d;
                    bestUnplaced = site;
                }
            } else if (d < bestPlacedD) {
                bestPlacedD = d;
                bestPlaced = site;
            }
        }
        return bestUnplaced != null ? bestUnplaced : bestPlaced;
    }

    public static void clearPlayer(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.getUUID();
        if (LAST_KEY.remove(id) != null) {
            DeadAirNet.sendTo(player, new EbHuntSyncPacket(false, 0, 0, "", "", false));
        }
        LAST_SENT_GAME_TIME.remove(id);
        LAST_SENT_CENTER.remove(id);
    }

    /**
     * This variant only drops the tracking state and sends no packet.
     */
    public static void clearPlayer(UUID id) {
        if (id == null) return;
        LAST_KEY.remove(id);
        LAST_SENT_GAME_TIME.remove(id);
        LAST_SENT_CENTER.remove(id);
    }

    private EbHuntTracker() {}
}
