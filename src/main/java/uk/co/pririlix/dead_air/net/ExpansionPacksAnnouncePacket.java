package uk.co.pririlix.dead_air.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.music.ExpansionPacks;

/**
 * C&rarr;S: the client announces which resource-pack namespaces it has, and the
 * server records them for the sending player via {@code ExpansionPacks.acceptFromPlayer}.
 */
public class ExpansionPacksAnnouncePacket implements CustomPacketPayload {

    public static final Type<ExpansionPacksAnnouncePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "expansion_packs"));

    /** Bounded so a client can't send the server a giant list. */
    private static final int MAX_ENTRIES = 32;
    private static final int MAX_LENGTH = 64;

    private final List<String> namespaces;

    public ExpansionPacksAnnouncePacket(List<String> namespaces) {
        this.namespaces = namespaces;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, ExpansionPacksAnnouncePacket> STREAM_CODEC =
            StreamCodec.of(ExpansionPacksAnnouncePacket::encode, ExpansionPacksAnnouncePacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, ExpansionPacksAnnouncePacket msg) {
        // Entries past the thirty-second are dropped before sending.
        int n = Math.min(msg.namespaces.size(), MAX_ENTRIES);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            // Namespaces are not clipped, so one longer than 64 chars makes writeUtf reject it.
            buf.writeUtf(msg.namespaces.get(i), MAX_LENGTH);
        }
    }

    public static ExpansionPacksAnnouncePacket decode(RegistryFriendlyByteBuf buf) {
        // The server caps the count itself, so a client claiming a huge count cannot size the list
        // beyond 32.
        int n = Math.min(buf.readVarInt(), MAX_ENTRIES);
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(buf.readUtf(MAX_LENGTH));
        }
        return new ExpansionPacksAnnouncePacket(list);
    }

    public static void handle(ExpansionPacksAnnouncePacket msg, IPayloadContext ctx) {
        // The player comes from the connection context, so a client can't claim to be
        // some other player.
        ctx.enqueueWork(() -> {
            // Only server players are recorded. On any other context the announced list is
            // discarded.
            if (ctx.player() instanceof ServerPlayer sp) {
                ExpansionPacks.acceptFromPlayer(
                        sp, msg.namespaces);
            }
        });
    }
}
