// Stand-in for Minecraft's Shapes: builds and joins VoxelShapes (joins keep the boxes side by side).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x0 > x1 || y0 > y1 || z0 > z1) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        // Minecraft also returns empty when a side is thinner than 1.0E-7, not only when it is
        // exactly zero.
        if (x0 == x1 || y0 == y1 || z0 == z1) {
            return EMPTY;
        }
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape create(AABB box) {
        return box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        return join(a, b, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape out = first;
        for (VoxelShape s : others) {
            out = or(out, s);
        }
        return out;
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        return joinUnoptimized(a, b, op).optimize();
    }

    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op != BooleanOp.OR) {
            throw new UnsupportedOperationException("Only BooleanOp.OR is supported by the stand-in");
        }
        // Boxes are only listed together; Minecraft merges them, so toAabbs can differ.
        List<AABB> boxes = new ArrayList<>(a.toAabbs());
        boxes.addAll(b.toAabbs());
        return new VoxelShape(boxes);
    }
}
