// Stand-in for Minecraft's ChatComponent: the chat box; each message is printed as [chat] <text> to the local player.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
        String line = "[chat] " + message.getString();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) {
            mc.player.receive(line);
        } else {
            Main.print(line);
        }
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        messages.clear();
    }
}
