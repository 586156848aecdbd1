// Stand-in for Minecraft's ServerCommonPacketListenerImpl: the server end of a player's connection (sends packets).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;

    protected ServerCommonPacketListenerImpl(MinecraftServer server) {
        this.server = server;
    }

    public abstract void send(Packet<?> packet);
}
