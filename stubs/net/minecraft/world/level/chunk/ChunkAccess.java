// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level (a view onto the level's block store).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final Level level;
    protected final int chunkX;
    protected final int chunkZ;

    protected ChunkAccess(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }
}
