/*
 * Copies six gameplay settings from the server's Config to a connected client. fromConfig
 * snapshots the static Config fields. encode writes three VarInts and then three booleans, and
 * decode reads them in the same order. handle applies them on the client thread through
 * Config.applyServerValues. The constructor, encode, decode, fromConfig and applyServerValues all
 * share one parameter order, so adding a setting means updating every one of them together.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.Config;

/**
 * Server → Client packet that syncs the server's gameplay config to connecting
 * clients, so multiplayer clients use the server's config values (broadcast
 * ranges, music station ranges, etc.) rather than their own local config.
 */
public class ConfigSyncPacket implements CustomPacketPayload {

    public static final Type<ConfigSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "config_sync"));

    /**
     * These fields are private and are read only by encode and handle; the packet exposes no
     * getters.
     */
    private final int emergencyBroadcastRange;
    private final int musicStationRange;
    private final int minTowerSpacing;
    private final boolean enableLineOfSight;
    private final boolean enableWeatherEffects;
    private final boolean musicPlaysWithoutTower;

    public ConfigSyncPacket(int broadcastRange, int stationRange, int towerSpacing,
                            boolean los, boolean weather, boolean musicNoTower) {
        this.emergencyBroadcastRange = broadcastRange;
        this.musicStationRange = stationRange;
        this.minTowerSpacing = towerSpacing;
        this.enableLineOfSight = los;
        this.enableWeatherEffects = weather;
        this.musicPlaysWithoutTower = musicNoTower;
    }

    /**
     * Reads the current static Config values on the sending side. The packet holds its own
     * primitive copies, so a later Config change does not alter a packet that has already been
     * built.
     */
    public static ConfigSyncPacket fromConfig() {
        return new ConfigSyncPacket(
                Config.emergencyBroadcastRange,
                Config.musicStationRange,
                Config.minTowerSpacing,
                Config.enableLineOfSight,
                Config.enableWeatherEffects,
                Config.musicPlaysWithoutTower
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncPacket> STREAM_CODEC =
            StreamCodec.of(ConfigSyncPacket::encode, ConfigSyncPacket::decode);

    /**
     * Sends three VarInts and then three booleans, so the payload size varies with the values;
     * e.g. a range of 300 needs two VarInt bytes while 100 needs one.
     */
    public static void encode(RegistryFriendlyByteBuf buf, ConfigSyncPacket msg) {
        buf.writeVarInt(msg.emergencyBroadcastRange);
        buf.writeVarInt(msg.musicStationRange);
        buf.writeVarInt(msg.minTowerSpacing);
        buf.writeBoolean(msg.enableLineOfSight);
        buf.writeBoolean(msg.enableWeatherEffects);
        buf.writeBoolean(msg.musicPlaysWithoutTower);
    }

    public static ConfigSyncPacket decode(RegistryFriendlyByteBuf buf) {
        return new ConfigSyncPacket(
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public static void handle(ConfigSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Apply server config values on the client thread. Skip on integrated servers —
            // the server and client share the same JVM, so the values are already correct.
            Minecraft mc = Minecraft.getInstance();
            // Returning here leaves the client's Config untouched. With no client instance there
            // is nothing to update, so the values are dropped.
            if (mc == null || mc.hasSingleplayerServer()) return;
            // Passes the six values in the same order fromConfig read them, so each one lands in
            // the setting it came from.
            Config.applyServerValues(
                    msg.emergencyBroadcastRange,
                    msg.musicStationRange,
                    msg.minTowerSpacing,
                    msg.enableLineOfSight,
                    msg.enableWeatherEffects,
                    msg.musicPlaysWithoutTower
            );
        });
    }
}
