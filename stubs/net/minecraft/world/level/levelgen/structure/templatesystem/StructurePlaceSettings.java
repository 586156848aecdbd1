// Stand-in for Minecraft's StructurePlaceSettings: rotation and options for placing a structure template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private boolean ignoreEntities;

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
    }
}
