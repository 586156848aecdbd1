// Stand-in for Minecraft's DataFixTypes: save-data upgrade kinds (no data fixing happens here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA
}
