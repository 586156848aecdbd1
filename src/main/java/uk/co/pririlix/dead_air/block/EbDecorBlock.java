/*
 * Provides a horizontal-facing decorative block whose shape is given once for NORTH and rotated
 * about the vertical axis into the other three facings at construction. The constructor fills a
 * per-instance array in the order facingIndex uses, so getShape is a plain lookup by the state's
 * FACING. Placement sets FACING opposite to the player's horizontal look direction.
 */
package uk.co.pririlix.dead_air.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A horizontal block with a hitbox given as the shape for the NORTH face,
 * rotated to the other three directions.
 */
public class EbDecorBlock extends HorizontalDirectionalBlock {
    /**
     * Instances decoded through the codec get a full-cube north shape, since the codec carries
     * only properties.
     */
    public static final MapCodec<EbDecorBlock> CODEC = simpleCodec(p -> new EbDecorBlock(p, Block.box(0, 0, 0, 16, 16, 16)));

    /**
     * Slots 0 to 3 hold north, east, south and west, matching facingIndex, and are filled once in
     * the constructor.
     */
    private final VoxelShape[] shapes = new VoxelShape[4];

    public EbDecorBlock(BlockBehaviour.Properties properties, VoxelShape northShape) {
        super(properties);
        shapes[0] = northShape;
        shapes[1] = rotateY(northShape, Direction.EAST);
        shapes[2] = rotateY(northShape, Direction.SOUTH);
        shapes[3] = rotateY(northShape, Direction.WEST);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /** A single-box helper in pixel (0-16) coordinates. */
    public static EbDecorBlock box(BlockBehaviour.Properties properties, double x0, double y0, double z0, double x1, double y1, double z1) {
        return new EbDecorBlock(properties, Block.box(x0, y0, z0, x1, y1, z1));
    }

    /** Rotate a north-facing shape so it fits the direction the block faces. */
    static VoxelShape rotateY(VoxelShape shape, Direction facing) {
        // NORTH is the authored orientation, so its shape is returned unchanged.
        if (facing == Direction.NORTH) return shape;
        VoxelShape out = Shapes.empty();
        // Each box is rotated on its own in block units (0 to 1) and OR-joined into the result. An
        // empty input yields an empty shape.
        for (AABB b : shape.toAabbs()) {
            double x0 = b.minX, y0 = b.minY, z0 = b.minZ, x1 = b.maxX, y1 = b.maxY, z1 = b.maxZ;
            double nx0, nz0, nx1, nz1;
            if (facing == Direction.EAST) {
                // EAST is a quarter turn clockwise: a box at z 0..0.25 against the north edge
                // becomes x 0.75..1 against the east edge, and old x becomes new z.
                nx0 = 1 - z1; nz0 = x0; nx1 = 1 - z0; nz1 = x1;
            } else if (facing == Direction.SOUTH) {
                // SOUTH mirrors both x and z, a half turn.
                nx0 = 1 - x1; nz0 = 1 - z1; nx1 = 1 - x0; nz1 = 1 - z0;
            } else {
                // WEST is the reverse quarter turn: z 0..0.25 becomes x 0..0.25, and x maps to 1 -
                // x for the new z.
                nx0 = z0; nz0 = 1 - x1; nx1 = z1; nz1 = 1 - x0;
            }
            // Joins are left unoptimized per box, and the single optimize at the end merges the
            // result.
            out = Shapes.joinUnoptimized(out,
                    Shapes.box(Math.min(nx0, nx1), y0, Math.min(nz0, nz1),
                            Math.max(nx0, nx1), y1, Math.max(nz0, nz1)),
                    BooleanOp.OR);
        }
        return out.optimize();
    }

    private static int facingIndex(Direction facing) {
        if (facing == Direction.EAST) return 1;
        if (facing == Direction.SOUTH) return 2;
        if (facing == Direction.WEST) return 3;
        return 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Looking east, for example, gives FACING WEST.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                               CollisionContext context) {
        return shapes[facingIndex(state.getValue(FACING))];
    }
}
