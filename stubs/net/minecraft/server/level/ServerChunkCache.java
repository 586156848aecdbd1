// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source (generator + random state; all chunks loaded).
package net.minecraft.server.level;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    /**
     * Every level gets its own fresh single-biome generator built here, unlike Minecraft, where
     * the generator comes from the level's dimension settings.
     */
    private final ChunkGenerator generator = new ChunkGenerator(new BiomeSource(Holder.direct(new Biome())));
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }
}
