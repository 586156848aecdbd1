// Stand-in for Minecraft's ArmedModel: a model whose arms can hold items (the held-item layer needs one).
package net.minecraft.client.model;

/**
 * Minecraft's interface declares translateToHand; this one declares nothing.
 */
public interface ArmedModel {
}
