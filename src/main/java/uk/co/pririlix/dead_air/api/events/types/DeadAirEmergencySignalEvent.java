package uk.co.pririlix.dead_air.api.events.types;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/**
 * Event fired for every emergency broadcast delivered, with the broadcast's id and its lower-case
 * category ({@code story}, {@code survivor}, {@code traders} or {@code defense}).
 */
public class DeadAirEmergencySignalEvent extends Event {

    private final ResourceLocation eventId;
    private final String category;

    public DeadAirEmergencySignalEvent(ResourceLocation eventId, String category) {
        this.eventId = eventId;
        this.category = category;
    }

    public ResourceLocation getEventId() { return eventId; }
    public String getCategory() { return category; }
}
