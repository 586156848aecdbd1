// Stand-in for Minecraft's TargetGoal: base of goals that pick the mob's target; keeps it while valid and in range.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Unlike the TargetGoal in Minecraft, this stub never reads mustSee, so a target that stays out of
 * sight is never dropped, and canContinueToUse does not check whether the target is on the mob's
 * team.
 */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    @Nullable
    protected LivingEntity targetMob;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            target = targetMob;
        }
        if (target == null || !target.isAlive() || target.level() != mob.level() || !mob.canAttack(target)) {
            return false;
        }
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) {
            return false;
        }
        if (target instanceof Player p && (p.isSpectator() || p.isCreative())) {
            return false;
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    // Whether the mob may take this entity as its target.
    protected boolean canAttack(@Nullable LivingEntity target) {
        if (target == null || target == mob || !target.isAlive() || target.level() != mob.level()) {
            return false;
        }
        if (!mob.canAttack(target)) {
            return false;
        }
        return mob.isWithinRestriction(target.blockPosition());
    }
}
