/*
 * Persists one Player Base per player UUID as overworld saved data, each base being a dimension
 * key plus an immutable panel position. get(server) returns the single shared instance, building
 * it with load when saved data exists and with the empty constructor otherwise. set and clear mark
 * the data dirty, so save later writes the map under a "bases" compound. In that compound each
 * entry is keyed by the UUID string and holds the dimension id string and the position packed into
 * a long.
 */
package uk.co.pririlix.dead_air.base;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent map of <b>one Player Base per player</b>, keyed by player UUID.
 *
 * <p>Stored server-side in the overworld {@link SavedData}. Each base is a
 * dimension plus the position of its radio panel.</p>
 */
public final class PlayerBaseStorage extends SavedData {

    private static final String DATA_NAME = "dead_air_player_bases";

    /** A player's base: its dimension + the radio-panel position. */
    public static final class Base {
        public final ResourceKey<Level> dimension;
        public final BlockPos panelPos;

        public Base(ResourceKey<Level> dimension, BlockPos panelPos) {
            this.dimension = dimension;
            // immutable() guarantees the stored position cannot be changed later through a mutable
            // BlockPos the caller still holds.
            this.panelPos = panelPos.immutable();
        }
    }

    private final Map<UUID, Base> byPlayer = new HashMap<>();

    // -------------------------------------------------------------------
    //  SavedData boilerplate
    // -------------------------------------------------------------------

    public static PlayerBaseStorage load(CompoundTag nbt, HolderLookup.Provider provider) {
        PlayerBaseStorage data = new PlayerBaseStorage();
        CompoundTag map = nbt.getCompound("bases");
        for (String key : map.getAllKeys()) {
            try {
                // A malformed key makes fromString throw IllegalArgumentException, which the catch
                // below absorbs, so only that one entry is lost.
                UUID id = UUID.fromString(key);
                CompoundTag entry = map.getCompound(key);
                // tryParse returns null rather than throwing on an invalid id, so the bad entry is
                // skipped here instead of reaching the catch.
                ResourceLocation dimId = ResourceLocation.tryParse(entry.getString("dim"));
                if (dimId == null) continue;   // unparseable dimension id — skip
                ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, dimId);
                // Unpacks the long written by asLong in save, so a position round-trips exactly.
                BlockPos pos = BlockPos.of(entry.getLong("pos"));
                data.byPlayer.put(id, new Base(dim, pos));
            } catch (IllegalArgumentException ignored) {
                // Bad UUID string in the file — drop this entry.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        CompoundTag map = new CompoundTag();
        for (Map.Entry<UUID, Base> e : byPlayer.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("dim", e.getValue().dimension.location().toString());
            entry.putLong("pos", e.getValue().panelPos.asLong());
            map.put(e.getKey().toString(), entry);
        }
        nbt.put("bases", map);
        return nbt;
    }

    // -------------------------------------------------------------------
    //  Read API
    // -------------------------------------------------------------------

    @Nullable
    public Base get(UUID player) {
        return byPlayer.get(player);
    }

    // -------------------------------------------------------------------
    //  Mutator API
    // -------------------------------------------------------------------

    public void set(UUID player, ResourceKey<Level> dimension, BlockPos panelPos) {
        byPlayer.put(player, new Base(dimension, panelPos));
        // Without setDirty the new or moved base would not be written on the next save.
        setDirty();
    }

    /** @return true if a base existed and was removed. */
    public boolean clear(UUID player) {
        // Only an actual removal marks the data dirty; clearing a player who has no base changes
        // nothing and returns false.
        if (byPlayer.remove(player) != null) {
            setDirty();
            return true;
        }
        return false;
    }

    /** Immutable snapshot of every base, keyed by player UUID. */
    public Map<UUID, Base> all() {
        // The copy does not change when bases are later set or cleared, so callers can iterate it
        // while clearing entries.
        return Map.copyOf(byPlayer);
    }

    // -------------------------------------------------------------------
    //  Server lookup
    // -------------------------------------------------------------------

    public static PlayerBaseStorage get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Always reading from the overworld means every dimension shares this one map.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerBaseStorage::new, PlayerBaseStorage::load),
                DATA_NAME);
    }
}
