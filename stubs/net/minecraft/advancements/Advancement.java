// Stand-in for Minecraft's Advancement: criteria names, requirement groups and the display title, read from JSON.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final Optional<ResourceLocation> parent;
    @Nullable
    private final Component title;
    private final Set<String> criteria;
    private final List<List<String>> requirements;

    public Advancement(Optional<ResourceLocation> parent, @Nullable Component title, Set<String> criteria,
                       List<List<String>> requirements) {
        this.parent = parent;
        this.title = title;
        this.criteria = Set.copyOf(criteria);
        this.requirements = List.copyOf(requirements);
    }

    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Component title = null;
        if (json.has("display") && json.getAsJsonObject("display").has("title")) {
            title = text(json.getAsJsonObject("display").get("title"));
        }
        Set<String> criteria = new LinkedHashSet<>();
        if (json.has("criteria")) {
            criteria.addAll(json.getAsJsonObject("criteria").keySet());
        }
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement n : group.getAsJsonArray()) {
                    names.add(n.getAsString());
                }
                requirements.add(List.copyOf(names));
            }
        } else {
            for (String c : criteria) {
                requirements.add(List.of(c));
            }
        }
        return new Advancement(parent, title, criteria, requirements);
    }

    /**
     * Reads only a plain string or a bare translate or text key, and any other JSON becomes
     * literal text; translation arguments, styles and extra parts, which Minecraft's component
     * parser keeps, are dropped.
     */
    private static Component text(JsonElement e) {
        if (e.isJsonPrimitive()) {
            return Component.literal(e.getAsString());
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("translate")) {
                return Component.translatable(o.get("translate").getAsString());
            }
            if (o.has("text")) {
                return Component.literal(o.get("text").getAsString());
            }
        }
        return Component.literal(e.toString());
    }

    public Optional<ResourceLocation> parent() {
        return parent;
    }

    @Nullable
    public Component title() {
        return title;
    }

    public Set<String> criteria() {
        return criteria;
    }

    public List<List<String>> requirements() {
        return requirements;
    }
}
