/*
 * Returns a player's answer to the EB tune prompt to the server. The client sends a site key and
 * an accepted flag. handle routes the answer to EmergencyProximity's accept or decline callback
 * for the sending player, on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.broadcast.EmergencyProximity;

/** C2S: player's answer to the EB signal-tune prompt. */
public class EbTunePromptResponsePacket implements CustomPacketPayload {

    public static final Type<EbTunePromptResponsePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "eb_tune_prompt_response"));

    public final String siteKey;
    public final boolean accepted;

    public EbTunePromptResponsePacket(String siteKey, boolean accepted) {
        // A null key is replaced with an empty string before encoding.
        this.siteKey = siteKey != null ? siteKey : "";
        this.accepted = accepted;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, EbTunePromptResponsePacket> STREAM_CODEC =
            StreamCodec.of(EbTunePromptResponsePacket::encode, EbTunePromptResponsePacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, EbTunePromptResponsePacket msg) {
        // The key is capped at 256 chars by both writeUtf here and readUtf in decode.
        buf.writeUtf(msg.siteKey, 256);
        buf.writeBoolean(msg.accepted);
    }

    public static EbTunePromptResponsePacket decode(RegistryFriendlyByteBuf buf) {
        return new EbTunePromptResponsePacket(buf.readUtf(256), buf.readBoolean());
    }

    public static void handle(EbTunePromptResponsePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The player comes from the connection context. If it is not a ServerPlayer, the
            // response is dropped and neither callback runs.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // When accepted is true, onTuneAccepted is called; when false, onTuneDeclined is
            // called. Each receives the same site key the client sent.
            if (msg.accepted) {
                EmergencyProximity
                        .onTuneAccepted(sp, msg.siteKey);
            } else {
                EmergencyProximity
                        .onTuneDeclined(sp, msg.siteKey);
            }
        });
    }
}
