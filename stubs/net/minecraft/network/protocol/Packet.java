// Stand-in for Minecraft's Packet: marker for a network message aimed at a listener type.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
