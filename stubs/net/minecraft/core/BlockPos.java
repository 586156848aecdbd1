// Stand-in for Minecraft's BlockPos: an immutable integer block position (plus the mutable variant).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    // Packing: x and z in 26 bits each (+-33 million), y in 12 bits (-2048..2047).
    private static final long XZ_MASK = (1L << 26) - 1;
    private static final long Y_MASK = (1L << 12) - 1;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        return ((x & XZ_MASK) << 38) | ((z & XZ_MASK) << 12) | (y & Y_MASK);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> 38);
        int z = (int) ((packed << 26) >> 38);
        int y = (int) ((packed << 52) >> 52);
        return new BlockPos(x, y, z);
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Every position is a new BlockPos in a list that is built up front. Vanilla iterates
        // lazily, reusing one MutableBlockPos, so its callers must call immutable() to keep a
        // position.
        List<BlockPos> out = new ArrayList<>();
        for (int y = y1; y <= y2; y++) {
            for (int z = z1; z <= z2; z++) {
                for (int x = x1; x <= x2; x++) {
                    out.add(new BlockPos(x, y, z));
                }
            }
        }
        return out;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? immutable() : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos relative(Direction dir) {
        return relative(dir, 1);
    }

    public BlockPos relative(Direction dir, int n) {
        return offset(dir.getStepX() * n, dir.getStepY() * n, dir.getStepZ() * n);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(int n) {
        return relative(Direction.DOWN, n);
    }

    public BlockPos north() {
        return relative(Direction.NORTH);
    }

    public BlockPos north(int n) {
        return relative(Direction.NORTH, n);
    }

    public BlockPos south() {
        return relative(Direction.SOUTH);
    }

    public BlockPos south(int n) {
        return relative(Direction.SOUTH, n);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos east(int n) {
        return relative(Direction.EAST, n);
    }

    public BlockPos west() {
        return relative(Direction.WEST);
    }

    public BlockPos west(int n) {
        return relative(Direction.WEST, n);
    }

    public BlockPos immutable() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
