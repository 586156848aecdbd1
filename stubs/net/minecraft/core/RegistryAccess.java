// Stand-in for Minecraft's RegistryAccess: every registry the server knows, built-in and data-driven.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.DataLoader;
import net.minecraft.world.damagesource.DamageType;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return registryOrThrow(key);
    }

    Stream<Registry<?>> registries();

    // The server's registries: built once per process (built-in ones + damage types from code and data/*/damage_type).
    static RegistryAccess server() {
        return ServerHolder.ACCESS;
    }

    final class ServerHolder {
        private static final RegistryAccess ACCESS = build();

        private ServerHolder() {}

        private static RegistryAccess build() {
            Map<ResourceLocation, Registry<?>> all = new LinkedHashMap<>();
            for (Registry<?> r : BuiltInRegistries.REGISTRY) {
                all.put(r.key().location(), r);
            }
            // Only damage types are added to the built-in registries, so a data-driven registry
            // such as biomes gives an empty Optional and registryOrThrow throws. A Minecraft
            // server's registry access holds every registry loaded from data packs.
            MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
            DataLoader.loadDamageTypes(damageTypes);
            all.put(Registries.DAMAGE_TYPE.location(), damageTypes);
            return new Fixed(all);
        }
    }

    // A fixed map of registries by registry id.
    final class Fixed implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> registries;

        public Fixed(Map<ResourceLocation, Registry<?>> registries) {
            this.registries = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(registries));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key.location()));
        }

        @Override
        public Stream<Registry<?>> registries() {
            return registries.values().stream();
        }
    }
}
