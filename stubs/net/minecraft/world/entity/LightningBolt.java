// Stand-in for Minecraft's LightningBolt: strikes once (hurting nearby living entities unless visual-only), then vanishes.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private static final int LIFE_TICKS = 3;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) {
            return;
        }
        if (tickCount == 1 && !visualOnly) {
            AABB box = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
                // Minecraft calls thunderHit on every entity here, adding fire and mob
                // conversions, but this stub only hurts living entities.
                living.hurt(damageSources().lightningBolt(), 5.0F);
            }
        }
        if (tickCount >= LIFE_TICKS) {
            discard();
        }
    }
}
