// Stand-in for Minecraft's ItemStack: an item, a count and a map of data components; saved as {id, count, components}.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Models a stack as an item, a count and a plain map of components. EMPTY is a shared stack whose
 * count and component setters do nothing. Unlike Minecraft, only the custom data and custom name
 * components survive save and load.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    // Takes up to amount off this stack into a new stack.
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        return new ItemStack(item, count, copyComponents());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = copy();
        out.setCount(count);
        return out;
    }

    private Map<DataComponentType<?>, Object> copyComponents() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof CompoundTag tag ? tag.copy() : v);
        }
        return out;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    // ---- data components ----

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    // ---- names ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    // ---- comparing ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return a.components.equals(b.components);
    }

    // ---- use ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * Passes straight to the item, whereas Minecraft's useOn also checks adventure-mode placement
     * rules and awards the item-used statistic.
     */
    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    // ---- save / load ----

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return save(registries, new CompoundTag());
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = prefix instanceof CompoundTag c ? c : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        // Only custom data and custom name are written, the name as its plain string; Minecraft's
        // codec writes every changed component and stores the name as a serialized text component.
        CompoundTag comps = new CompoundTag();
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            comps.put("minecraft:custom_data", data.copyTag());
        }
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            comps.putString("minecraft:custom_name", name.getString());
        }
        if (!comps.isEmpty()) {
            tag.put("components", comps);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    // Reads what save() wrote; an unknown or missing id gives EMPTY.
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag == null || !tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        if (tag.contains("components")) {
            CompoundTag comps = tag.getCompound("components");
            if (comps.contains("minecraft:custom_data")) {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(comps.getCompound("minecraft:custom_data")));
            }
            if (comps.contains("minecraft:custom_name")) {
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(comps.getString("minecraft:custom_name")));
            }
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
