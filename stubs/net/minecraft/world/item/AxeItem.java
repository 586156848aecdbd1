// Stand-in for Minecraft's AxeItem: a tiered tool that is also a melee weapon.
package net.minecraft.world.item;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class AxeItem extends TieredItem {
    public AxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    // Attack damage bonus = base damage + the tier's bonus; attack speed is not modelled by the stand-in.
    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, attackDamage + tier.getAttackDamageBonus())
                .build();
    }
}
