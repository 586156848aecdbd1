package uk.co.pririlix.dead_air.tower;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Finds the radio panels of the Radio Towers mod ({@code radiotowers}), where player bases sit. */
public final class ApocalypseTowerDetector {
    private static final String RADIO_TOWERS_NAMESPACE = "radiotowers";

    private ApocalypseTowerDetector() {}

    /** True when the block at {@code pos} is a Radio Towers panel. */
    public static boolean isRadioPanel(ServerLevel level, BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return RADIO_TOWERS_NAMESPACE.equals(id.getNamespace()) && id.getPath().contains("panel");
    }

    /** The nearest radio panel in the cube of {@code radius} around {@code center}, or null. Skips unloaded chunks. */
    @Nullable
    public static BlockPos findNearestRadioPanel(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                if (!level.hasChunk(x >> 4, z >> 4)) continue;
                for (int dy = -radius; dy <= radius; dy++) {
                    cursor.set(x, center.getY() + dy, z);
                    if (!isRadioPanel(level, cursor)) continue;
                    double dist = cursor.distSqr(center);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = cursor.immutable();
                    }
                }
            }
        }
        return best;
    }
}
