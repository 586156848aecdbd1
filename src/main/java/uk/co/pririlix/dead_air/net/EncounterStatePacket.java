/*
 * Sends the encounter state to the client as an active flag and two tick counts. handle forwards
 * the decoded packet to DeadAirClientPackets.onEncounterState on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.client.DeadAirClientPackets;

/**
 * S2C: 'Silence before the scream' state.
 *
 * Carries whether the encounter is active, how long the silence lasts
 * ({@code silenceTicks}) and how long the scream flash lasts
 * ({@code screamFlashTicks}).
 */
public class EncounterStatePacket implements CustomPacketPayload {

    public static final Type<EncounterStatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "encounter_state"));

    public final boolean active;
    /**
     * These values are counts of ticks; e.g. 100 ticks is five seconds at Minecraft's normal 20
     * ticks per second.
     */
    public final int silenceTicks;
    public final int screamFlashTicks;

    public EncounterStatePacket(boolean active, int silenceTicks, int screamFlashTicks) {
        this.active = active;
        this.silenceTicks = silenceTicks;
        this.screamFlashTicks = screamFlashTicks;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, EncounterStatePacket> STREAM_CODEC =
            StreamCodec.of(EncounterStatePacket::encode, EncounterStatePacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, EncounterStatePacket msg) {
        // The wire order is active, silenceTicks, screamFlashTicks, and decode's constructor call
        // reads them in that order. Both counts are VarInts, so 100 takes one byte while any
        // negative count takes five.
        buf.writeBoolean(msg.active);
        buf.writeVarInt(msg.silenceTicks);
        buf.writeVarInt(msg.screamFlashTicks);
    }

    public static EncounterStatePacket decode(RegistryFriendlyByteBuf buf) {
        return new EncounterStatePacket(buf.readBoolean(), buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(EncounterStatePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> DeadAirClientPackets.onEncounterState(msg));
    }
}
