// Stand-in for Minecraft's ClientGamePacketListener: the client side of the play protocol (type only).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
