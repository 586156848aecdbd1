package uk.co.pririlix.dead_air.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A camp tent opening towards {@link #FACING}; it also takes the cell behind it. Players
 * and survivors sleep in it; a player wakes in the cell in front of the opening.
 */
public class SurvivorTentBlock extends HorizontalDirectionalBlock {
    /**
     * simpleCodec builds the block from its Properties alone; FACING is block state, not codec
     * data.
     */
    public static final MapCodec<SurvivorTentBlock> CODEC = simpleCodec(SurvivorTentBlock::new);

    public SurvivorTentBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH holds only until getStateForPlacement sets the real direction.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Opens towards the player; placement fails unless the cell behind is replaceable. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the player's facing, so the opening faces the player. Example: a player
        // looking north gives FACING south, and the rear cell is the one north of the clicked
        // cell, away from the player.
        Direction f = context.getHorizontalDirection().getOpposite();
        BlockPos rear = context.getClickedPos().relative(f.getOpposite());
        // Returning null cancels the placement.
        if (!context.getLevel().getBlockState(rear).canBeReplaced()) return null;
        return this.defaultBlockState().setValue(FACING, f);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        // Clear replaceable contents (grass, snow, ...) from the rear cell.
        BlockPos rear = pos.relative(state.getValue(FACING).getOpposite());
        // UPDATE_CLIENTS sends the change to clients without neighbour updates. The rear cell is
        // cleared only if it is still replaceable.
        if (level.getBlockState(rear).canBeReplaced()) level.setBlock(rear, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /** At night: sleep in the tent, waking in the cell in front of it. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS lets the interaction fall through to other handling during the day.
        if (!level.isNight()) {
            return InteractionResult.PASS;
        }
        // The client only reports success; marking and sleeping happen on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // The wake cell is recorded by player UUID before sleep starts. It is the cell on the
        // FACING side, in front of the opening.
        TentSleepTracker.mark(player.getUUID(), pos.relative(state.getValue(FACING)));
        player.startSleeping(pos);
        return InteractionResult.CONSUME;
    }

    /** NeoForge's sleeping-place check: sleepers stay asleep in a tent as in a bed. */
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable LivingEntity sleeper) {
        // This is true for every state and sleeper, including a null sleeper.
        return true;
    }

    /** A tent has no occupied state to set. */
    @Override
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
    }
}
