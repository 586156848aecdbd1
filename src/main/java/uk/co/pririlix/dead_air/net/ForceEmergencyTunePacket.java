/*
 * Tells the client to switch its radio into one of three modes, sent as a single int. handle
 * passes that int to DeadAirClientPackets.onForceTune on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.client.DeadAirClientPackets;

/**
 * Server → Client: forces a radio mode on the client, one of
 * {@link #TUNE_EMERGENCY}, {@link #JAM_ON} or {@link #JAM_OFF}.
 */
public class ForceEmergencyTunePacket implements CustomPacketPayload {

    public static final Type<ForceEmergencyTunePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "force_emergency_tune"));

    /**
     * These codes are the values sent on the wire, so both sides must agree on them. Renumbering
     * one changes which mode a given packet selects.
     */
    public static final int TUNE_EMERGENCY = 0;
    public static final int JAM_ON = 1;
    public static final int JAM_OFF = 2;

    public final int mode;

    public ForceEmergencyTunePacket(int mode) { this.mode = mode; }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, ForceEmergencyTunePacket> STREAM_CODEC =
            StreamCodec.of(ForceEmergencyTunePacket::encode, ForceEmergencyTunePacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, ForceEmergencyTunePacket msg) {
        // The mode is sent as a single VarInt, which takes one byte for codes 0 to 2.
        buf.writeVarInt(msg.mode);
    }

    public static ForceEmergencyTunePacket decode(RegistryFriendlyByteBuf buf) {
        // decode keeps whatever int arrives, and nothing here limits it to the three codes. How
        // each value is handled is left to onForceTune.
        return new ForceEmergencyTunePacket(buf.readVarInt());
    }

    public static void handle(ForceEmergencyTunePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> DeadAirClientPackets.onForceTune(msg.mode));
    }
}
