// Stand-in for Minecraft's LocalPlayer: the client's own player, a copy kept in step with its server player by Minecraft.tick().
package net.minecraft.client.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Printed once; the line is also added to the server player's record, so one list holds all the player saw. */
    @Override
    public void receive(String line) {
        super.receive(line);
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer server = mc != null && mc.player == this ? mc.serverPlayer() : null;
        if (server != null) {
            server.received.add(line);
        }
    }

    /** The client plays its own player's sounds at once. */
    @Override
    public void playSound(@Nullable SoundEvent sound, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (sound != null && !isSilent() && mc != null) {
            mc.getSoundManager().play(new SimpleSoundInstance(sound, getSoundSource(), volume, pitch));
        }
    }
}
