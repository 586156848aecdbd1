// Stand-in for Zombie Awareness' ZAUtil: its horde hook spawns extra zombies around a position and records each call.
package com.corosus.zombieawareness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ZAUtil {
    private static final List<BlockPos> CALLS = new ArrayList<>();

    private ZAUtil() {}

    // Spawns {@code count} zombies 8-16 blocks from {@code pos}, on the ground; returns how many joined the level.
    public static int spawnHorde(ServerLevel level, BlockPos pos, int count) {
        CALLS.add(pos.immutable());
        RandomSource random = level.getRandom();
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = 8.0 + random.nextDouble() * 8.0;
            int x = pos.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = pos.getZ() + (int) Math.round(Math.sin(angle) * dist);
            Zombie zombie = EntityType.ZOMBIE.create(level);
            if (zombie == null) {
                continue;
            }
            zombie.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5,
                    random.nextFloat() * 360.0F, 0.0F);
            if (level.addFreshEntity(zombie)) {
                spawned++;
            }
        }
        return spawned;
    }

    // Positions of every hook call so far (for tests).
    public static List<BlockPos> calls() {
        return Collections.unmodifiableList(CALLS);
    }
}
