// Stand-in for Minecraft's Fluid: a kind of fluid (only "empty" exists here: the stand-in has no liquids).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
