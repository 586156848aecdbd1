// Stand-in for ExtraSpecial's EscFonts: ids of the fonts ESC text can be drawn in (all drawn with the one stand-in font).
package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.resources.ResourceLocation;

public final class EscFonts {
    public static final ResourceLocation DEFAULT = ResourceLocation.withDefaultNamespace("default");
    public static final ResourceLocation FIRA_CODE = ResourceLocation.fromNamespaceAndPath("extraspecial", "fira_code");

    private EscFonts() {
    }
}
