// Stand-in for Minecraft's ClientboundSetTitleTextPacket: shows a title; printed as "[title] text" when sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    public Component getText() {
        return text;
    }
}
