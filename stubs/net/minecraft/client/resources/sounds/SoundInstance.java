// Stand-in for Minecraft's SoundInstance: one playing sound (its id, source and settings).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
