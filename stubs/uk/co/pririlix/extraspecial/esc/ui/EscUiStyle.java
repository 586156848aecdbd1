// Stand-in for ExtraSpecial's EscUiStyle: the colours, sizes and frame of an ESC panel or screen.
package uk.co.pririlix.extraspecial.esc.ui;

import uk.co.pririlix.extraspecial.esc.theme.EscFrameStyle;
import uk.co.pririlix.extraspecial.esc.theme.EscTheme;

public record EscUiStyle(
        int marginX, int marginY, int headerHeight,
        int panelFillColor, int panelBorderColor,
        int borderWidth, int buttonWidth, int buttonHeight, int rowHeight,
        int textColorTitle, int textColorBody,
        int padding, int cornerRadius,
        int accentColor, int focusBorderColor, int secondaryColor, int mutedColor,
        float panelOpacity, EscFrameStyle frameStyle,
        float shadowOpacity, float hoverTint, float animationSpeed, float textScale,
        EscTheme theme) {

    private static final EscUiStyle ACTIVE = new EscUiStyle(
            0, 0, 20,
            0xC0101014, 0xFF5A5A64,
            1, 90, 20, 20,
            0xFFFFFFFF, 0xFFD8D8D8,
            6, 0,
            0xFF7FE7FF, 0xFFFFD060, 0xFF88C0A0, 0xFF9A9A9A,
            0.85f, EscFrameStyle.SQUARE,
            0.2f, 0.1f, 0f, 1f,
            EscTheme.vanilla());

    /** The style currently in use for shared HUD elements. */
    public static EscUiStyle active() {
        return ACTIVE;
    }
}
