// Stand-in for Minecraft's StructureTemplate: a block layout placed into a level with a rotation.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final Vec3i size;
    private final Map<BlockPos, BlockState> blocks; // relative position -> state

    public StructureTemplate(Vec3i size, Map<BlockPos, BlockState> blocks) {
        this.size = size;
        this.blocks = new LinkedHashMap<>(blocks);
    }

    public Vec3i getSize() {
        return size;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = pos.offset(rotate(0, 0, 0, settings.getRotation()));
        // Mirror and pivot are ignored here; Minecraft applies both.
        BlockPos b = pos.offset(rotate(size.getX() - 1, size.getY() - 1, size.getZ() - 1, settings.getRotation()));
        return new BoundingBox(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos rel = e.getKey();
            // States go in unrotated, and pivot, random and processors are unused in this stub;
            // Minecraft rotates each state and returns false for an empty template.
            level.setBlock(pos.offset(rotate(rel.getX(), rel.getY(), rel.getZ(), settings.getRotation())), e.getValue(), flags);
        }
        return true;
    }

    private static BlockPos rotate(int x, int y, int z, Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> new BlockPos(x, y, z);
        };
    }
}
