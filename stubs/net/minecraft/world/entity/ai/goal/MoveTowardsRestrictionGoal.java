// Stand-in for Minecraft's MoveTowardsRestrictionGoal: a mob outside its home area walks back toward it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!mob.hasRestriction() || mob.isWithinRestriction() || mob.isPassenger()) {
            return false;
        }
        BlockPos center = mob.getRestrictCenter();
        // This heads for the center block itself; Minecraft picks a random spot up to 16 blocks
        // toward the center instead.
        wantedX = center.getX() + 0.5;
        wantedY = center.getY();
        wantedZ = center.getZ() + 0.5;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }
}
