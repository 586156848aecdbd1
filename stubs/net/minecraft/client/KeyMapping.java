// Stand-in for Minecraft's KeyMapping: a named key binding; a press counts one click (consumeClick) and holds it down for one client tick.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.defaultKey = keyCode;
        this.category = category;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    /** The bound key as shown to the player: letters and digits by name (GLFW codes equal ASCII there). */
    public Component getTranslatedKeyMessage() {
        if ((defaultKey >= 'A' && defaultKey <= 'Z') || (defaultKey >= '0' && defaultKey <= '9')) {
            return Component.literal(String.valueOf((char) defaultKey));
        }
        return Component.literal("Key " + defaultKey);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    /** Stand-in helper: one press of the key (a click, and down until the end of the next client tick). */
    public void press() {
        clickCount++;
        down = true;
    }

    /** Stand-in helper: every key mapping constructed so far. */
    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** Stand-in helper: releases every key (called at the end of each client tick). */
    public static void releaseAll() {
        for (KeyMapping key : ALL) {
            key.down = false;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
