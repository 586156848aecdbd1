// Stand-in for NeoForge's ServerStoppingEvent: posted on the game bus when the server begins to stop, before saving.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
