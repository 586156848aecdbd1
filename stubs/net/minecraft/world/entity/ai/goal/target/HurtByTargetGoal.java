// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob; can alert nearby mobs of its kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int stamp = mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = mob.getLastHurtByMob();
        if (stamp == timestamp || attacker == null) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        // Minecraft also refuses a player attacker when the universalAnger game rule is on; this
        // stub has no such check.
        return canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        if (alertSameType) {
            alertOthers();
        }
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        AABB box = AABB.ofSize(mob.position(), 1.0, 1.0, 1.0).inflate(range, 10.0, range);
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null) {
            return;
        }
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), box, e -> e != mob && e.getTarget() == null)) {
            boolean ignored = false;
            for (Class<?> c : toIgnoreAlert) {
                if (c.isInstance(other)) {
                    ignored = true;
                    break;
                }
            }
            // Minecraft also skips mobs allied to the attacker and, for tamed mobs, those with
            // another owner; this stub alerts every mob of the same class that has no target.
            if (!ignored && other != attacker) {
                alertOther(other, attacker);
            }
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
