// Stand-in for Minecraft's VoxelShape: a block-local shape kept as a plain list of boxes (0..1 block units).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    // Drops duplicate boxes and boxes lying inside another one.
    public VoxelShape optimize() {
        // Boxes that only partly overlap stay separate here, whereas Minecraft's optimize rebuilds
        // the shape as merged boxes, so toAabbs can return more boxes than Minecraft would.
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB b = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                if (i == j) {
                    continue;
                }
                AABB o = boxes.get(j);
                boolean inside = o.minX <= b.minX && o.minY <= b.minY && o.minZ <= b.minZ
                        && o.maxX >= b.maxX && o.maxY >= b.maxY && o.maxZ >= b.maxZ;
                covered = inside && (!o.equals(b) || j < i);
            }
            if (!covered) {
                out.add(b);
            }
        }
        return new VoxelShape(out);
    }

    // True when one box covers the whole given face of the block cell.
    public boolean coversFace(Direction face) {
        double eps = 1.0E-7;
        for (AABB b : boxes) {
            boolean full = switch (face.getAxis()) {
                case X -> b.minY <= eps && b.maxY >= 1 - eps && b.minZ <= eps && b.maxZ >= 1 - eps;
                case Y -> b.minX <= eps && b.maxX >= 1 - eps && b.minZ <= eps && b.maxZ >= 1 - eps;
                case Z -> b.minX <= eps && b.maxX >= 1 - eps && b.minY <= eps && b.maxY >= 1 - eps;
            };
            boolean touches = switch (face) {
                case DOWN -> b.minY <= eps;
                case UP -> b.maxY >= 1 - eps;
                case NORTH -> b.minZ <= eps;
                case SOUTH -> b.maxZ >= 1 - eps;
                case WEST -> b.minX <= eps;
                case EAST -> b.maxX >= 1 - eps;
            };
            if (full && touches) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
