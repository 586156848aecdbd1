package uk.co.pririlix.dead_air.api.events;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

/** Posts Dead Air's API events on the game bus, where other mods subscribe to them. */
public final class DeadAirEvents {

    private DeadAirEvents() {}

    public static void post(Event event) {
        NeoForge.EVENT_BUS.post(event);
    }
}
