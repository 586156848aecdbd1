// Stand-in for ExtraSpecial's EscActionWheelOption: one option of an action wheel (label key + blurb key).
package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.network.chat.Component;

public final class EscActionWheelOption {
    private final String labelKey;
    private final String blurbKey;

    public EscActionWheelOption(String labelKey, String blurbKey) {
        this.labelKey = labelKey;
        this.blurbKey = blurbKey;
    }

    public String labelKey() {
        return labelKey;
    }

    public String blurbKey() {
        return blurbKey;
    }

    public Component label() {
        return Component.translatable(labelKey);
    }

    public Component blurb() {
        return Component.translatable(blurbKey);
    }

    @Override
    public String toString() {
        return "EscActionWheelOption[" + labelKey + "]";
    }
}
