// Stand-in for Minecraft's SoundManager: "plays" a sound by printing [sound] <id> to the local player; ticks tickable sounds until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.server.Main;

public class SoundManager {
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        String line = "[sound] " + sound.getLocation();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) {
            mc.player.receive(line);
        } else {
            Main.print(line);
        }
        if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped() && !ticking.contains(tickable)) {
            ticking.add(tickable);
        }
    }

    /** One client tick: ticks every playing tickable sound; stopped and non-looping ones end. */
    public void tick() {
        for (TickableSoundInstance sound : List.copyOf(ticking)) {
            sound.tick();
            if (sound.isStopped() || !sound.isLooping()) {
                ticking.remove(sound);
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return ticking.contains(sound);
    }

    public void stop(SoundInstance sound) {
        ticking.remove(sound);
    }

    public void stop() {
        ticking.clear();
    }
}
