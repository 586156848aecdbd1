/*
 * Defines the broken relay, a horizontally facing block whose state adds an ACTIVE flag. Using it
 * with an empty hand only reports success on the client. On the server, a player's use runs the
 * relay investigation first and then clears that player's pending relay site near the position,
 * and the call reports CONSUME.
 */
package uk.co.pririlix.dead_air.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import uk.co.pririlix.dead_air.broadcast.PendingSites;
import uk.co.pririlix.dead_air.broadcast.RelayInvestigation;

/**
 * A dead world relay placed by relay sites. Using it investigates it: the player takes
 * its log and it goes inactive.
 */
public class BrokenRelayBlock extends HorizontalDirectionalBlock {
    /**
     * Returned by codec(); simpleCodec rebuilds the block from its Properties through the
     * constructor below.
     */
    public static final MapCodec<BrokenRelayBlock> CODEC = simpleCodec(BrokenRelayBlock::new);
    /** Still bleeding static; false once investigated. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public BrokenRelayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh relay faces north and is active until investigated.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, true));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or the setValue calls in the constructor would fail
        // because the state definition would not know them.
        builder.add(FACING, ACTIVE);
    }

    /** Investigate the relay and drop its pending site. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only predicts success; the investigation and site clearing run on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The investigation gets the state as it was when the player clicked, before anything
            // else touches the relay or its pending site.
            RelayInvestigation.investigate(serverPlayer, pos, state);
            PendingSites.clearRelayNear(serverPlayer.server, serverPlayer.getUUID(), pos);
        }
        return InteractionResult.CONSUME;
    }
}
