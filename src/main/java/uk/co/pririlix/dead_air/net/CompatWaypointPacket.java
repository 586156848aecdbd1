/*
 * Asks the client to create a map waypoint. The server builds the packet with a position,
 * dimension, label, temporary flag and id. encode writes these in a fixed order and decode reads
 * them back in that same order. handle forwards every field to
 * MapWaypointCompat.clientCreateWaypoint on the main thread.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.compat.MapWaypointCompat;

/**
 * Server → Client: asks the client to create a map waypoint for a Dead Air
 * location. The map-mod integration lives in {@code compat.MapWaypointCompat}.
 */
public class CompatWaypointPacket implements CustomPacketPayload {

    public static final Type<CompatWaypointPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "compat_waypoint"));

    public final int x, y, z;
    public final String dimension;
    public final String name;
    public final boolean temporary;
    public final String id;

    public CompatWaypointPacket(int x, int y, int z, String dimension, String name, boolean temporary, String id) {
        this.x = x; this.y = y; this.z = z;
        // A null dimension or name falls back to a default here, so encode always has a string to
        // write for these two fields.
        this.dimension = dimension != null ? dimension : "minecraft:overworld";
        this.name = name != null ? name : "Dead Air Signal";
        this.temporary = temporary;
        this.id = id;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final StreamCodec<RegistryFriendlyByteBuf, CompatWaypointPacket> STREAM_CODEC =
            StreamCodec.of(CompatWaypointPacket::encode, CompatWaypointPacket::decode);

    public static void encode(RegistryFriendlyByteBuf buf, CompatWaypointPacket msg) {
        // Coordinates are VarInts, so a small positive value such as 64 takes one byte while any
        // negative value, e.g. x = -100, takes five.
        buf.writeVarInt(msg.x);
        buf.writeVarInt(msg.y);
        buf.writeVarInt(msg.z);
        // The string limits here (256, 128, 128) must equal those in decode. writeUtf rejects a
        // longer string rather than truncating it.
        buf.writeUtf(msg.dimension, 256);
        buf.writeUtf(msg.name, 128);
        buf.writeBoolean(msg.temporary);
        buf.writeUtf(msg.id, 128);
    }

    public static CompatWaypointPacket decode(RegistryFriendlyByteBuf buf) {
        // Values are read left to right in the constructor's parameter order, which is also the
        // write order in encode.
        return new CompatWaypointPacket(
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(256), buf.readUtf(128), buf.readBoolean(), buf.readUtf(128));
    }

    public static void handle(CompatWaypointPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> MapWaypointCompat.clientCreateWaypoint(
                msg.x, msg.y, msg.z, msg.dimension, msg.name, msg.temporary, msg.id));
    }
}
