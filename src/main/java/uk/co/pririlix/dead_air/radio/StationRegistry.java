package uk.co.pririlix.dead_air.radio;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.events.StationRegistrationEvent;

/**
 * Every radio station known on this side, by id. Holds the Emergency Broadcast from the start, then the
 * stations other mods add through {@link StationRegistrationEvent} and the ones registered at run time.
 */
public final class StationRegistry {

    public static final ResourceLocation EMERGENCY_BROADCAST_ID =
            ResourceLocation.fromNamespaceAndPath("dead_air", "emergency_broadcast");

    /** Below the hidden story band (88.5-108.5 MHz). */
    private static final float EMERGENCY_BROADCAST_FREQUENCY = 88.1F;
    private static final float MIN_FREQUENCY_SPACING = 0.4F;
    /** Absorbs float rounding, so stations exactly one spacing apart both fit. */
    private static final float FREQUENCY_EPSILON = 0.001F;

    private static final Map<ResourceLocation, RadioStation> STATIONS = new ConcurrentHashMap<>();

    static {
        registerStation(new RadioStation(EMERGENCY_BROADCAST_ID, "Emergency Broadcast",
                RadioStation.StationType.EMERGENCY, "emergency", EMERGENCY_BROADCAST_FREQUENCY,
                Config.emergencyBroadcastRange, 0));
        StationRegistrationEvent event = new StationRegistrationEvent();
        NeoForge.EVENT_BUS.post(event);
        for (RadioStation station : event.getStationsToRegister()) {
            registerStation(station);
        }
    }

    private StationRegistry() {}

    public static void registerStation(RadioStation station) {
        STATIONS.put(station.getId(), station);
    }

    /** The station with this id, or null when unknown. */
    @Nullable
    public static RadioStation getStation(ResourceLocation id) {
        return STATIONS.get(id);
    }

    public static Collection<RadioStation> getAllStations() {
        return Collections.unmodifiableCollection(STATIONS.values());
    }

    /** True when no registered station sits closer than {@code spacing} MHz to {@code frequency}. */
    public static boolean isFrequencyAvailable(float frequency, float spacing) {
        for (RadioStation station : STATIONS.values()) {
            if (Math.abs(station.getFrequency() - frequency) < spacing - FREQUENCY_EPSILON) return false;
        }
        return true;
    }

    public static float getMinFrequencySpacing() {
        return MIN_FREQUENCY_SPACING;
    }
}
