// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's play connection; title packets are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nothing goes over a network: titles and subtitles reach player.receive as text, and other
 * packets are dropped.
 */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        super(server);
        this.player = player;
    }

    @Override
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.receive("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.receive("[subtitle] " + subtitle.text().getString());
        }
    }
}
