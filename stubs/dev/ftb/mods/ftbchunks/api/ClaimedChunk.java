// Stand-in for FTB Chunks' ClaimedChunk: a chunk claimed by a team, possibly force-loaded.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public class ClaimedChunk {
    private final ChunkTeamData teamData;
    private final ChunkDimPos pos;
    private boolean forceLoaded;

    ClaimedChunk(ChunkTeamData teamData, ChunkDimPos pos) {
        this.teamData = teamData;
        this.pos = pos;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }

    public ChunkDimPos getPos() {
        return pos;
    }

    public boolean isForceLoaded() {
        return forceLoaded;
    }

    void setForceLoaded(boolean forceLoaded) {
        this.forceLoaded = forceLoaded;
    }
}
