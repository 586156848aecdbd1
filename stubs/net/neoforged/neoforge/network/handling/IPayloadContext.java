// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about its delivery (the receiving player).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The player on the receiving side: the ServerPlayer for client-to-server, the client's LocalPlayer otherwise.
    Player player();

    // Single-threaded stand-in: the work runs at once on the (only) main thread.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
