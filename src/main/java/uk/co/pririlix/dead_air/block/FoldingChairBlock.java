/*
 * Defines a sittable chair on top of EbDecorBlock, keeping its facing and placement but replacing
 * the rotated shapes with a hand-made table. The seat box is the same in every facing and only the
 * backrest moves, always to the side opposite FACING. Right-clicking on the server hands the
 * player to SeatEntity.trySit, and replacing the chair with a different block calls
 * SeatEntity.ejectAt for that position.
 */
package uk.co.pririlix.dead_air.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import uk.co.pririlix.dead_air.entity.SeatEntity;

/**
 * An (unfolded) folding camping chair. The collision box rotates with the
 * block's facing.
 *
 * Sit on it with right-click via a {@link SeatEntity}.
 */
public class FoldingChairBlock extends EbDecorBlock {
    /** Index: 0=north, 1=east, 2=south, 3=west. */
    private static final VoxelShape[] SHAPES = new VoxelShape[4];

    static {
        // Shared seat box plus a backrest placed per facing.
        var seat = Block.box(1.7, 0.0, 3.8, 14.3, 8.2, 13.2);
        // The NORTH backrest sits at z 10.9..12.1 on the south side. EAST puts it at x 3.9..5.1 on
        // the west side, and the others follow the same pattern.
        SHAPES[0] = Shapes.or(seat, Block.box(2.9, 8.2, 10.9, 13.1, 16.0, 12.1));
        SHAPES[1] = Shapes.or(seat, Block.box(3.9, 8.2, 2.9, 5.1, 16.0, 13.1));
        SHAPES[2] = Shapes.or(seat, Block.box(2.9, 8.2, 3.9, 13.1, 16.0, 5.1));
        SHAPES[3] = Shapes.or(seat, Block.box(10.9, 8.2, 2.9, 12.1, 16.0, 13.1));
    }

    public FoldingChairBlock(BlockBehaviour.Properties properties) {
        // The parent builds rotated shapes from SHAPES[0], but getShape below returns this class's
        // table instead.
        super(properties, SHAPES[0]);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        if (facing == Direction.EAST) {
            return SHAPES[1];
        }
        if (facing == Direction.SOUTH) {
            return SHAPES[2];
        }
        if (facing == Direction.WEST) {
            return SHAPES[3];
        }
        return SHAPES[0];
    }

    /** Right-click a chair to sit on it; sneaking passes. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Sneaking returns PASS, so the click falls through to other handling.
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // The client reports success without acting, and seating happens only on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // CONSUME when trySit reports the player was seated, otherwise PASS.
        return SeatEntity.trySit(level, pos, state, player)
                ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** Eject any sitter when the chair is broken. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block ejects the sitter. A state change within this block,
        // such as a new facing, keeps them seated.
        if (!state.is(newState.getBlock())) {
            SeatEntity.ejectAt(level, pos);
        }
        // The parent's removal handling runs in every case.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
