// Stand-in for Minecraft's MappedRegistry: a registry kept in insertion-ordered maps, with its tag contents.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Entries are accepted at any time here because this stub has no frozen state. Vanilla throws
     * once the registry is frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value for " + entryKey);
        }
        if (byId.containsKey(entryKey.location())) {
            throw new IllegalStateException("Duplicate registration " + entryKey.location() + " in " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + entryKey.location());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> ref : byId.values()) {
            out.put(ref.key(), ref.value());
        }
        return Collections.unmodifiableSet(out.entrySet());
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(byId.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).collect(Collectors.toList()).iterator();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        Set<T> members = tags.get(tag);
        if (members == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : members) {
            holders.add(wrapAsHolder(value));
        }
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    public Set<TagKey<T>> getTagNames() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    // Replaces every tag's contents (used by DataLoader.loadTags).
    public void bindTags(Map<TagKey<T>, ? extends Collection<T>> contents) {
        tags.clear();
        for (Map.Entry<TagKey<T>, ? extends Collection<T>> e : contents.entrySet()) {
            tags.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
