// Stand-in for Minecraft's StructureStart: one generated structure instance; the flat world only has INVALID_START.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);

    @Nullable
    private final Structure structure;

    public StructureStart(@Nullable Structure structure) {
        this.structure = structure;
    }

    public boolean isValid() {
        return structure != null;
    }
}
