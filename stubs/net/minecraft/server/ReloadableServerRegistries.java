// Stand-in for Minecraft's ReloadableServerRegistries: the server's data-driven tables (here: loot tables by id).
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();

        /**
         * Parses every table up front from a JSON map keyed by id, whereas Minecraft's holder
         * wraps the reloaded registry lookups and builds no tables itself.
         */
        public Holder(Map<ResourceLocation, JsonObject> lootTableJson) {
            for (Map.Entry<ResourceLocation, JsonObject> e : lootTableJson.entrySet()) {
                lootTables.put(e.getKey(), LootTable.fromJson(e.getValue()));
            }
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        public Iterable<ResourceLocation> getKeys() {
            return lootTables.keySet();
        }
    }
}
