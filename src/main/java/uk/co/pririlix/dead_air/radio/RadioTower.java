package uk.co.pririlix.dead_air.radio;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A radio tower: the panel at its foot and the station it carries. Kept by {@link TowerManager}. */
public final class RadioTower {
    final ResourceKey<Level> dimension;
    final BlockPos panelPos;
    final ResourceLocation stationId;

    RadioTower(ResourceKey<Level> dimension, BlockPos panelPos, ResourceLocation stationId) {
        this.dimension = dimension;
        this.panelPos = panelPos.immutable();
        this.stationId = stationId;
    }

    /** The station this tower carries, or null when it isn't registered on this server. */
    @Nullable
    public RadioStation getStation() {
        return StationRegistry.getStation(stationId);
    }
}
