// Stand-in for FTB Chunks' ChunkTeamData: one player's team; claims chunks and force-loads its own claims.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;

public class ChunkTeamData {
    private final ClaimedChunkManager manager;
    private final UUID teamId;

    ChunkTeamData(ClaimedChunkManager manager, UUID teamId) {
        this.manager = manager;
        this.teamId = teamId;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        // Claiming here skips FTB Chunks' claim limits and permission checks, so only an existing
        // claim can block it.
        if (manager.getChunk(pos) != null) {
            return ClaimResult.ALREADY_CLAIMED;
        }
        if (!checkOnly) {
            manager.put(new ClaimedChunk(this, pos));
        }
        return ClaimResult.SUCCESS;
    }

    // Force-loads one of this team's claimed chunks in its level.
    public ClaimResult forceLoad(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        ClaimedChunk chunk = manager.getChunk(pos);
        if (chunk == null) {
            return ClaimResult.NOT_CLAIMED;
        }
        if (chunk.getTeamData() != this) {
            return ClaimResult.NOT_OWNER;
        }
        if (!checkOnly) {
            chunk.setForceLoaded(true);
            ServerLevel level = source.getServer().getLevel(pos.dimension());
            if (level != null) {
                level.setChunkForced(pos.x(), pos.z(), true);
            }
        }
        return ClaimResult.SUCCESS;
    }
}
