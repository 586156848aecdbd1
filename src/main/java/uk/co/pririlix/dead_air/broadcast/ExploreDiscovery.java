package uk.co.pririlix.dead_air.broadcast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.walkie.WalkieTalkieManager;

/**
 * Exploration-triggered broadcast discovery. While a player travels far enough from where
 * they were at the last check, there is a small chance they pick up a transmission.
 *
 * It is a throttled, probabilistic check rather than a guaranteed drop, obeys the same
 * per-player cooldown as {@link BroadcastScheduler}, and is gated on
 * {@code broadcastsEnabled}.
 */
public final class ExploreDiscovery {

    /** Ticks between movement checks. */
    private static final int CHECK_INTERVAL = 100;   // 5 seconds
    /** How far a player must travel since the last check for it to count as exploring. */
    private static final double MIN_TRAVEL = 96.0;   // blocks
    /** Per-check chance to find a transmission while moving far enough. */
    private static final float CHANCE = 0.12F;

    /** Last sampled position per player, for travel detection. */
    private static final Map<UUID, double[]> LAST_POS = new HashMap<>();

    public static void tick(MinecraftServer server) {
        if (!Config.broadcastsEnabled) return;
        // Only every 100th server tick does any work.
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;
        BroadcastProgress data = BroadcastProgress.get(server);
        if (data == null) return;
        // Day index from overworld time at 24000 ticks per day, for example 50000 gives day 2.
        long day = server.overworld().getDayTime() / 24000L;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            // Only players who can hear the emergency band, are listening on a radio and
            // aren't caught up in an encounter are tracked.
            if (player.isSpectator() || !BroadcastScheduler.canHearEmergency(player)
                    || !WalkieTalkieManager.isListeningToRadio(player)
                    || ListenerEncounter.isInvolved(player)) {
                // Dropping the sample means travel is measured afresh once the player is eligible
                // again. Moves made while ineligible never count.
                LAST_POS.remove(id);
                continue;
            }

            double x = player.getX();
            double z = player.getZ();
            double[] last = LAST_POS.get(id);
            if (last == null) {
                // The first eligible check only records a position and never rolls.
                LAST_POS.put(id, new double[] {x, z});
                continue;
            }
            double dx = x - last[0];
            double dz = z - last[1];
            double distSq = dx * dx + dz * dz;
            // Squared compare against 9216 (96²). Short moves keep the old sample, so slow travel
            // builds up over several checks.
            if (distSq < MIN_TRAVEL * MIN_TRAVEL) {
                // Not far enough yet — keep the old sample.
                continue;
            }
            // The sample resets once the distance is met, even if cooldown or the roll then blocks
            // a broadcast.
            LAST_POS.put(id, new double[] {x, z});

            BroadcastProgress.PlayerProgress progress = data.get(id);
            // A negative day means no cooldown has been set yet. It is set to today so this check
            // can proceed, and the change is persisted.
            if (progress.nextBroadcastDay < 0) {
                progress.nextBroadcastDay = day;
                data.setDirty();
            }
            if (day < progress.nextBroadcastDay) continue;              // still on cooldown
            if (progress.storyQueued) continue;                          // a story beat is queued

            // Passes when the roll is 0.12 or less, about one check in eight.
            if (player.getRandom().nextFloat() > CHANCE) continue;

            BroadcastEvent event = BroadcastScheduler.pick(player, progress);
            if (event == null) continue;
            // Cooldown is burned only when delivery succeeds. A failed delivery lets the next
            // qualifying check try again.
            if (BroadcastScheduler.deliver(player, event)) {
                BroadcastScheduler.burnCooldown(player, progress, data, day);
            }
        }
    }

    /** Forget a player's tracked position. */
    public static void clearPlayer(UUID id) {
        // A null id is ignored. Positions are held in memory only.
        if (id != null) LAST_POS.remove(id);
    }

    private ExploreDiscovery() {}
}
