package uk.co.pririlix.dead_air.block;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

/**
 * One-shot "wake at the tent" routing: a marked player is moved to the stored
 * exit position when they next wake up.
 */
@EventBusSubscriber(modid = "dead_air")
public final class TentSleepTracker {

    /** Where each player reappears once their sleep ends. */
    private static final Map<UUID, BlockPos> EXIT = new ConcurrentHashMap<>();

    private TentSleepTracker() {}

    /** Arm: the next wake-up moves the player to {@code exit}. */
    public static void mark(UUID player, BlockPos exit) {
        // Stored via immutable() so a mutable position the caller changes later can't move the
        // stored exit.
        EXIT.put(player, exit.immutable());
    }

    /** Drop the armed state. */
    public static void clear(UUID player) {
        // Has no effect if the player isn't marked.
        EXIT.remove(player);
    }

    @SubscribeEvent
    public static void onWake(PlayerWakeUpEvent event) {
        // Client-side wake events return here and leave the mark for the server event.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Consume before anything else so the map can never leak.
        BlockPos exit = EXIT.remove(player.getUUID());
        // Unmarked players wake normally.
        if (exit == null) return;

        // Only move the player if the exit cell is free.
        if (player.level().getBlockState(exit).isAir() || player.level().getBlockState(exit).canBeReplaced()) {
            // Adding 0.5 centres the player in the cell on x and z, and y is the cell's floor. If
            // the cell is blocked, the mark is still gone and the player stays where they woke.
            player.teleportTo(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5);
        }
    }
}
