// Stand-in for NeoForge's ClientHooks: fires the client mod-bus registration events and keeps what they register; stand-in helpers let the dev server read the screen as text and press buttons and keys.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public final class ClientHooks {
    /** Default fog of a frame: render distance 12 chunks, overworld sky-ish colour. */
    private static final float DEFAULT_FOG_FAR = 192.0F;

    private static final Options KEY_OPTIONS = new Options();
    private static final List<ResourceLocation> LAYER_ORDER = new ArrayList<>(VanillaGuiLayers.ORDER);
    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new LinkedHashMap<>();
    private static final Map<Item, GeoRenderProvider> ITEM_RENDER_PROVIDERS = new LinkedHashMap<>();
    @Nullable
    private static Fog lastFog;

    /** The fog of the last frame drawn by renderScreenText: custom when a listener cancelled RenderFog. */
    public record Fog(float near, float far, float red, float green, float blue, boolean custom) {
    }

    private ClientHooks() {
    }

    /** Called by the mod loader for each mod bus on the client, after FMLClientSetupEvent: posts the client registration events. */
    public static void fireClientSetup(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(KEY_OPTIONS));
        modBus.post(new RegisterGuiLayersEvent(LAYER_ORDER, LAYERS));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS));
        // GeckoLib's part of client setup: each GeoItem hands over its render provider.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof GeoItem geoItem && !ITEM_RENDER_PROVIDERS.containsKey(item)) {
                geoItem.createGeoRenderer(provider -> ITEM_RENDER_PROVIDERS.put(item, provider));
            }
        }
    }

    /** The key mappings mods registered, for the client's options. */
    public static KeyMapping[] registeredKeyMappings() {
        return KEY_OPTIONS.keyMappings.clone();
    }

    /** Builds every registered entity renderer for a starting client (as the resource reload does). */
    public static void createRenderers(Minecraft mc) {
        RENDERERS.clear();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.getEntityModels(),
                new ItemInHandRenderer(), mc.getBlockEntityRenderDispatcher());
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : RENDERER_PROVIDERS.entrySet()) {
            RENDERERS.put(e.getKey(), e.getValue().create(context));
        }
    }

    /** Stand-in helper: the renderer built for an entity type, or null. */
    @Nullable
    public static EntityRenderer<?> getEntityRenderer(EntityType<?> type) {
        return RENDERERS.get(type);
    }

    /** Stand-in helper: the custom renderer a GeoItem provides, or null. */
    @Nullable
    public static BlockEntityWithoutLevelRenderer getItemRenderer(Item item) {
        GeoRenderProvider provider = ITEM_RENDER_PROVIDERS.get(item);
        return provider != null ? provider.getGeoItemRenderer() : null;
    }

    /** Stand-in helper: the HUD layer ids, bottom to top (vanilla ones draw nothing). */
    public static List<ResourceLocation> guiLayers() {
        return List.copyOf(LAYER_ORDER);
    }

    /** Stand-in helper: draws one frame (fog events, HUD layers, then the open screen) and returns its text, line by line. */
    public static List<String> renderScreenText() {
        GuiGraphics graphics = renderFrame();
        return graphics != null ? graphics.textLines() : List.of();
    }

    @Nullable
    private static GuiGraphics renderFrame() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return null;
        }
        if (mc.level != null) {
            ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(1.0, 0.0F, DEFAULT_FOG_FAR));
            ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeFogColor(1.0, 0.75F, 0.85F, 1.0F));
            lastFog = fog.isCanceled()
                    ? new Fog(fog.getNearPlaneDistance(), fog.getFarPlaneDistance(), color.getRed(), color.getGreen(), color.getBlue(), true)
                    : new Fog(0.0F, DEFAULT_FOG_FAR, color.getRed(), color.getGreen(), color.getBlue(), false);
        }
        GuiGraphics graphics = new GuiGraphics(mc);
        for (ResourceLocation id : LAYER_ORDER) {
            LayeredDraw.Layer layer = LAYERS.get(id);
            if (layer != null) {
                layer.render(graphics, DeltaTracker.ONE);
            }
        }
        Screen screen = mc.screen;
        if (screen != null) {
            int mouseX = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth());
            int mouseY = (int) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight());
            screen.render(graphics, mouseX, mouseY, 1.0F);
        }
        return graphics;
    }

    /** Stand-in helper: the fog of the last frame drawn, or null before any. */
    @Nullable
    public static Fog lastFog() {
        return lastFog;
    }

    /** Stand-in helper: the labels of the open screen's visible, active buttons. */
    public static List<String> buttons() {
        List<String> labels = new ArrayList<>();
        for (Button button : buttonsOfScreen()) {
            labels.add(button.getMessage().getString());
        }
        return labels;
    }

    /** Stand-in helper: presses the button whose label equals the text (any case), or else the first that starts with it;
     * with no screen open, frees the mouse and left-clicks where the HUD drew that text. */
    public static boolean click(String label) {
        String wanted = label.trim();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.screen == null) {
            return clickHud(mc, wanted);
        }
        List<Button> buttons = buttonsOfScreen();
        Button match = null;
        for (Button button : buttons) {
            if (button.getMessage().getString().equalsIgnoreCase(wanted)) {
                match = button;
                break;
            }
        }
        if (match == null && !wanted.isEmpty()) {
            for (Button button : buttons) {
                if (button.getMessage().getString().toLowerCase().startsWith(wanted.toLowerCase())) {
                    match = button;
                    break;
                }
            }
        }
        if (match == null) {
            return false;
        }
        match.onPress();
        return true;
    }

    private static boolean clickHud(Minecraft mc, String wanted) {
        GuiGraphics frame = renderFrame();
        GuiGraphics.DrawnText match = null;
        for (GuiGraphics.DrawnText t : frame.drawnText()) {
            String text = t.text().strip();
            if (text.equalsIgnoreCase(wanted)) {
                match = t;
                break;
            }
            if (match == null && !wanted.isEmpty() && text.toLowerCase().startsWith(wanted.toLowerCase())) {
                match = t;
            }
        }
        if (match == null) {
            return false;
        }
        double scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.releaseMouse();
        mc.mouseHandler.setPos(match.x() * scale, match.y() * scale);
        mc.mouseHandler.onPress(0, 1);
        return true;
    }

    private static List<Button> buttonsOfScreen() {
        Minecraft mc = Minecraft.getInstance();
        List<Button> buttons = new ArrayList<>();
        if (mc == null || mc.screen == null) {
            return buttons;
        }
        for (AbstractWidget widget : mc.screen.children()) {
            if (widget instanceof Button button && button.visible && button.active) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    /** Stand-in helper: presses a key mapping by its name ("key.dead_air.party_orders") or the name's last part
     * ("party_orders"); underscores are ignored, so "swap_offhand" is the vanilla "key.swapOffhand". */
    public static boolean pressKey(String name) {
        String wanted = name.trim().toLowerCase().replace("_", "");
        for (KeyMapping key : KeyMapping.all()) {
            String keyName = key.getName().toLowerCase().replace("_", "");
            if (keyName.equals(wanted) || keyName.endsWith("." + wanted)) {
                key.press();
                return true;
            }
        }
        return false;
    }

    /** Stand-in helper: closes the open screen as the Escape key does. */
    public static boolean closeScreen() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.screen == null || !mc.screen.shouldCloseOnEsc()) {
            return false;
        }
        mc.screen.onClose();
        return true;
    }
}
