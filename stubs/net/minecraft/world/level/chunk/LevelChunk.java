// Stand-in for Minecraft's LevelChunk: a loaded chunk view listing the block entities inside it.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int chunkX, int chunkZ) {
        super(level, chunkX, chunkZ);
    }

    public Level getLevel() {
        return level;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return level.blockEntitiesInChunk(chunkX, chunkZ);
    }
}
