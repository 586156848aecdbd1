// Stand-in for Minecraft's SwordItem: a tiered melee weapon; its attack damage comes from createAttributes.
package net.minecraft.world.item;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class SwordItem extends TieredItem {
    public SwordItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    // Attack damage bonus = base damage + the tier's bonus; attack speed is not modelled by the stand-in.
    public static ItemAttributeModifiers createAttributes(Tier tier, int attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, attackDamage + tier.getAttackDamageBonus())
                .build();
    }
}
