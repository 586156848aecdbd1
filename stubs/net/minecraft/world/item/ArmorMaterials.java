// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials used by the stand-in's items.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Holder;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = material(1, 2, 3, 1, 0.0F);
    public static final Holder<ArmorMaterial> CHAIN = material(1, 4, 5, 2, 0.0F);
    public static final Holder<ArmorMaterial> IRON = material(2, 5, 6, 2, 0.0F);

    private ArmorMaterials() {}

    /**
     * Unlike the game's materials, these carry no enchantability, equip sound or repair
     * ingredient.
     */
    private static Holder<ArmorMaterial> material(int boots, int leggings, int chestplate, int helmet, float toughness) {
        return Holder.direct(new ArmorMaterial(Map.of(
                ArmorItem.Type.BOOTS, boots,
                ArmorItem.Type.LEGGINGS, leggings,
                ArmorItem.Type.CHESTPLATE, chestplate,
                ArmorItem.Type.HELMET, helmet), toughness, 0.0F));
    }
}
