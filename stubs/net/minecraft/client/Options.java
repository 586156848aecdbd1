// Stand-in for Minecraft's Options: the client settings the mod reads (hide-GUI flag, key mappings).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
