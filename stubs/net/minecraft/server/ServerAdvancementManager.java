// Stand-in for Minecraft's ServerAdvancementManager: the advancements loaded from data/*/advancement JSON.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /**
     * This stub takes already-parsed JSON. Minecraft's manager reads it during a resource reload
     * and builds an advancement tree.
     */
    public ServerAdvancementManager(Map<ResourceLocation, JsonObject> json) {
        for (Map.Entry<ResourceLocation, JsonObject> e : json.entrySet()) {
            advancements.put(e.getKey(), new AdvancementHolder(e.getKey(), Advancement.fromJson(e.getValue())));
        }
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return Collections.unmodifiableCollection(advancements.values());
    }
}
