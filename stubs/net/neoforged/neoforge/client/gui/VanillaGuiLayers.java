// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla HUD layers, bottom to top, for placing mod layers among them.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CAMERA_OVERLAYS = id("camera_overlays");
    public static final ResourceLocation CROSSHAIR = id("crosshair");
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation BOSS_OVERLAY = id("boss_overlay");
    public static final ResourceLocation TITLE = id("title");
    public static final ResourceLocation CHAT = id("chat");
    public static final ResourceLocation SUBTITLE_OVERLAY = id("subtitle_overlay");

    /** Stand-in helper: the vanilla layers in draw order (they draw nothing here). */
    public static final List<ResourceLocation> ORDER = List.of(CAMERA_OVERLAYS, CROSSHAIR, HOTBAR, BOSS_OVERLAY, TITLE,
            CHAT, SUBTITLE_OVERLAY);

    private VanillaGuiLayers() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
