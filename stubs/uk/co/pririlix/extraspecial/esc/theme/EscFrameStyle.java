// Stand-in for ExtraSpecial's EscFrameStyle: how a panel's frame is drawn.
package uk.co.pririlix.extraspecial.esc.theme;

public enum EscFrameStyle {
    SQUARE,
    ROUNDED
}
