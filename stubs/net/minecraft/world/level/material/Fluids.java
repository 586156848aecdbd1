// Stand-in for Minecraft's Fluids: the vanilla fluid constants (just EMPTY; the flat world has no liquids).
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();

    private Fluids() {}
}
