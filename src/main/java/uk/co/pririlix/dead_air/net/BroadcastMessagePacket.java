/*
 * Carries a broadcast message from server to client: a title, up to 12 text lines and two flags.
 * encode clips every string and caps the line count before writing. decode reads the same fields
 * back in the same order with the same caps. handle passes the rebuilt packet to
 * DeadAirClientPackets.onBroadcast on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.client.DeadAirClientPackets;

/**
 * S2C: a broadcast message (title plus text lines) handed to the client's
 * broadcast handler.
 */
public class BroadcastMessagePacket implements CustomPacketPayload {

    public static final Type<BroadcastMessagePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "broadcast_message"));

    /** Caps on the line count and string length sent over the wire. */
    private static final int MAX_LINES = 12;
    /**
     * This cap is both the length clip truncates to and the limit given to writeUtf and readUtf,
     * so a clipped string always fits what writeUtf accepts.
     */
    private static final int MAX_LENGTH = 256;

    public final String title;
    public final List<String> lines;
    public final boolean decoded;
    public final boolean story;

    public BroadcastMessagePacket(String title, List<String> lines, boolean decoded, boolean story) {
        this.title = title;
        this.lines = lines;
        this.decoded = decoded;
        this.story = story;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, BroadcastMessagePacket> STREAM_CODEC =
            StreamCodec.of(BroadcastMessagePacket::encode, BroadcastMessagePacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, BroadcastMessagePacket msg) {
        buf.writeUtf(clip(msg.title), MAX_LENGTH);
        int n = Math.min(msg.lines.size(), MAX_LINES);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeUtf(clip(msg.lines.get(i)), MAX_LENGTH);
        buf.writeBoolean(msg.decoded);
        buf.writeBoolean(msg.story);
    }

    /**
     * Keeps the first 256 chars, so a 300-char title goes out as its first 256; shorter strings
     * pass through unchanged.
     */
    private static String clip(String s) {
        return s.length() > MAX_LENGTH ? s.substring(0, MAX_LENGTH) : s;
    }

    public static BroadcastMessagePacket decode(RegistryFriendlyByteBuf buf) {
        String title = buf.readUtf(MAX_LENGTH);
        // The count read back is capped at 12 as well, so at most 12 strings are read into the
        // list.
        int n = Math.min(buf.readVarInt(), MAX_LINES);
        List<String> lines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) lines.add(buf.readUtf(MAX_LENGTH));
        // Java evaluates arguments left to right, so the first boolean read becomes decoded and
        // the second becomes story, matching the write order in encode.
        return new BroadcastMessagePacket(title, lines, buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(BroadcastMessagePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> DeadAirClientPackets.onBroadcast(msg));
    }
}
