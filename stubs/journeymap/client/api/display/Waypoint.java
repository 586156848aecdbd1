// Stand-in for JourneyMap's API Waypoint: a named point of a mod, in a dimension.
package journeymap.client.api.display;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class Waypoint {
    private final String modId;
    private final String id;
    private final String name;
    private final ResourceKey<Level> dimension;
    private final BlockPos position;
    private boolean persistent = true;

    public Waypoint(String modId, String id, String name, ResourceKey<Level> dimension, BlockPos position) {
        this.modId = modId;
        this.id = id;
        this.name = name;
        this.dimension = dimension;
        this.position = position;
    }

    public String getModId() {
        return modId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public BlockPos getPosition() {
        return position;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public Waypoint setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }
}
