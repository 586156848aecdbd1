// Stand-in for Minecraft's DirectionProperty: a block-state property over some of the six directions.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, Arrays.asList(values));
    }

    /**
     * Keeps plane order north, east, south, west; the real predicate form yields north, south,
     * west, east.
     */
    public static DirectionProperty create(String name, Iterable<Direction> values) {
        List<Direction> list = new ArrayList<>();
        values.forEach(list::add);
        return new DirectionProperty(name, list);
    }
}
