// Stand-in for Minecraft's PathNavigation: walks the mob straight at its target at speed x MOVEMENT_SPEED blocks/tick.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the PathNavigation in Minecraft, which finds a path around blocks and returns false from
 * moveTo when none exists, this stub always walks straight at its target. Each moveTo call with a
 * position returns true. A step onto ground more than one block higher is simply not taken, and
 * after 60 such ticks in a row the navigation stops.
 */
public class PathNavigation {
    private static final double ARRIVE_DISTANCE = 0.5;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 targetPos;
    @Nullable
    private Entity targetEntity;
    private double speedModifier;
    private int stuckTicks;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        this.stuckTicks = 0;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        if (entity == null || entity.isRemoved()) {
            return false;
        }
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        this.stuckTicks = 0;
        return true;
    }

    public boolean moveTo(BlockPos pos, double speed) {
        return moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed);
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void stop() {
        this.targetPos = null;
        this.targetEntity = null;
    }

    public boolean isDone() {
        return targetPos == null;
    }

    public boolean isInProgress() {
        return targetPos != null;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return targetPos == null ? null : BlockPos.containing(targetPos);
    }

    // One step along the straight line; stops on arrival, when the entity target is gone, or after being stuck a while.
    public void tick() {
        if (targetPos == null || mob.isPassenger()) {
            return;
        }
        double arrive = ARRIVE_DISTANCE;
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) {
                stop();
                return;
            }
            targetPos = targetEntity.position();
            arrive = Math.max(ARRIVE_DISTANCE, (mob.getBbWidth() + targetEntity.getBbWidth()) / 2.0 + 0.25);
        }
        double dx = targetPos.x - mob.getX();
        double dz = targetPos.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= arrive) {
            stop();
            return;
        }
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        MobEffectInstance slow = mob.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        if (slow != null) {
            step *= Math.max(0.0, 1.0 - 0.15 * (slow.getAmplifier() + 1));
        }
        step = Math.min(step, dist - arrive * 0.5);
        if (step <= 0.0) {
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        double nx = mob.getX() + dx / dist * step;
        double nz = mob.getZ() + dz / dist * step;
        double ground = mob.standingHeightAt(nx, mob.getY(), nz);
        if (ground > mob.getY() + 1.0 + 1.0e-6) {
            if (++stuckTicks > 60) {
                stop();
            }
            return;
        }
        stuckTicks = 0;
        double ny = mob.getY();
        if (mob.onGround() && ground >= mob.getY() - 1.0) {
            ny = ground;
        } else if (mob.onGround()) {
            mob.setOnGround(false);
        }
        mob.setPos(nx, ny, nz);
    }
}
