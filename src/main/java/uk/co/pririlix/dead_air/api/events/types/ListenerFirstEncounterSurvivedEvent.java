package uk.co.pririlix.dead_air.api.events.types;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Event carrying the player who survived their first encounter with
 * The Listener.
 */
public class ListenerFirstEncounterSurvivedEvent extends Event {

    /**
     * Non-cancellable event; listeners only read the player who survived.
     */
    private final ServerPlayer player;

    public ListenerFirstEncounterSurvivedEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }
}
