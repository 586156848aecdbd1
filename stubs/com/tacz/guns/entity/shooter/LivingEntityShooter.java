// Stand-in for TaCZ's per-entity shooter state: tracks the drawn gun, draw time and aiming, and fires hitscan shots.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LivingEntityShooter implements IGunOperator {
    /**
     * One fixed draw delay for every gun, where TaCZ takes the draw time from each gun's own data.
     */
    public static final int DRAW_TICKS = 5;
    public static final double RANGE = 48.0;

    private static final Map<LivingEntity, LivingEntityShooter> SHOOTERS = new WeakHashMap<>();

    private final LivingEntity entity;
    @Nullable
    private ItemStack drawn;
    private long drawDoneAt;
    private boolean aiming;

    private LivingEntityShooter(LivingEntity entity) {
        this.entity = entity;
    }

    public static LivingEntityShooter of(LivingEntity entity) {
        return SHOOTERS.computeIfAbsent(entity, LivingEntityShooter::new);
    }

    @Override
    public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
        ItemStack held = entity.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(held);
        CommonGunIndex index = gun == null ? null : TimelessAPI.getCommonGunIndex(gun.getGunId(held)).orElse(null);
        if (index == null || drawn != held) {
            return ShootResult.NOT_DRAW;
        }
        if (entity.level().getGameTime() < drawDoneAt) {
            return ShootResult.IS_DRAWING;
        }
        if (index.manualAction()) {
            if (!gun.hasBulletInBarrel(held)) {
                return gun.getCurrentAmmoCount(held) > 0 ? ShootResult.NEED_BOLT : ShootResult.NO_AMMO;
            }
            gun.setBulletInBarrel(held, false);
        } else {
            int ammo = gun.getCurrentAmmoCount(held);
            if (ammo <= 0) {
                return ShootResult.NO_AMMO;
            }
            gun.setCurrentAmmoCount(held, ammo - 1);
        }
        fire(pitch.get(), yaw.get(), index.damage());
        return ShootResult.SUCCESS;
    }

    // A plain ray from the eye: the first living entity whose box it enters within RANGE is hurt.
    private void fire(float pitch, float yaw, float damage) {
        // TaCZ fires bullet entities that travel through the world; this stub hurts its target in
        // the same tick, with no bullet entity.
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(yaw);
        Vec3 dir = new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        Vec3 eye = entity.getEyePosition();
        List<LivingEntity> candidates = entity.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(dir.scale(RANGE))).inflate(1.0), e -> e != entity && e.isAlive());
        for (double d = 0.0; d <= RANGE; d += 0.25) {
            Vec3 point = eye.add(dir.scale(d));
            for (LivingEntity target : candidates) {
                if (target.getBoundingBox().contains(point)) {
                    DamageSource source = entity instanceof Player player
                            ? entity.damageSources().playerAttack(player) : entity.damageSources().mobAttack(entity);
                    target.hurt(source, damage);
                    return;
                }
            }
        }
    }

    // Fills the magazine from the gun's reserve (dummy) ammo at once.
    @Override
    public void reload() {
        ItemStack held = entity.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(held);
        CommonGunIndex index = gun == null ? null : TimelessAPI.getCommonGunIndex(gun.getGunId(held)).orElse(null);
        if (index == null) {
            return;
        }
        int current = gun.getCurrentAmmoCount(held);
        int reserve = gun.getDummyAmmoAmount(held);
        int taken = Math.min(Math.max(0, index.ammoAmount() - current), reserve);
        gun.setDummyAmmoAmount(held, reserve - taken);
        gun.setCurrentAmmoCount(held, current + taken);
    }

    // Manual-action guns: chambers a round from the magazine.
    @Override
    public void bolt() {
        ItemStack held = entity.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(held);
        if (gun == null || gun.hasBulletInBarrel(held) || gun.getCurrentAmmoCount(held) <= 0) {
            return;
        }
        gun.setCurrentAmmoCount(held, gun.getCurrentAmmoCount(held) - 1);
        gun.setBulletInBarrel(held, true);
    }

    // Drawing another stack restarts the draw; drawing the stack already drawn keeps it.
    @Override
    public void draw(Supplier<ItemStack> gun) {
        ItemStack stack = gun.get();
        if (IGun.getIGunOrNull(stack) == null) {
            drawn = null;
            return;
        }
        if (stack != drawn) {
            drawn = stack;
            drawDoneAt = entity.level().getGameTime() + DRAW_TICKS;
        }
    }

    @Override
    public void aim(boolean aiming) {
        // Aiming switches at once here, where TaCZ tracks an aiming progress that builds up over
        // several ticks.
        this.aiming = aiming;
    }

    @Override
    public boolean isAiming() {
        return aiming;
    }

    @Override
    public void initialData() {
        drawn = null;
        drawDoneAt = 0L;
        aiming = false;
    }
}
