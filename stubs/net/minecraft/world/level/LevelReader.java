// Stand-in for Minecraft's LevelReader: block reads plus heights, chunks and build limits.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos);

    boolean hasChunk(int chunkX, int chunkZ);

    boolean isEmptyBlock(BlockPos pos);

    int getMinBuildHeight();

    int getMaxBuildHeight();

    boolean isClientSide();

    RegistryAccess registryAccess();
}
