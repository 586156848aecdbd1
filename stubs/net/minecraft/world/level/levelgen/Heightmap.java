// Stand-in for Minecraft's Heightmap: the height rules ("first block above the highest X") a level answers.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        /**
         * Minecraft tests blocksMotion here, which is isSolid minus cobweb and bamboo sapling.
         */
        OCEAN_FLOOR_WG(s -> !s.isAir() && s.isSolid()),
        OCEAN_FLOOR(s -> !s.isAir() && s.isSolid()),
        MOTION_BLOCKING(s -> !s.isAir() && (s.isSolid() || !s.getFluidState().isEmpty())),
        MOTION_BLOCKING_NO_LEAVES(s -> !s.isAir() && (s.isSolid() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public Predicate<BlockState> isOpaque() {
            return counts;
        }
    }
}
