// Stand-in for Minecraft's SoundEvent: a sound id with a hearing range.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * A fixed range of 0 or below falls back to the variable range here, unlike Minecraft.
 */
public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange; // 0 = variable range (16 * volume)

    private SoundEvent(ResourceLocation location, float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 0f);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public float getRange(float volume) {
        return fixedRange > 0 ? fixedRange : 16f * Math.max(1f, volume);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
