// Stand-in for Minecraft's RecipeManager: shapeless crafting recipes from data/*/recipe/*.json, and a craft helper.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.DataLoader;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps recipes in a static list loaded lazily from JSON and reads only shapeless crafting
 * recipes. Minecraft's RecipeManager is a per-server instance that also handles shaped, smelting
 * and other recipe types. It has no craft helpers that pull items from a player's inventory.
 */
public final class RecipeManager {
    @Nullable
    private static List<Recipe> recipes;

    private RecipeManager() {}

    // Re-reads the recipe files (the next craft would also load them on first use).
    public static synchronized void reload() {
        List<Recipe> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonObject> e : DataLoader.resources("recipe").entrySet()) {
            Recipe r = Recipe.fromJson(e.getKey(), e.getValue());
            if (r != null) {
                out.add(r);
            }
        }
        recipes = out;
    }

    private static synchronized List<Recipe> recipes() {
        if (recipes == null) {
            reload();
        }
        return recipes;
    }

    // Crafts one of the shapeless recipe whose ingredients are exactly these inputs (one item each), taking
    // the items from the player's inventory. Posts ItemCraftedEvent with the grid, then gives the result.
    // Returns the crafted stack, or EMPTY when no recipe matches or the player lacks an input.
    public static ItemStack craft(ServerPlayer player, List<ItemStack> inputs) {
        List<ItemStack> wanted = new ArrayList<>();
        for (ItemStack s : inputs) {
            if (!s.isEmpty()) {
                wanted.add(s);
            }
        }
        Recipe recipe = null;
        for (Recipe r : recipes()) {
            if (r.matches(wanted)) {
                recipe = r;
                break;
            }
        }
        if (recipe == null) {
            return ItemStack.EMPTY;
        }
        Inventory inventory = player.getInventory();
        List<ItemStack> grid = new ArrayList<>();
        for (ItemStack want : wanted) {
            int slot = findSlot(inventory, want);
            if (slot < 0) {
                for (ItemStack back : grid) {
                    inventory.placeItemBackInInventory(back);
                }
                return ItemStack.EMPTY;
            }
            grid.add(inventory.removeItem(slot, 1));
        }
        SimpleContainer craftingContainer = new SimpleContainer(grid.toArray(new ItemStack[0]));
        ItemStack result = recipe.result.copy();
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, craftingContainer));
        ItemStack crafted = result.copy();
        inventory.placeItemBackInInventory(result);
        return crafted;
    }

    // Crafts the first recipe for this result whose ingredients the player carries (as the crafting grid would take them).
    public static ItemStack craft(ServerPlayer player, Item result) {
        for (Recipe r : recipes()) {
            if (!r.result.is(result)) {
                continue;
            }
            List<ItemStack> inputs = new ArrayList<>();
            for (Ingredient ing : r.ingredients) {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack have = player.getInventory().getItem(i);
                    if (!have.isEmpty() && ing.test(have)) {
                        inputs.add(have.copyWithCount(1));
                        break;
                    }
                }
            }
            ItemStack crafted = craft(player, inputs);
            if (!crafted.isEmpty()) {
                return crafted;
            }
        }
        return ItemStack.EMPTY;
    }

    // A slot holding the same item (same components preferred), or -1.
    private static int findSlot(Inventory inventory, ItemStack want) {
        int sameItem = -1;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack have = inventory.getItem(i);
            if (have.isEmpty() || !have.is(want.getItem())) {
                continue;
            }
            if (ItemStack.isSameItemSameComponents(have, want)) {
                return i;
            }
            if (sameItem < 0) {
                sameItem = i;
            }
        }
        return sameItem;
    }

    private record Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        boolean test(ItemStack stack) {
            if (items.contains(stack.getItem())) {
                return true;
            }
            for (TagKey<Item> tag : tags) {
                if (stack.is(tag)) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        static Ingredient fromJson(JsonElement json) {
            List<Item> items = new ArrayList<>();
            List<TagKey<Item>> tags = new ArrayList<>();
            List<JsonElement> options = new ArrayList<>();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(options::add);
            } else {
                options.add(json);
            }
            for (JsonElement o : options) {
                if (o.isJsonPrimitive()) {
                    String s = o.getAsString();
                    if (s.startsWith("#")) {
                        tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(s.substring(1))));
                    } else {
                        addItem(items, s);
                    }
                } else {
                    JsonObject obj = o.getAsJsonObject();
                    if (obj.has("item")) {
                        addItem(items, obj.get("item").getAsString());
                    } else if (obj.has("tag")) {
                        tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(obj.get("tag").getAsString())));
                    }
                }
            }
            return items.isEmpty() && tags.isEmpty() ? null : new Ingredient(items, tags);
        }

        private static void addItem(List<Item> items, String id) {
            ResourceLocation rl = ResourceLocation.parse(id);
            if (BuiltInRegistries.ITEM.containsKey(rl)) {
                items.add(BuiltInRegistries.ITEM.get(rl));
            }
        }
    }

    private record Recipe(ResourceLocation id, List<Ingredient> ingredients, ItemStack result) {
        // Only minecraft:crafting_shapeless recipes whose items all exist are used.
        @Nullable
        static Recipe fromJson(ResourceLocation id, JsonObject json) {
            String type = json.has("type") ? json.get("type").getAsString() : "";
            // Any other type, shaped included, yields null and is skipped, though Minecraft loads
            // those types too.
            if (!type.equals("minecraft:crafting_shapeless") || !json.has("ingredients") || !json.has("result")) {
                return null;
            }
            List<Ingredient> ingredients = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("ingredients")) {
                Ingredient ing = Ingredient.fromJson(e);
                if (ing == null) {
                    return null;
                }
                ingredients.add(ing);
            }
            JsonObject res = json.getAsJsonObject("result");
            String itemId = res.has("id") ? res.get("id").getAsString() : res.has("item") ? res.get("item").getAsString() : null;
            if (itemId == null || !BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(itemId))) {
                return null;
            }
            int count = res.has("count") ? res.get("count").getAsInt() : 1;
            // The result keeps only its item and count; any components given in the result JSON
            // are dropped, while Minecraft's result codec keeps them.
            return new Recipe(id, ingredients, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId)), count));
        }

        // Each input fills exactly one ingredient (order free).
        boolean matches(List<ItemStack> inputs) {
            return inputs.size() == ingredients.size() && assign(inputs, 0, new boolean[ingredients.size()]);
        }

        private boolean assign(List<ItemStack> inputs, int index, boolean[] used) {
            if (index == inputs.size()) {
                return true;
            }
            for (int i = 0; i < ingredients.size(); i++) {
                if (!used[i] && ingredients.get(i).test(inputs.get(index))) {
                    used[i] = true;
                    if (assign(inputs, index + 1, used)) {
                        return true;
                    }
                    used[i] = false;
                }
            }
            return false;
        }
    }
}
