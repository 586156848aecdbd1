package uk.co.pririlix.dead_air.broadcast;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import uk.co.pririlix.dead_air.Config;

/**
 * Prepares the generated pad site before an event.
 *
 * <ol>
 *   <li>Pick one flat pad Y (median of up to 32 surface samples).</li>
 *   <li>Remove trees / leaves / logs / vegetation and loose surface blocks inside the
 *       circular footprint, up to {@value #CLEAR_UP} blocks above the pad.</li>
 *   <li>Place dirt under air, replaceable or fluid spots so the pad floor is solid.</li>
 * </ol>
 */
public final class SitePadClearer {
    /**
     * Height of the cleared column above the pad, inclusive: each column is cleared from targetY
     * to targetY + 28, which is 29 blocks.
     */
    private static final int CLEAR_UP = 28;

    private SitePadClearer() {
    }

    /**
     * @return the pad Y that was kept flat (sampled from terrain).
     */
    public static int prepare(ServerLevel level, BlockPos center, int radius) {
        // Invalid input changes nothing. The result is the center Y, or 0 when center is null.
        if (level == null || center == null || radius < 1) {
            return center == null ? 0 : center.getY();
        }
        // With tree clearing off, only the soft pass runs, and the caller's Y is kept instead of a
        // sampled one.
        if (!Config.ebSiteClearTrees) {
            softClear(level, center, radius);
            return center.getY();
        }

        int r = radius;
        int targetY = medianSurfaceY(level, center, r);

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The extra 0.5 keeps the axis end cells. With r = 3, (3, 0) gives 9 <= 12.25 and
                // is kept; (3, 2) gives 13 > 12.25 and is skipped.
                if (dx * dx + dz * dz > (r + 0.5) * (r + 0.5)) {
                    continue; // outside the circular footprint
                }
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                // Columns in chunks that are not loaded are skipped, so that part of the footprint
                // is left as it is.
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                // Clear tall air column (trees reach far above surface)
                for (int y = targetY; y <= targetY + CLEAR_UP; y++) {
                    m.set(x, y, z);
                    BlockState s = level.getBlockState(m);
                    if (!s.isAir() && shouldStrip(s)) {
                        level.setBlock(m, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                // Pad floor: fill the block below pad Y with dirt
                m.set(x, targetY - 1, z);
                BlockState ground = level.getBlockState(m);
                // Fluid spots are filled too, so water or lava under the pad becomes a dirt floor.
                if (ground.isAir() || ground.canBeReplaced() || !ground.getFluidState().isEmpty()) {
                    level.setBlock(m, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                // Surface shell (player Y): remove any leftover surface clutter
                m.set(x, targetY, z);
                BlockState walk = level.getBlockState(m);
                if (!walk.isAir() && shouldStrip(walk)) {
                    level.setBlock(m, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        return targetY;
    }

    /** Light vegetation pass used when tree clearing is disabled. */
    public static void softClear(ServerLevel level, BlockPos center, int r) {
        // Unlike prepare, this covers the full square with no circle test and no loaded-chunk
        // check. It runs from center Y to center Y + 5.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = 0; y <= 5; y++) {
                    BlockPos p = center.offset(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (s.is(Blocks.CACTUS) || s.is(Blocks.DEAD_BUSH) || s.is(Blocks.SHORT_GRASS)
                            || s.is(Blocks.TALL_GRASS) || s.is(Blocks.SNOW)
                            || s.is(Blocks.FERN) || s.is(Blocks.LARGE_FERN)
                            || s.canBeReplaced()) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                BlockPos ground = center.offset(x, -1, z);
                if (level.getBlockState(ground).isAir() || level.getBlockState(ground).canBeReplaced()) {
                    level.setBlock(ground, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * The sample step is max(1, r / 2). With r = 8 the step is 4, so 5 x 5 = 25 samples. With r =
     * 3 the step is 1, and only the first 32 of 49 positions are used.
     */
    private static int medianSurfaceY(ServerLevel level, BlockPos center, int r) {
        int[] samples = new int[32];
        int n = 0;
        for (int dx = -r; dx <= r && n < samples.length; dx += Math.max(1, r / 2)) {
            for (int dz = -r; dz <= r && n < samples.length; dz += Math.max(1, r / 2)) {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                // Leaves are ignored so tree canopies do not raise the pad. The heightmap gives
                // the first Y above the surface.
                samples[n++] = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            }
        }
        if (n == 0) {
            return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ());
        }
        Arrays.sort(samples, 0, n);
        // For an even count this takes the upper middle value: with n = 4 it is index 2.
        return samples[n / 2];
    }

    /**
     * Protected blocks are rejected before any tag test, so a protected block never reaches a
     * clearing branch.
     */
    private static boolean shouldStrip(BlockState s) {
        if (s.isAir()) {
            return false;
        }
        if (s.is(Blocks.BEDROCK) || s.is(Blocks.BARRIER) || s.is(Blocks.COMMAND_BLOCK)
                || s.is(Blocks.CHAIN_COMMAND_BLOCK) || s.is(Blocks.REPEATING_COMMAND_BLOCK)) {
            return false;
        }
        // Never erase interactable/scripted blocks
        if (s.is(Blocks.CHEST) || s.is(Blocks.BARREL) || s.is(Blocks.SPAWNER)
                || s.is(Blocks.ENDER_CHEST) || s.is(Blocks.TRAPPED_CHEST)) {
            return false;
        }
        if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.is(BlockTags.REPLACEABLE)
                || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS)
                || s.canBeReplaced()) {
            return true;
        }
        // Natural ground blocks
        if (s.is(BlockTags.DIRT) || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(Blocks.MYCELIUM)
                || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW)) {
            return true;
        }
        // Common build materials → clear for flat footprint
        return s.is(Blocks.COBBLESTONE) || s.is(Blocks.MOSSY_COBBLESTONE) || s.is(Blocks.OAK_FENCE)
                || s.is(Blocks.OAK_PLANKS) || s.is(Blocks.STONE) || s.is(Blocks.ANDESITE)
                || s.is(Blocks.GRANITE) || s.is(Blocks.DIORITE)
                || s.canBeReplaced();
    }
}
