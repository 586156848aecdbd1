// Stand-in for Minecraft's Structure: a kind of generated structure (the flat stand-in world has none).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
