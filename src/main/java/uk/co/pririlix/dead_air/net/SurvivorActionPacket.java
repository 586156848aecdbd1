/*
 * Carries a client request to run one numbered action on a survivor entity. The client builds it
 * with an entity id and one of the action codes below, and the stream codec writes both as
 * var-ints. On the server, handle queues a task on the main thread that looks the id up in the
 * sender's level and passes the code to SurvivorEntity.handleAction. The request is dropped unless
 * the sender is a server player and the entity is a survivor less than 12 blocks away.
 */
package uk.co.pririlix.dead_air.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/** C → S: dispatch an action on a nearby survivor. */
public class SurvivorActionPacket implements CustomPacketPayload {

    public static final Type<SurvivorActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "survivor_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SurvivorActionPacket> STREAM_CODEC =
            StreamCodec.of(SurvivorActionPacket::encode, SurvivorActionPacket::decode);

    /**
     * Action codes carried in the action field; handle does not check the range, so any received
     * value is passed on to handleAction as is.
     */
    public static final int RECRUIT      = 0;
    public static final int FOLLOW       = 1;
    public static final int SETTLE       = 2;
    public static final int COLLECT      = 3;
    public static final int DISMISS      = 4;
    public static final int SEND_TO_BASE = 5;
    public static final int OPEN_EQUIPMENT = 6;
    public static final int IDLE_CHAT    = 7;
    public static final int WHO_ARE_YOU  = 8;
    public static final int CYCLE_JOB    = 9;
    public static final int DEFEND_HERE = 10;
    public static final int PATROL_ADD = 11;
    public static final int PATROL_CLEAR = 12;
    public static final int PATROL_START = 13;

    public final int entityId;
    public final int action;

    public SurvivorActionPacket(int entityId, int action) {
        this.entityId = entityId;
        this.action = action;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order must match decode: entity id first, then action.
     */
    public static void encode(RegistryFriendlyByteBuf buf, SurvivorActionPacket msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.action);
    }

    public static SurvivorActionPacket decode(RegistryFriendlyByteBuf buf) {
        return new SurvivorActionPacket(buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(SurvivorActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A context whose player is not a ServerPlayer ends the task without effect.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The id is looked up only in the sender's current level, so an entity in another
            // level is not found and fails the instanceof test below.
            Entity entity = player.level().getEntity(msg.entityId);
            // The distance test is strict: at 11.9 blocks the action runs, at 12.0 or more it is
            // dropped, as are missing or non-survivor entities.
            if (entity instanceof SurvivorEntity survivor
                    && survivor.distanceTo(player) < 12.0F) {
                survivor.handleAction(player, msg.action);
            }
        });
    }
}
