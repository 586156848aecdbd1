/*
 * Registers the mod's network payloads with NeoForge and gives two thin send helpers. register
 * binds each payload type to its stream codec and handler under one protocol version, and it has
 * to run before anything is sent. The nine playToClient entries are decoded and handled on the
 * client. The five playToServer entries are handled on the server. sendTo pushes a payload to one
 * server player, and sendToServer sends one from the client to the server.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers Dead Air's payloads and sends them. Loaded on both sides: names no client classes. */
public final class DeadAirNet {
    private DeadAirNet() {}

    /** Mod bus: the play-phase payloads, server to client then client to server. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string is the channel's protocol version, which NeoForge checks against the other
        // side when a player connects, so a change to any payload's wire format calls for a new
        // value here.
        PayloadRegistrar registrar = event.registrar("1");
        // Each entry ties a payload's TYPE id to the codec that writes and reads it, and to the
        // handler that runs on the receiving side.
        registrar.playToClient(BroadcastMessagePacket.TYPE, BroadcastMessagePacket.STREAM_CODEC, BroadcastMessagePacket::handle);
        registrar.playToClient(CompatWaypointPacket.TYPE, CompatWaypointPacket.STREAM_CODEC, CompatWaypointPacket::handle);
        registrar.playToClient(ConfigSyncPacket.TYPE, ConfigSyncPacket.STREAM_CODEC, ConfigSyncPacket::handle);
        registrar.playToClient(EbHuntSyncPacket.TYPE, EbHuntSyncPacket.STREAM_CODEC, EbHuntSyncPacket::handle);
        registrar.playToClient(EbSignalPromptPacket.TYPE, EbSignalPromptPacket.STREAM_CODEC, EbSignalPromptPacket::handle);
        registrar.playToClient(EncounterStatePacket.TYPE, EncounterStatePacket.STREAM_CODEC, EncounterStatePacket::handle);
        registrar.playToClient(ForceEmergencyTunePacket.TYPE, ForceEmergencyTunePacket.STREAM_CODEC, ForceEmergencyTunePacket::handle);
        registrar.playToClient(SurvivorPartySyncPacket.TYPE, SurvivorPartySyncPacket.STREAM_CODEC, SurvivorPartySyncPacket::handle);
        registrar.playToClient(SurvivorScreenPacket.TYPE, SurvivorScreenPacket.STREAM_CODEC, SurvivorScreenPacket::handle);
        // From here the direction flips: these payloads come from clients and are handled on the
        // server, so their handlers receive whatever any connected client sends.
        registrar.playToServer(EbTunePromptResponsePacket.TYPE, EbTunePromptResponsePacket.STREAM_CODEC, EbTunePromptResponsePacket::handle);
        registrar.playToServer(ExpansionPacksAnnouncePacket.TYPE, ExpansionPacksAnnouncePacket.STREAM_CODEC, ExpansionPacksAnnouncePacket::handle);
        registrar.playToServer(SurvivorActionPacket.TYPE, SurvivorActionPacket.STREAM_CODEC, SurvivorActionPacket::handle);
        registrar.playToServer(SurvivorPartyOrderPacket.TYPE, SurvivorPartyOrderPacket.STREAM_CODEC, SurvivorPartyOrderPacket::handle);
        registrar.playToServer(TransmitPacket.TYPE, TransmitPacket.STREAM_CODEC, TransmitPacket::handle);
    }

    public static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        // Goes over this one player's connection only; no other player receives it.
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Client only: sends to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
