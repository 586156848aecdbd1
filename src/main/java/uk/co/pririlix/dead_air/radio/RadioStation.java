/*
 * Holds one station's settings, fixed in the constructor and never changed afterwards;
 * StationRegistry stores stations by getId and towers find them through it.
 */
package uk.co.pririlix.dead_air.radio;

import net.minecraft.resources.ResourceLocation;

/** A station a radio can tune to: id, display name, type, genre, frequency (MHz) and ranges in blocks. */
public class RadioStation {

    /**
     * StationRegistry gives the built-in Emergency Broadcast the EMERGENCY type.
     */
    public enum StationType {
        EMERGENCY,
        MUSIC
    }

    private final ResourceLocation id;
    private final String name;
    private final StationType type;
    private final String genre;
    /**
     * In MHz; StationRegistry.isFrequencyAvailable compares this against a proposed frequency to
     * keep a minimum spacing between stations.
     */
    private final float frequency;
    /**
     * In blocks; the Emergency Broadcast takes Config.emergencyBroadcastRange.
     */
    private final int broadcastRange;
    private final int minTowerSpacing;

    public RadioStation(ResourceLocation id, String name, StationType type, String genre,
                        float frequency, int broadcastRange, int minTowerSpacing) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.genre = genre;
        this.frequency = frequency;
        this.broadcastRange = broadcastRange;
        this.minTowerSpacing = minTowerSpacing;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public StationType getType() {
        return type;
    }

    public float getFrequency() {
        return frequency;
    }

    public int getBroadcastRange() {
        return broadcastRange;
    }
}
