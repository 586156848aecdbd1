/*
 * Sends a frequency from client to server when the player transmits. The float is written as-is
 * and read back unchanged. On the server, handle queues a task that checks the sender and the
 * value, then passes both to Transmissions.onTransmit.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.encounter.Transmissions;

/**
 * C → S: the player transmits on {@code frequency}. Non-finite
 * frequencies are ignored server-side.
 */
public class TransmitPacket implements CustomPacketPayload {

    public static final Type<TransmitPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "transmit"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TransmitPacket> STREAM_CODEC =
            StreamCodec.of(TransmitPacket::encode, TransmitPacket::decode);

    public final float frequency;

    /** Create the data instance */
    public TransmitPacket(float frequency) {
        this.frequency = frequency;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, TransmitPacket msg) {
        // The raw four-byte float is sent, so NaN and the infinities survive decoding, which is
        // why handle filters them.
        buf.writeFloat(msg.frequency);
    }

    public static TransmitPacket decode(RegistryFriendlyByteBuf buf) {
        return new TransmitPacket(buf.readFloat());
    }

    public static void handle(TransmitPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer sender can transmit; any other context returns without effect.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // isFinite rejects NaN and both infinities; any finite value, including zero or a
            // negative number, reaches onTransmit unchanged.
            if (!Float.isFinite(msg.frequency)) return;
            Transmissions.onTransmit(sp, msg.frequency);
        });
    }
}
