// Stand-in for Minecraft's Options: the client settings the mod reads (hide-GUI flag, key mappings, the swap-hands key).
package net.minecraft.client;

public class Options {
    // The vanilla swap-hands key (F): one mapping shared by every Options.
    private static final KeyMapping SWAP_OFFHAND = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory");

    public boolean hideGui;
    public final KeyMapping keySwapOffhand = SWAP_OFFHAND;
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
