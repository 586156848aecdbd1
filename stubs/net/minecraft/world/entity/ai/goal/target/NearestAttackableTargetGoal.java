// Stand-in for Minecraft's NearestAttackableTargetGoal: every few ticks targets the nearest matching entity in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int DEFAULT_RANDOM_INTERVAL = 10;

    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    private final Predicate<LivingEntity> selector;
    @Nullable
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, mustReach, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee,
                                       @Nullable Predicate<LivingEntity> selector) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double range) {
        return mob.getBoundingBox().inflate(range, 4.0, range);
    }

    protected void findTarget() {
        double range = getFollowDistance();
        target = null;
        double best = range * range;
        // When the target type is a player class, Minecraft searches the level's players by follow
        // range alone, not by this box; this stub searches every type through the box, so a player
        // more than 4 blocks above or below the mob's box is never found.
        for (T candidate : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(range),
                e -> e != mob && (selector == null || selector.test(e)))) {
            if (!canAttack(candidate)) {
                continue;
            }
            double d = mob.distanceToSqr(candidate);
            if (d <= best) {
                best = d;
                target = candidate;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = target;
        super.start();
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }
}
