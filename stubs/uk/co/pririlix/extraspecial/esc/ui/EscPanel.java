// Stand-in for ExtraSpecial's EscPanel: fills, frames and panels drawn through GuiGraphics.
package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.client.gui.GuiGraphics;

import uk.co.pririlix.extraspecial.esc.theme.EscFrameStyle;

public final class EscPanel {
    private EscPanel() {
    }

    public static void fill(GuiGraphics graphics, EscRect rect, int color) {
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), color);
    }

    public static void renderFrame(GuiGraphics graphics, EscRect rect, int color, int thickness, EscFrameStyle frameStyle) {
        int t = Math.max(1, thickness);
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.y() + t, color);
        graphics.fill(rect.x(), rect.bottom() - t, rect.right(), rect.bottom(), color);
        graphics.fill(rect.x(), rect.y() + t, rect.x() + t, rect.bottom() - t, color);
        graphics.fill(rect.right() - t, rect.y() + t, rect.right(), rect.bottom() - t, color);
    }

    public static void renderPanel(GuiGraphics graphics, EscRect rect, EscUiStyle style) {
        fill(graphics, rect, withOpacity(style.panelFillColor(), style.panelOpacity()));
        renderFrame(graphics, rect, style.panelBorderColor(), style.borderWidth(), style.frameStyle());
    }

    /** The colour with its alpha replaced by opacity (0..1). */
    public static int withOpacity(int color, float opacity) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255f);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
