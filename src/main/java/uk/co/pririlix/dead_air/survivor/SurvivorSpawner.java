package uk.co.pririlix.dead_air.survivor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import uk.co.pririlix.dead_air.compat.SurvivorApocalypseGearCompat;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;

/**
 * Spawns the stranded survivors of broadcast sites (camps, convoys).
 */
public final class SurvivorSpawner {

    private SurvivorSpawner() {}

    /** One unowned, stranded survivor at {@code pos}, kept near it; recruiting happens in dialogue. */
    public static void spawnStranded(ServerLevel level, BlockPos pos, UUID owner) {
        SurvivorEntity survivor = DeadAirEntities.SURVIVOR.get().create(level);
        if (survivor == null) return;
        survivor.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        survivor.initRandom(level.random, owner, false);
        SurvivorApocalypseGearCompat.apply(survivor, level.random);
        survivor.bindCampHome(pos);
        level.addFreshEntity(survivor);
    }
}
