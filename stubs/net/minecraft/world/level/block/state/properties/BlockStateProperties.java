// Stand-in for Minecraft's BlockStateProperties: the shared vanilla block-state properties used here.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.Plane.HORIZONTAL);

    private BlockStateProperties() {}
}
