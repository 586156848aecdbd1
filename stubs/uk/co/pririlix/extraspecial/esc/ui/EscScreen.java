// Stand-in for ExtraSpecial's EscScreen: a screen styled by an EscUiStyle; init() calls buildLayout(), which adds buttons with addButton.
package uk.co.pririlix.extraspecial.esc.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class EscScreen extends Screen {
    protected final EscUiStyle style;

    protected EscScreen(Component title, EscUiStyle style) {
        super(title);
        this.style = style;
    }

    @Override
    protected void init() {
        buildLayout();
    }

    protected abstract void buildLayout();

    protected Button addButton(Component label, EscRect bounds, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(label, onPress)
                .bounds(bounds.x(), bounds.y(), bounds.width(), bounds.height()).build());
    }

    /** Draws the buttons; subclasses draw their own panel and title first. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    public EscUiStyle getStyle() {
        return style;
    }
}
