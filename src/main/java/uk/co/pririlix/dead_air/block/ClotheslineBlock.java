/*
 * Defines a horizontal-facing block whose shapes reach one cell past the base on both sides,
 * across the facing axis, forming a three-cell-wide line. Outline and collision shapes for the
 * four facings are built once in the static initialiser from NORTH-oriented pixel boxes via
 * rotBox, and idx maps a state's facing to its array slot. Placement requires both side cells to
 * be replaceable, then setPlacedBy clears them to air. getShape returns the full span while
 * getCollisionShape returns only the two end posts, so the middle of the line can be outlined but
 * has nothing to collide with.
 */
package uk.co.pririlix.dead_air.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A clothesline spanning three cells: the base block plus one cell on each side,
 * perpendicular to {@link #FACING}. The outline covers the whole span; collision
 * is limited to the two end posts.
 */
public class ClotheslineBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<ClotheslineBlock> CODEC = simpleCodec(ClotheslineBlock::new);

    /**
     * Indexed by idx: 0 north, 1 east, 2 south, 3 west. Both arrays are filled in the static block
     * before any instance exists.
     */
    private static final VoxelShape[] OUTLINE = new VoxelShape[4];
    private static final VoxelShape[] COLLISION = new VoxelShape[4];

    static {
        // Per facing: the outline spans all three cells, collision is only the two posts.
        Direction[] dirs = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (int i = 0; i < 4; i++) {
            Direction d = dirs[i];
            // In NORTH pixels the box runs x -16 to 32, from the west neighbour's far edge to the
            // east neighbour's far edge, 28 pixels tall and 4 thick (z 6 to 10).
            OUTLINE[i] = rotBox(d, -16, 0, 6, 32, 28, 10);
            // Each post is 4 pixels wide and set half a pixel in from the outer end of a side
            // cell: -15.5 to -11.5 in the west cell, 27.5 to 31.5 in the east cell.
            VoxelShape posts = Shapes.or(rotBox(d, -15.5, 0, 6, -11.5, 28, 10),
                    rotBox(d, 27.5, 0, 6, 31.5, 28, 10));
            COLLISION[i] = posts;
        }
    }

    /** Build a box rotated about the block centre for the given facing axis.
     *  Coordinates are authored in pixels for the facing=NORTH orientation. */
    private static VoxelShape rotBox(Direction f, double x0, double y0, double z0, double x1, double y1, double z1) {
        // Each branch maps both corners, and min/max then re-sorts them because rotation can swap
        // which corner is lower. For EAST, x -16..32 becomes z -16..32, and z 6..10 becomes x
        // 10..6, sorted to 6..10.
        double nx0, nz0, nx1, nz1;
        if (f == Direction.EAST) { nx0 = 16 - z0; nz0 = x0; nx1 = 16 - z1; nz1 = x1; }
        else if (f == Direction.SOUTH) { nx0 = 16 - x0; nz0 = 16 - z0; nx1 = 16 - x1; nz1 = 16 - z1; }
        else if (f == Direction.WEST) { nx0 = z0; nz0 = 16 - x0; nx1 = z1; nz1 = 16 - x1; }
        else { nx0 = x0; nz0 = z0; nx1 = x1; nz1 = z1; }
        // Dividing by 16 turns pixels into block units, so the span -16..32 becomes -1..2.
        return Shapes.box(Math.min(nx0, nx1) / 16, y0 / 16, Math.min(nz0, nz1) / 16,
                Math.max(nx0, nx1) / 16, y1 / 16, Math.max(nz0, nz1) / 16);
    }

    /**
     * Any non-horizontal value falls to 0, but FACING only holds horizontal directions.
     */
    private static int idx(Direction d) {
        return d == Direction.EAST ? 1 : d == Direction.SOUTH ? 2 : d == Direction.WEST ? 3 : 0;
    }

    public ClotheslineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Faces the player; placement fails unless both side cells are replaceable. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the player. Looking south gives FACING NORTH, whose side
        // cells are west (counter-clockwise) and east (clockwise), which matches the x-span of the
        // NORTH shape.
        Direction f = context.getHorizontalDirection().getOpposite();
        BlockPos base = context.getClickedPos();
        BlockPos behind = base.relative(f.getCounterClockWise());
        BlockPos ahead = base.relative(f.getClockWise());
        // Returning null cancels placement, so at placement time neither side cell holds a
        // non-replaceable block under the outline.
        if (!context.getLevel().getBlockState(behind).canBeReplaced()) return null;
        if (!context.getLevel().getBlockState(ahead).canBeReplaced()) return null;
        return this.defaultBlockState().setValue(FACING, f);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        Direction f = state.getValue(FACING);
        BlockPos behind = pos.relative(f.getCounterClockWise());
        BlockPos ahead = pos.relative(f.getClockWise());
        // Clear replaceable contents (grass, snow, ...) from the two side cells.
        if (level.getBlockState(behind).canBeReplaced()) level.setBlock(behind, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockState(ahead).canBeReplaced()) level.setBlock(ahead, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and selection use the full three-cell span.
        return OUTLINE[idx(state.getValue(FACING))];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                        CollisionContext context) {
        // Only the two posts block movement, so entities can pass through the middle of the span.
        return COLLISION[idx(state.getValue(FACING))];
    }
}
