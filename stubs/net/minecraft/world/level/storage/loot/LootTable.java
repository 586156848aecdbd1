// Stand-in for Minecraft's LootTable: pools of weighted item entries read from data/*/loot_table JSON, rolled for items.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private static final int MAX_DEPTH = 8;

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                pools.add(Pool.fromJson(p.getAsJsonObject()));
            }
        }
        return new LootTable(pools);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        roll(params, random, out, 0);
        return out;
    }

    public void fill(Container container, LootParams params, long seed) {
        // In this stub each rolled stack takes one free slot, and stacks beyond the free slots are
        // dropped silently; Minecraft also splits stacks over the free slots, shuffles them and
        // warns on over-fill.
        RandomSource random = seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) {
                slots.add(i);
            }
        }
        for (int i = slots.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Integer t = slots.get(i);
            slots.set(i, slots.get(j));
            slots.set(j, t);
        }
        int next = 0;
        for (ItemStack stack : getRandomItems(params, random)) {
            if (next >= slots.size()) {
                break;
            }
            container.setItem(slots.get(next++), stack);
        }
    }

    private void roll(LootParams params, RandomSource random, List<ItemStack> out, int depth) {
        // Nesting past depth 8 yields nothing in this stub; Minecraft instead stops a table that
        // is already being rolled and warns of a loop.
        if (depth > MAX_DEPTH) {
            return;
        }
        for (Pool pool : pools) {
            if (!Conditions.pass(pool.conditions, random)) {
                continue;
            }
            // bonus_rolls and luck are ignored in this stub; Minecraft adds floor(bonus_rolls *
            // luck) to the rolls.
            int rolls = Numbers.rollInt(pool.rolls, random);
            for (int r = 0; r < rolls; r++) {
                Entry entry = pool.pick(random);
                if (entry == null) {
                    continue;
                }
                List<ItemStack> made = new ArrayList<>();
                entry.create(params, random, made, depth);
                for (ItemStack stack : made) {
                    Functions.apply(pool.functions, stack, random);
                    addSplit(stack, out);
                }
            }
        }
    }

    private static void addSplit(ItemStack stack, List<ItemStack> out) {
        while (!stack.isEmpty()) {
            int n = Math.min(stack.getCount(), Math.max(1, stack.getMaxStackSize()));
            out.add(stack.split(n));
        }
    }

    private static final class Pool {
        final JsonElement rolls;
        final List<Entry> entries = new ArrayList<>();
        final JsonArray conditions;
        final JsonArray functions;

        Pool(JsonElement rolls, JsonArray conditions, JsonArray functions) {
            this.rolls = rolls;
            this.conditions = conditions;
            this.functions = functions;
        }

        static Pool fromJson(JsonObject json) {
            Pool pool = new Pool(json.get("rolls"), array(json, "conditions"), array(json, "functions"));
            if (json.has("entries")) {
                for (JsonElement e : json.getAsJsonArray("entries")) {
                    pool.entries.add(Entry.fromJson(e.getAsJsonObject()));
                }
            }
            return pool;
        }

        /**
         * Quality is ignored in this stub, so luck never changes weights, and a draw is always
         * made; Minecraft uses floor(weight + quality * luck) and skips the draw when only one
         * entry is usable.
         */
        Entry pick(RandomSource random) {
            List<Entry> usable = new ArrayList<>();
            int total = 0;
            for (Entry e : entries) {
                if (e.weight > 0 && Conditions.pass(e.conditions, random)) {
                    usable.add(e);
                    total += e.weight;
                }
            }
            if (total <= 0) {
                return null;
            }
            int n = random.nextInt(total);
            for (Entry e : usable) {
                n -= e.weight;
                if (n < 0) {
                    return e;
                }
            }
            return null;
        }
    }

    private static final class Entry {
        final String type;
        final JsonObject json;
        final int weight;
        final JsonArray conditions;
        final JsonArray functions;

        Entry(JsonObject json) {
            String t = json.has("type") ? json.get("type").getAsString() : "minecraft:item";
            this.type = t.contains(":") ? t : "minecraft:" + t;
            this.json = json;
            this.weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            this.conditions = array(json, "conditions");
            this.functions = array(json, "functions");
        }

        static Entry fromJson(JsonObject json) {
            return new Entry(json);
        }

        void create(LootParams params, RandomSource random, List<ItemStack> out, int depth) {
            switch (type) {
                case "minecraft:item" -> {
                    ResourceLocation id = ResourceLocation.parse(json.get("name").getAsString());
                    // An unknown item id gives nothing in this stub; Minecraft rejects it when the
                    // table is read.
                    if (!BuiltInRegistries.ITEM.containsKey(id)) {
                        return;
                    }
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), 1);
                    Functions.apply(functions, stack, random);
                    out.add(stack);
                }
                case "minecraft:loot_table" -> {
                    JsonElement value = json.has("value") ? json.get("value") : json.get("name");
                    LootTable nested;
                    if (value != null && value.isJsonObject()) {
                        nested = LootTable.fromJson(value.getAsJsonObject());
                    } else if (value != null) {
                        MinecraftServer server = params.getLevel().getServer();
                        nested = server.reloadableRegistries().getLootTable(
                                ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(value.getAsString())));
                    } else {
                        nested = EMPTY;
                    }
                    List<ItemStack> made = new ArrayList<>();
                    nested.roll(params, random, made, depth + 1);
                    for (ItemStack stack : made) {
                        Functions.apply(functions, stack, random);
                        out.add(stack);
                    }
                }
                default -> {
                    // minecraft:empty and entry kinds the stand-in does not know give nothing
                }
            }
        }
    }

    private static final class Functions {
        static void apply(JsonArray functions, ItemStack stack, RandomSource random) {
            if (functions == null) {
                return;
            }
            for (JsonElement f : functions) {
                JsonObject fn = f.getAsJsonObject();
                if (!Conditions.pass(array(fn, "conditions"), random)) {
                    continue;
                }
                String name = fn.has("function") ? fn.get("function").getAsString() : "";
                // Only set_count is applied; every other function is skipped in this stub, whereas
                // Minecraft runs it.
                if (name.equals("minecraft:set_count") || name.equals("set_count")) {
                    int count = Numbers.rollInt(fn.get("count"), random);
                    boolean add = fn.has("add") && fn.get("add").getAsBoolean();
                    stack.setCount(Math.max(0, add ? stack.getCount() + count : count));
                }
            }
        }
    }

    private static final class Conditions {
        static boolean pass(JsonArray conditions, RandomSource random) {
            if (conditions == null) {
                return true;
            }
            for (JsonElement c : conditions) {
                JsonObject cond = c.getAsJsonObject();
                String name = cond.has("condition") ? cond.get("condition").getAsString() : "";
                // Only random_chance is checked; every other condition counts as met in this stub,
                // whereas Minecraft evaluates it.
                if (name.equals("minecraft:random_chance") || name.equals("random_chance")) {
                    if (random.nextFloat() >= Numbers.rollFloat(cond.get("chance"), random)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private static final class Numbers {
        static int rollInt(JsonElement n, RandomSource random) {
            if (n == null) {
                return 1;
            }
            if (n.isJsonPrimitive()) {
                return (int) Math.floor(n.getAsFloat());
            }
            JsonObject o = n.getAsJsonObject();
            String type = o.has("type") ? o.get("type").getAsString() : "minecraft:uniform";
            if (type.endsWith("constant")) {
                return (int) Math.floor(o.get("value").getAsFloat());
            }
            if (type.endsWith("binomial")) {
                int trials = rollInt(o.get("n"), random);
                float p = rollFloat(o.get("p"), random);
                int hits = 0;
                for (int i = 0; i < trials; i++) {
                    if (random.nextFloat() < p) {
                        hits++;
                    }
                }
                return hits;
            }
            // Provider types other than constant and binomial, such as score, are read as uniform
            // min and max in this stub.
            int min = rollInt(o.get("min"), random);
            int max = rollInt(o.get("max"), random);
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }

        static float rollFloat(JsonElement n, RandomSource random) {
            if (n == null) {
                return 1f;
            }
            if (n.isJsonPrimitive()) {
                return n.getAsFloat();
            }
            JsonObject o = n.getAsJsonObject();
            String type = o.has("type") ? o.get("type").getAsString() : "minecraft:uniform";
            if (type.endsWith("constant")) {
                return o.get("value").getAsFloat();
            }
            if (type.endsWith("binomial")) {
                return rollInt(n, random);
            }
            float min = rollFloat(o.get("min"), random);
            float max = rollFloat(o.get("max"), random);
            // A draw is always made in this stub, so max below min gives a value between them;
            // Minecraft returns min without drawing when min is not below max.
            return min + random.nextFloat() * (max - min);
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : null;
    }
}
