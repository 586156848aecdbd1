/*
 * Sends a party order number from client to server, where it is applied for the sending player.
 * The codec writes the single order as a var-int. On the server, handle queues a task that checks
 * the sender and the range, then calls SurvivorPartyOrders.apply.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.survivor.SurvivorParty;
import uk.co.pririlix.dead_air.survivor.SurvivorPartyOrders;

/**
 * C → S: set the party order (0–4).
 */
public class SurvivorPartyOrderPacket implements CustomPacketPayload {

    public static final Type<SurvivorPartyOrderPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "survivor_party_order"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SurvivorPartyOrderPacket> STREAM_CODEC =
            StreamCodec.of(SurvivorPartyOrderPacket::encode, SurvivorPartyOrderPacket::decode);

    public final int order;

    public SurvivorPartyOrderPacket(int order) {
        this.order = order;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One var-int is written, and decode reads exactly one back.
     */
    public static void encode(RegistryFriendlyByteBuf buf, SurvivorPartyOrderPacket msg) {
        buf.writeVarInt(msg.order);
    }

    public static SurvivorPartyOrderPacket decode(RegistryFriendlyByteBuf buf) {
        return new SurvivorPartyOrderPacket(buf.readVarInt());
    }

    public static void handle(SurvivorPartyOrderPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer sender can change party orders; any other context returns
            // without effect.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Both bounds are inclusive, so ORDER_FOLLOW and ORDER_REGROUP themselves are
            // accepted; any value outside that range returns before apply is called.
            if (msg.order < SurvivorParty.ORDER_FOLLOW || msg.order > SurvivorParty.ORDER_REGROUP) return;
            SurvivorPartyOrders.apply(player, msg.order);
        });
    }
}
