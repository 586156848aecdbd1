// Stand-in for Minecraft's ArmorItem: a wearable piece for one armour slot, giving armour points.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, material.value().getDefense(type))
                .add(Attributes.ARMOR_TOUGHNESS, material.value().toughness())
                .build()));
        this.material = material;
        this.type = type;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }

    public Type getType() {
        return type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    // Right-click wears it: the held piece goes into its slot and what was worn there comes back to the hand.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        if (ItemStack.isSameItemSameComponents(held, worn)) {
            return InteractionResultHolder.fail(held);
        }
        // When nothing is worn, the game lets a creative player keep the held piece, and it
        // refuses to swap out a piece cursed with binding; this stub always empties the hand then
        // and never refuses.
        player.setItemSlot(getEquipmentSlot(), held.copy());
        return InteractionResultHolder.sidedSuccess(worn.copy(), level.isClientSide());
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    public float getToughness() {
        return material.value().toughness();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots");

        private final EquipmentSlot slot;
        private final int durabilityBase;
        private final String name;

        Type(EquipmentSlot slot, int durabilityBase, String name) {
            this.slot = slot;
            this.durabilityBase = durabilityBase;
            this.name = name;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public int getDurability(int factor) {
            return durabilityBase * factor;
        }

        public String getName() {
            return name;
        }
    }
}
