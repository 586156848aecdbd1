// Stand-in for Minecraft's Screen: a GUI screen laid out by init() and drawn by render(); its widgets draw their labels.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by Minecraft.setScreen: sets the size and lays the screen out afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    /** The screen's interactive widgets (buttons), in the order they were added. */
    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(children);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Closes this screen if it is still the open one (a reply handled in-process may already have opened another). */
    public void onClose() {
        if (minecraft.screen == this) {
            minecraft.setScreen(null);
        }
    }

    public void removed() {
    }
}
