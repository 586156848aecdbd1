// Stand-in for Minecraft's Item: an item type (stack size, durability, attack damage) and its use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    // The item of each block that has one (filled by BlockItem).
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final ItemAttributeModifiers attributeModifiers;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.attributeModifiers = properties.attributeModifiers;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        return attributeModifiers;
    }

    // Stand-in: the melee damage this item adds to a hit (sum of its ATTACK_DAMAGE modifiers).
    public double getAttackDamage(ItemStack stack) {
        return attributeModifiers.sum(Attributes.ATTACK_DAMAGE);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The game's default use starts eating when the stack has food properties the player can
        // eat; this stub always passes, whatever the stack holds.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    // What tooltip code is handed: the registries, when a level is at hand.
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable
        HolderLookup.Provider registries();

        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : level::registryAccess;
        }
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

        public Properties stacksTo(int maxStackSize) {
            if (maxDamage > 0 && maxStackSize > 1) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributeModifiers) {
            this.attributeModifiers = attributeModifiers;
            return this;
        }
    }
}
