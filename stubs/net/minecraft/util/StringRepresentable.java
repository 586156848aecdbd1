// Stand-in for Minecraft's StringRepresentable: values with a lowercase serialized name (block state enums).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
