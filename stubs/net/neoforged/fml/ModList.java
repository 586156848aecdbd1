// Stand-in for FML's ModList: which mod ids count as loaded (own mods, minecraft, neoforge, and the ids given to the loader).
package net.neoforged.fml;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();
    private final Set<String> others = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId) || others.contains(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public Set<String> getLoadedModIds() {
        Set<String> all = new LinkedHashSet<>(loaded);
        all.addAll(others);
        return Collections.unmodifiableSet(all);
    }

    public int size() {
        return getLoadedModIds().size();
    }

    Collection<ModContainer> containers() {
        return containers.values();
    }

    void addLoaded(String modId) {
        loaded.add(modId);
    }

    // The other mods' ids (no containers) count as loaded for this boot; each ModLoader.loadMods call replaces them.
    void setOthers(Set<String> modIds) {
        others.clear();
        others.addAll(modIds);
        modIds.forEach(StandInMods::register); // each other mod's stand-in content (items, blocks, entities), once per JVM
    }

    void addContainer(ModContainer container) {
        loaded.add(container.getModId());
        containers.put(container.getModId(), container);
    }
}
