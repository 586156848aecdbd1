package uk.co.pririlix.dead_air.music;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world persistence for expansion pack stations enabled on this
 * server. A pack station materialized by {@link ExpansionPacks} survives
 * server restarts because its namespace is recorded here and restored at
 * server start.
 */
public class ExpansionStationsStorage extends SavedData {
    private static final String DATA_NAME = "dead_air_expansion_stations";

    /**
     * Insertion order is kept so restore follows the order packs were first added, and duplicates
     * collapse.
     */
    private final Set<String> namespaces = new LinkedHashSet<>();

    public static ExpansionStationsStorage load(CompoundTag nbt, HolderLookup.Provider provider) {
        ExpansionStationsStorage s = new ExpansionStationsStorage();
        // A missing or differently typed key yields an empty list, so a fresh tag loads as no
        // namespaces.
        ListTag list = nbt.getList("namespaces", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            s.namespaces.add(list.getString(i));
        }
        return s;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (String ns : namespaces) {
            list.add(StringTag.valueOf(ns));
        }
        nbt.put("namespaces", list);
        return nbt;
    }

    public Set<String> getNamespaces() {
        // Callers get a read-only view, so every change goes through add and sets the dirty flag.
        return Collections.unmodifiableSet(namespaces);
    }

    /** Record a namespace, marking dirty only on an actual change. */
    public void add(String namespace) {
        // Adding a namespace already present leaves the saved data untouched.
        if (namespaces.add(namespace)) {
            setDirty();
        }
    }

    public static ExpansionStationsStorage get(MinecraftServer server) {
        // Returns null when there is no server or overworld, and callers then skip persistence.
        if (server == null) return null;
        // Stored in the overworld's data storage.
        ServerLevel overworld = server.overworld();
        if (overworld == null) return null;
        // A world without this data gets a new empty instance, written under DATA_NAME once it is
        // marked dirty.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ExpansionStationsStorage::new, ExpansionStationsStorage::load),
                DATA_NAME);
    }
}
