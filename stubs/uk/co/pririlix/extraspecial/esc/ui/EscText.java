// Stand-in for ExtraSpecial's EscText: draws text in an ESC font through GuiGraphics (the stand-in has one font); returns the width drawn.
package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class EscText {
    private EscText() {
    }

    public static int drawString(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow,
            ResourceLocation fontId) {
        graphics.drawString(font, text, x, y, color, shadow);
        return font.width(text);
    }

    public static int drawCentered(GuiGraphics graphics, Font font, Component text, int centerX, int y, int color,
            ResourceLocation fontId) {
        int width = font.width(text);
        graphics.drawString(font, text, centerX - width / 2, y, color, false);
        return width;
    }
}
