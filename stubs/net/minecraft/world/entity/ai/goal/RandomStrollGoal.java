// Stand-in for Minecraft's RandomStrollGoal: now and then walks to a random spot nearby (inside its restriction).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;

    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected boolean forceTrigger;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.isPassenger()) {
            return false;
        }
        if (!forceTrigger && mob.getRandom().nextInt(Math.max(1, interval)) != 0) {
            return false;
        }
        Vec3 pos = getPosition();
        if (pos == null) {
            return false;
        }
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        forceTrigger = false;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        return randomSpotNear(mob, 10);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    // A random standing spot up to `range` blocks away; a restricted mob picks inside its area.
    @Nullable
    static Vec3 randomSpotNear(PathfinderMob mob, int range) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double cx = mob.getX();
            double cz = mob.getZ();
            int r = range;
            if (mob.hasRestriction()) {
                BlockPos c = mob.getRestrictCenter();
                boolean outside = !mob.isWithinRestriction();
                cx = outside ? c.getX() + 0.5 : cx;
                cz = outside ? c.getZ() + 0.5 : cz;
                r = (int) Math.max(1, Math.min(range, mob.getRestrictRadius()));
            }
            double x = Math.floor(cx + mob.getRandom().nextInt(2 * r + 1) - r) + 0.5;
            double z = Math.floor(cz + mob.getRandom().nextInt(2 * r + 1) - r) + 0.5;
            // Minecraft picks from pathfinding candidates weighted by the mob's walk target value;
            // here any spot whose standing height is within 7 blocks of the mob's is taken.
            double y = mob.standingHeightAt(x, mob.getY() + 3.0, z);
            if (Math.abs(y - mob.getY()) > 7.0) {
                continue;
            }
            if (mob.hasRestriction() && !mob.isWithinRestriction(BlockPos.containing(x, y, z))) {
                continue;
            }
            return new Vec3(x, y, z);
        }
        return null;
    }
}
