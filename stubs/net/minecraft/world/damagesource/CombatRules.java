// Stand-in for Minecraft's CombatRules: the armour and protection damage-reduction formulas.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {
    }

    // Armour points cut damage by up to 80% (armour / 25), less against big hits; toughness softens that.
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor,
                                             float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - damage / toughnessFactor, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }

    // Protection points (capped at 20) cut damage by 4% each.
    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float p = Mth.clamp(protection, 0.0F, 20.0F);
        return damage * (1.0F - p / 25.0F);
    }
}
