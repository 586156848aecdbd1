/*
 * Sends the Emergency Broadcast hunt state to the client: an active flag, a target X/Z pair, site
 * kind and key strings, and a voiceover flag. encode and decode share one field order. handle
 * hands the whole packet to EbHuntClient.apply on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.client.EbHuntClient;

/**
 * Server → Client: syncs the Emergency Broadcast hunt state (target position,
 * site kind and key, voiceover flag), applied by {@code EbHuntClient}.
 */
public class EbHuntSyncPacket implements CustomPacketPayload {

    public static final Type<EbHuntSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "eb_hunt_sync"));

    public final boolean active;
    /**
     * Only X and Z are carried; the target has no Y on the wire.
     */
    public final int targetX, targetZ;
    public final String siteKind;
    public final String siteKey;
    public final boolean playVo;

    public EbHuntSyncPacket(boolean active, int targetX, int targetZ, String siteKind, String siteKey, boolean playVo) {
        this.active = active; this.targetX = targetX; this.targetZ = targetZ;
        // A null kind or key becomes an empty string, so encode always has a string to write.
        this.siteKind = siteKind != null ? siteKind : "";
        this.siteKey = siteKey != null ? siteKey : "";
        this.playVo = playVo;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, EbHuntSyncPacket> STREAM_CODEC =
            StreamCodec.of(EbHuntSyncPacket::encode, EbHuntSyncPacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, EbHuntSyncPacket msg) {
        buf.writeBoolean(msg.active);
        buf.writeVarInt(msg.targetX);
        buf.writeVarInt(msg.targetZ);
        // Kind is capped at 32 chars and key at 256, and decode uses the same caps. A longer value
        // makes writeUtf throw rather than truncate.
        buf.writeUtf(msg.siteKind, 32);
        buf.writeUtf(msg.siteKey, 256);
        buf.writeBoolean(msg.playVo);
    }

    public static EbHuntSyncPacket decode(RegistryFriendlyByteBuf buf) {
        // Reads fields in encode's order: active, X, Z, kind, key, then the voiceover flag.
        return new EbHuntSyncPacket(
                buf.readBoolean(),
                buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(32), buf.readUtf(256), buf.readBoolean());
    }

    public static void handle(EbHuntSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> EbHuntClient.apply(msg));
    }
}
