package uk.co.pririlix.dead_air.api.events.types;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Event carrying the player who defeated The Listener and whether endless
 * waves are unlocked.
 */
public class ListenerDefeatedEvent extends Event {

    /**
     * A plain, non-cancellable event: listeners can only read the player and the endless-waves
     * flag.
     */
    private final ServerPlayer player;
    private final boolean endlessWavesUnlocked;

    public ListenerDefeatedEvent(ServerPlayer player, boolean endlessWavesUnlocked) {
        this.player = player;
        this.endlessWavesUnlocked = endlessWavesUnlocked;
    }

    public ServerPlayer getPlayer() { return player; }
    public boolean isEndlessWavesUnlocked() { return endlessWavesUnlocked; }
}
