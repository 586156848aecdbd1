// Stand-in for NeoForge's PacketDistributor: in-process transport that encodes, decodes and hands payloads to the other side.
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    // The server-side player of the in-process client; set by the dev server / test harness.
    public static Supplier<ServerPlayer> localServerPlayer = () -> null;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            PayloadRegistrar.Registration<?> reg = lookup(p, false);
            ServerPlayer player = localServerPlayer.get();
            if (player == null) {
                throw new IllegalStateException("No server connection to send payload " + p.type().id());
            }
            deliver(reg, p, player.registryAccess(), player);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            PayloadRegistrar.Registration<?> reg = lookup(p, true);
            Minecraft mc = Minecraft.getInstance();
            Player client = mc == null ? null : mc.player;
            // Only the in-process client whose UUID matches the target runs the handler. For any
            // other player, the payload is encoded and decoded but dropped, while NeoForge sends
            // it over that player's connection.
            if (client != null && !client.getUUID().equals(player.getUUID())) {
                client = null;
            }
            player.receive("[payload] " + p.type().id());
            deliver(reg, p, player.registryAccess(), client);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload,
                                                CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer local = localServerPlayer.get();
        if (local == null) {
            return;
        }
        for (ServerPlayer player : List.copyOf(local.server.getPlayerList().getPlayers())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload first, CustomPacketPayload[] rest) {
        CustomPacketPayload[] out = new CustomPacketPayload[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return List.of(out);
    }

    private static PayloadRegistrar.Registration<?> lookup(CustomPacketPayload payload, boolean toClient) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.registration(payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        if (toClient ? !reg.toClient() : !reg.toServer()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        }
        return reg;
    }

    // Encodes into a fresh buffer, decodes a new object, then runs the handler for the receiver (if any).
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> reg,
            CustomPacketPayload payload, RegistryAccess access, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(access);
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + reg.type().id() + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra whilst reading");
        }
        if (receiver != null) {
            reg.handler().handle(copy, new Context(receiver));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // This runs the task at once on the calling thread and returns a completed future.
            // NeoForge instead queues it for the game's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
