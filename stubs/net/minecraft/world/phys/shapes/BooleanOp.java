// Stand-in for Minecraft's BooleanOp: how two shapes are combined (only OR is used here).
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean first, boolean second);
}
