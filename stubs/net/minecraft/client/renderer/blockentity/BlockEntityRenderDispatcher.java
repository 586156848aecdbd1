// Stand-in for Minecraft's BlockEntityRenderDispatcher: the block entity renderer registry; holds nothing here.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
