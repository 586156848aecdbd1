// Stand-in for Minecraft's EnchantmentHelper: enchantments are not modelled, so they add no protection.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static float getDamageProtection(ServerLevel level, LivingEntity entity, DamageSource source) {
        return 0.0F;
    }
}
