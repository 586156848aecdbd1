// Stand-in for Minecraft's GuiGraphics: records every string drawn as (x, y, text) in draw order; fills and blits draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** One string drawn on screen. */
    public record DrawnText(int x, int y, String text) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Does nothing in this stub, whereas Minecraft's GuiGraphics flushes its buffered draw calls
     * here.
     */
    public void flush() {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        // Color and drop-shadow arguments are ignored and nothing is rendered; Minecraft's
        // GuiGraphics draws the glyphs in that color, with a shadow when asked.
        drawn.add(new DrawnText(x, y, text));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * fill, fillGradient and blit draw nothing in this stub, whereas Minecraft's GuiGraphics fills
     * the rectangle or draws the texture region.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** Stand-in helper: the strings drawn so far, in draw order. */
    public List<DrawnText> drawnText() {
        return List.copyOf(drawn);
    }

    /** Stand-in helper: the drawn strings as lines — same y joined left to right, sorted by y then x. */
    public List<String> textLines() {
        Map<Integer, List<DrawnText>> rows = new TreeMap<>();
        for (DrawnText t : drawn) {
            if (!t.text().isBlank()) {
                rows.computeIfAbsent(t.y(), k -> new ArrayList<>()).add(t);
            }
        }
        List<String> lines = new ArrayList<>();
        for (List<DrawnText> row : rows.values()) {
            row.sort((a, b) -> Integer.compare(a.x(), b.x()));
            StringBuilder line = new StringBuilder();
            for (DrawnText t : row) {
                if (line.length() > 0) {
                    line.append("  ");
                }
                line.append(t.text().strip());
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
