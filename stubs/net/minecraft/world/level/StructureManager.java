// Stand-in for Minecraft's StructureManager: structure lookups for a level; the flat world has no structures.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }
}
