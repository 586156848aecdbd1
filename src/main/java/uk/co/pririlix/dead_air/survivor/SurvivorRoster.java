/*
 * A persistent server roster keyed by owner UUID that tracks two things: every recruited
 * survivor's entity UUID, and the subset currently following. get loads or creates one instance
 * from the overworld's data storage. Every mutator calls setDirty only when a set really changes,
 * so unchanged data is not marked for saving. On disk, each map is a compound keyed by the owner
 * UUID string, with a list of int-array UUID tags per owner.
 */
package uk.co.pririlix.dead_air.survivor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side persistent map: player UUID -> set of recruited survivor entity UUIDs,
 * plus the subset currently following each player.
 * Stored in the overworld SavedData storage so it survives restarts.
 */
public class SurvivorRoster extends SavedData {
    private static final String DATA_NAME = "dead_air_survivors";

    /**
     * LinkedHashSet keeps insertion order, so survivors save and reload in the order they were
     * added.
     */
    private final Map<UUID, Set<UUID>> byOwner = new HashMap<>();
    private final Map<UUID, Set<UUID>> followingByOwner = new HashMap<>();

    public static SurvivorRoster load(CompoundTag nbt, HolderLookup.Provider provider) {
        SurvivorRoster r = new SurvivorRoster();
        CompoundTag owners = nbt.getCompound("owners");
        for (String key : owners.getAllKeys()) {
            Set<UUID> set = new LinkedHashSet<>();
            ListTag list = owners.getList(key, Tag.TAG_INT_ARRAY); // UUIDs
            for (Tag t : list) {
                set.add(NbtUtils.loadUUID(t));
            }
            // An owner key that is not a valid UUID string throws here, and that owner's entry is
            // dropped.
            try {
                r.byOwner.put(UUID.fromString(key), set);
            } catch (IllegalArgumentException ignored) {
            }
        }
        CompoundTag following = nbt.getCompound("following");
        for (String key : following.getAllKeys()) {
            Set<UUID> set = new LinkedHashSet<>();
            ListTag list = following.getList(key, Tag.TAG_INT_ARRAY);
            for (Tag t : list) {
                set.add(NbtUtils.loadUUID(t));
            }
            try {
                r.followingByOwner.put(UUID.fromString(key), set);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        CompoundTag owners = new CompoundTag();
        for (Map.Entry<UUID, Set<UUID>> e : byOwner.entrySet()) {
            ListTag list = new ListTag();
            for (UUID id : e.getValue()) {
                list.add(NbtUtils.createUUID(id));
            }
            // Owner keys are written as UUID strings so that load can parse them back with
            // UUID.fromString.
            owners.put(e.getKey().toString(), list);
        }
        nbt.put("owners", owners);
        CompoundTag following = new CompoundTag();
        for (Map.Entry<UUID, Set<UUID>> e : followingByOwner.entrySet()) {
            ListTag list = new ListTag();
            for (UUID id : e.getValue()) {
                list.add(NbtUtils.createUUID(id));
            }
            following.put(e.getKey().toString(), list);
        }
        nbt.put("following", following);
        return nbt;
    }

    public int count(UUID owner) {
        Set<UUID> s = byOwner.get(owner);
        return s == null ? 0 : s.size();
    }

    public void add(UUID owner, UUID survivor) {
        // Set.add returns false for a duplicate, so re-adding a survivor does not mark the data
        // dirty.
        if (byOwner.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(survivor)) {
            setDirty();
        }
    }

    public boolean contains(UUID owner, UUID survivor) {
        Set<UUID> s = byOwner.get(owner);
        return s != null && s.contains(survivor);
    }

    public void remove(UUID owner, UUID survivor) {
        Set<UUID> s = byOwner.get(owner);
        if (s != null && s.remove(survivor)) {
            setDirty();
        }
        // Removing a survivor from the roster also clears its following status for that owner.
        setFollowing(owner, survivor, false);
    }

    /**
     * Clears both the recruited set and the following set for the owner.
     */
    public void clear(UUID owner) {
        if (byOwner.remove(owner) != null) {
            setDirty();
        }
        if (followingByOwner.remove(owner) != null) {
            setDirty();
        }
    }

    public int countFollowing(UUID owner) {
        Set<UUID> s = followingByOwner.get(owner);
        return s == null ? 0 : s.size();
    }

    public Set<UUID> followingIds(UUID owner) {
        Set<UUID> s = followingByOwner.get(owner);
        // Returns an immutable copy, so callers cannot change the stored set through it.
        return s == null || s.isEmpty() ? Set.of() : Set.copyOf(s);
    }

    /**
     * Null owner or survivor is ignored. This does not check that the survivor is in byOwner.
     */
    public void setFollowing(UUID owner, UUID survivor, boolean following) {
        if (owner == null || survivor == null) return;
        if (following) {
            if (followingByOwner.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(survivor)) {
                setDirty();
            }
        } else {
            Set<UUID> s = followingByOwner.get(owner);
            if (s != null && s.remove(survivor)) {
                setDirty();
                // Emptied sets are removed, so an owner with no followers has no following entry
                // when saved.
                if (s.isEmpty()) {
                    followingByOwner.remove(owner);
                }
            }
        }
    }

    public static SurvivorRoster get(MinecraftServer server) {
        // Returns null when there is no server or overworld, so callers must handle that case.
        if (server == null) return null;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return null;
        // The Factory's constructor serves new worlds, and load reads existing data stored under
        // DATA_NAME.
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(SurvivorRoster::new, SurvivorRoster::load),
                DATA_NAME
        );
    }
}
