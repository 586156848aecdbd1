/*
 * Keeps one world-wide list of radio towers, keyed by dimension and panel position, as saved data
 * attached to the overworld. Every public call goes through get, which loads the list from disk on
 * first use or else creates it empty. registerTower replaces any tower at the same panel, appends
 * the new one and marks the data dirty. Being dirty is what makes the game write the list out
 * through save, and load reads the same three keys back.
 */
package uk.co.pririlix.dead_air.radio;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The radio towers of this world, each keyed by its panel. Stored in the overworld {@link SavedData}
 * so a base's signal range survives a restart.
 */
public final class TowerManager extends SavedData {
    /**
     * File name in the overworld's data storage; with a different name, get finds no saved file
     * and starts with no towers.
     */
    private static final String DATA_NAME = "dead_air_radio_towers";

    /**
     * registerTower removes any entry with the same dimension and panel before it adds one;
     * lookups scan the list from the start.
     */
    private final List<RadioTower> towers = new ArrayList<>();

    private TowerManager() {}

    private static TowerManager load(CompoundTag nbt, HolderLookup.Provider provider) {
        TowerManager data = new TowerManager();
        // A missing "towers" key gives an empty list, so a fresh tag loads as no towers.
        ListTag list = nbt.getList("towers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation dimId = ResourceLocation.tryParse(entry.getString("dim"));
            ResourceLocation stationId = ResourceLocation.tryParse(entry.getString("station"));
            // An entry whose dimension or station id doesn't parse is skipped instead of failing
            // the whole load, and the next save drops it.
            if (dimId == null || stationId == null) continue;
            data.towers.add(new RadioTower(ResourceKey.create(Registries.DIMENSION, dimId),
                    BlockPos.of(entry.getLong("panel")), stationId));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (RadioTower tower : towers) {
            CompoundTag entry = new CompoundTag();
            entry.putString("dim", tower.dimension.location().toString());
            // asLong packs x, y and z into one long, and load unpacks it with BlockPos.of.
            entry.putLong("panel", tower.panelPos.asLong());
            entry.putString("station", tower.stationId.toString());
            list.add(entry);
        }
        nbt.put("towers", list);
        return nbt;
    }

    private static TowerManager get(MinecraftServer server) {
        // Always the overworld's storage, whichever level is asking, so towers in every dimension
        // share this one list.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TowerManager::new, TowerManager::load), DATA_NAME);
    }

    /** The tower whose panel is at {@code panelPos} in this level, or null. */
    @Nullable
    public static RadioTower findTowerForPanel(ServerLevel level, BlockPos panelPos) {
        for (RadioTower tower : get(level.getServer()).towers) {
            // Both the dimension and the position must match, because the same coordinates can
            // hold panels in different dimensions.
            if (tower.dimension.equals(level.dimension()) && tower.panelPos.equals(panelPos)) return tower;
        }
        return null;
    }

    /** Records a tower carrying {@code stationId} at this panel, replacing any tower already there. */
    public static void registerTower(ServerLevel level, BlockPos panelPos, ResourceLocation stationId) {
        TowerManager data = get(level.getServer());
        // Removing first keeps one tower per panel, so registering a panel again just changes its
        // station.
        data.towers.removeIf(t -> t.dimension.equals(level.dimension()) && t.panelPos.equals(panelPos));
        data.towers.add(new RadioTower(level.dimension(), panelPos, stationId));
        // Without setDirty the change stays in memory and is lost on restart.
        data.setDirty();
    }
}
