// Stand-in for FTB Chunks' ClaimedChunkManager: every claimed chunk and each player's team data.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;

public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> chunks = new LinkedHashMap<>();
    private final Map<UUID, ChunkTeamData> teams = new LinkedHashMap<>();

    @Nullable
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }

    public ChunkTeamData getOrCreateData(ServerPlayer player) {
        return teams.computeIfAbsent(player.getUUID(), id -> new ChunkTeamData(this, id));
    }

    public List<ClaimedChunk> getAllClaimedChunks() {
        return new ArrayList<>(chunks.values());
    }

    void put(ClaimedChunk chunk) {
        chunks.put(chunk.getPos(), chunk);
    }
}
