// Stand-in for Minecraft's SimpleSoundInstance: a one-shot sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, SoundInstance.createUnseededRandom());
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch);
        instance.attenuation = SoundInstance.Attenuation.NONE;
        instance.relative = true;
        return instance;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }
}
