// Stand-in for TaCZ's IGunOperator: the gun-handling side of a living entity (draw, aim, shoot, reload, bolt).
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.LivingEntityShooter;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return LivingEntityShooter.of(entity);
    }

    // Pitch and yaw in degrees (Minecraft's xRot / yRot convention).
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    void reload();

    void bolt();

    void draw(Supplier<ItemStack> gun);

    void aim(boolean aiming);

    boolean isAiming();

    void initialData();
}
