// Stand-in for Minecraft's PanicGoal: right after being hurt, runs to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX;
    protected double posY;
    protected double posZ;
    protected boolean isRunning;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!shouldPanic()) {
            return false;
        }
        return findRandomPosition();
    }

    protected boolean shouldPanic() {
        // Minecraft also panics when the mob is freezing, and a burning mob heads for nearby
        // water; this stub only picks a random spot.
        return mob.getLastHurtByMob() != null || mob.isOnFire();
    }

    protected boolean findRandomPosition() {
        Vec3 pos = RandomStrollGoal.randomSpotNear(mob, 5);
        if (pos == null) {
            return false;
        }
        posX = pos.x;
        posY = pos.y;
        posZ = pos.z;
        return true;
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(posX, posY, posZ, speedModifier);
        isRunning = true;
    }

    @Override
    public void stop() {
        isRunning = false;
        mob.getNavigation().stop();
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }
}
