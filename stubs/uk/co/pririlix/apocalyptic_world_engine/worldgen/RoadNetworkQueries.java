// Stand-in for Apocalyptic World Engine's RoadNetworkQueries: two straight roads along x=0 and z=0, carved within FINISHED blocks of the origin and still pending beyond.
package uk.co.pririlix.apocalyptic_world_engine.worldgen;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RoadNetworkQueries {
    public static final int FINISHED = 1024;

    private RoadNetworkQueries() {}

    // A finished road passes within radius (roads in use count as busy).
    public static boolean isRoadBusyNear(ServerLevel level, int x, int z, int radius) {
        return nearestFinished(x, z) <= radius;
    }

    // An unfinished stretch of road (beyond FINISHED) passes within radius.
    public static boolean isPendingCarveNear(ServerLevel level, int x, int z, int radius) {
        double alongX = Math.hypot(Math.abs(x) > FINISHED ? 0 : FINISHED + 1 - Math.abs(x), z);
        double alongZ = Math.hypot(x, Math.abs(z) > FINISHED ? 0 : FINISHED + 1 - Math.abs(z));
        return Math.min(alongX, alongZ) <= radius;
    }

    // A random finished road point whose distance from (ox, oz) is within [minDist, maxDist], or null.
    @Nullable
    public static BlockPos pickAlongFinishedRoad(ServerLevel level, int ox, int oz, int minDist, int maxDist, RandomSource random) {
        List<int[]> spans = new ArrayList<>(); // {road (0: z=0, 1: x=0), from, to} along the road
        addSpans(spans, 0, ox, Math.abs(oz), minDist, maxDist);
        addSpans(spans, 1, oz, Math.abs(ox), minDist, maxDist);
        int total = 0;
        for (int[] s : spans) {
            total += s[2] - s[1] + 1;
        }
        if (total == 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (int[] s : spans) {
            int len = s[2] - s[1] + 1;
            if (pick < len) {
                int t = s[1] + pick;
                return s[0] == 0 ? surface(level, t, 0) : surface(level, 0, t);
            }
            pick -= len;
        }
        return null;
    }

    // The nearest finished road point within radius, or null.
    @Nullable
    public static BlockPos nearestRoadPoint(ServerLevel level, int x, int z, int radius) {
        int cx = Math.max(-FINISHED, Math.min(FINISHED, x));
        int cz = Math.max(-FINISHED, Math.min(FINISHED, z));
        double toZRoad = Math.hypot(x - cx, z);
        double toXRoad = Math.hypot(x, z - cz);
        if (Math.min(toZRoad, toXRoad) > radius) {
            return null;
        }
        return toZRoad <= toXRoad ? surface(level, cx, 0) : surface(level, 0, cz);
    }

    private static double nearestFinished(int x, int z) {
        int cx = Math.max(-FINISHED, Math.min(FINISHED, x));
        int cz = Math.max(-FINISHED, Math.min(FINISHED, z));
        return Math.min(Math.hypot(x - cx, z), Math.hypot(x, z - cz));
    }

    // Road positions t (|t| <= FINISHED) with minDist <= hypot(t - origin, offset) <= maxDist.
    private static void addSpans(List<int[]> spans, int road, int origin, int offset, int minDist, int maxDist) {
        if (offset > maxDist) {
            return;
        }
        int lo = (int) Math.ceil(Math.sqrt(Math.max(0.0, (double) minDist * minDist - (double) offset * offset)));
        int hi = (int) Math.floor(Math.sqrt((double) maxDist * maxDist - (double) offset * offset));
        if (lo > hi) {
            return;
        }
        addSpan(spans, road, origin + lo, origin + hi);
        if (lo > 0) {
            addSpan(spans, road, origin - hi, origin - lo);
        } else {
            addSpan(spans, road, origin - hi, origin - 1);
        }
    }

    private static void addSpan(List<int[]> spans, int road, int from, int to) {
        from = Math.max(from, -FINISHED);
        to = Math.min(to, FINISHED);
        if (from <= to) {
            spans.add(new int[] {road, from, to});
        }
    }

    private static BlockPos surface(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }
}
