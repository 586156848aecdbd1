// Stand-in for Minecraft's HolderLookup: here only the Provider (registry access) that save/load code is handed.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    // What (de)serialisers get; the server's RegistryAccess is one.
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
