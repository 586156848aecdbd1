// Stand-in for Minecraft's DefaultedRegistry: a registry that answers unknown ids with its default entry.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : super.get(id);
        return value != null ? value : super.get(defaultKey);
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) {
        return get(entryKey == null ? null : entryKey.location());
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}
