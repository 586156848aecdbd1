/*
 * Handles a player's transmit request at a given frequency by running a fixed chain of checks,
 * each ending in a chat reply or silence; only the last checks start a Listener encounter. The
 * checks run in order: a T3 radio in either hand, then a per-player 60-tick cooldown kept in the
 * static COOLDOWN map, then a match against the hidden frequency together with a story-stage gate,
 * then overworld night, and finally a found relay nearby. The stage then chooses between the first
 * encounter and the final one, and the final one also needs a signal breaker.
 */
package uk.co.pririlix.dead_air.encounter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.StoryStage;
import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.walkie.WalkieTalkieManager;

/** Handles a player's radio transmission on a chosen frequency. */
public final class Transmissions {
    /** Within this of the hidden frequency the transmission gets through. */
    private static final float MATCH_TOLERANCE = 0.15f;
    /** Found relays must be within this many blocks to count as "near". */
    private static final int RELAY_RADIUS = 32;
    /** One answer per 3s per player. */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();

    private Transmissions() {}

    public static void onTransmit(ServerPlayer player, float frequency) {
        var main = player.getMainHandItem();
        var off = player.getOffhandItem();
        if (!WalkieTalkieManager.isT3(main) && !WalkieTalkieManager.isT3(off)) {
            say(player, Component.translatable("message.dead_air.transmit.need_radio"), ChatFormatting.DARK_GRAY);
            return;
        }
        long now = player.serverLevel().getGameTime();
        Long last = COOLDOWN.get(player.getUUID());
        // 60 ticks is 3 seconds at 20 ticks per second. With last = 100, a press at tick 159 is
        // dropped silently, while one at tick 160 goes through.
        if (last != null && now - last < 60) return;
        // The timestamp is stored before any later check. A wrong frequency or a daytime attempt
        // therefore still restarts the cooldown.
        COOLDOWN.put(player.getUUID(), now);

        // Static burst on every accepted transmission.
        player.playNotifySound(DeadAirSounds.STATIC.get(), SoundSource.RECORDS, 0.6f, 1.4f);

        BroadcastProgress data = BroadcastProgress.get(player.server);
        if (data == null) return;
        BroadcastProgress.PlayerProgress p = data.get(player.getUUID());
        float hidden = data.getHiddenFrequency(player.server.overworld().getRandom());

        // A mismatch and a too-early stage give the same static reply. For example, with a hidden
        // frequency of 92.3, sending 92.4 passes the match but 92.5 does not.
        if (Math.abs(frequency - hidden) > MATCH_TOLERANCE || p.stage < StoryStage.FINAL_BROADCAST) {
            say(player, Component.translatable("message.dead_air.transmit.static",
                    String.format("%.1f", frequency)), ChatFormatting.GRAY);
            return;
        }
        if (p.stage >= StoryStage.DEFEATED) { // answered and done — the channel is silent now
            say(player, Component.translatable("message.dead_air.transmit.silent"), ChatFormatting.GRAY);
            return;
        }
        // A player already taking part in an encounter gets no reply at all.
        if (ListenerEncounter.isParticipant(player)) return;
        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD || !level.isNight()) {
            say(player, Component.translatable("message.dead_air.transmit.daylight"), ChatFormatting.DARK_GRAY);
            return;
        }
        if (!nearRelay(player, p)) {
            say(player, Component.translatable("message.dead_air.transmit.no_relay"), ChatFormatting.DARK_GRAY);
            return;
        }

        if (p.stage == StoryStage.FINAL_BROADCAST) { // the first answer: the Listener arrives
            ListenerEncounter.start(player, ListenerEncounter.Mode.FIRST);
            return;
        }
        // stage 3 — the final transmission needs the signal breaker
        if (hasBreaker(player)) {
            ListenerEncounter.start(player, ListenerEncounter.Mode.FINAL);
        } else {
            say(player, Component.translatable("message.dead_air.transmit.need_breaker"), ChatFormatting.DARK_PURPLE);
        }
    }

    private static boolean nearRelay(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
        var at = player.blockPosition();
        for (var relay : p.relaysFound) {
            // Squared distances are compared against 32 * 32, so a relay exactly 32 blocks away
            // still counts. If no relays have been found, the result is false.
            if (relay.distSqr(at) <= (double) RELAY_RADIUS * RELAY_RADIUS) return true;
        }
        return false;
    }

    public static boolean hasBreaker(ServerPlayer player) {
        return player.getInventory().contains(new ItemStack(DeadAirItems.SIGNAL_BREAKER.get()));
    }

    private static void say(ServerPlayer player, Component text, ChatFormatting color) {
        // The component is copied before styling, so the caller's instance keeps its style.
        // Passing false sends the message to chat rather than the action bar.
        player.displayClientMessage(text.copy().withStyle(color), false);
    }
}
