/*
 * Prompts the client about an EB signal at one site. The packet carries a site key and kind, and
 * handle passes both to DeadAirClientPackets.onEbSignalPrompt on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.client.DeadAirClientPackets;

/** S2C: prompts the client about an EB signal for the given site. */
public class EbSignalPromptPacket implements CustomPacketPayload {

    public static final Type<EbSignalPromptPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "eb_signal_prompt"));

    public final String siteKey;
    public final String siteKind;

    /**
     * Parameters are key then kind, the reverse of EbHuntSyncPacket's kind-then-key order. Null
     * values become empty strings.
     */
    public EbSignalPromptPacket(String siteKey, String siteKind) {
        this.siteKey = siteKey != null ? siteKey : "";
        this.siteKind = siteKind != null ? siteKind : "";
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, EbSignalPromptPacket> STREAM_CODEC =
            StreamCodec.of(EbSignalPromptPacket::encode, EbSignalPromptPacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, EbSignalPromptPacket msg) {
        // Key (up to 256 chars) is written before kind (up to 32), and decode reads them back in
        // that order with the same caps.
        buf.writeUtf(msg.siteKey, 256);
        buf.writeUtf(msg.siteKind, 32);
    }

    public static EbSignalPromptPacket decode(RegistryFriendlyByteBuf buf) {
        return new EbSignalPromptPacket(buf.readUtf(256), buf.readUtf(32));
    }

    public static void handle(EbSignalPromptPacket msg, IPayloadContext ctx) {
        // The client callback is queued onto the main thread rather than run directly from the
        // handler.
        ctx.enqueueWork(() ->
                DeadAirClientPackets
                        .onEbSignalPrompt(msg.siteKey, msg.siteKind));
    }
}
