// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu; draws its title, the inventory label and each filled slot as "<count>x <item name>".
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Draws slot contents as text in place of the item icons, highlights, tooltips and carried stack
 * that Minecraft's container screen renders.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                // Text at the slot's position stands in for the item icon and count Minecraft
                // draws there.
                graphics.drawString(font, stack.getCount() + "x " + stack.getHoverName().getString(),
                        leftPos + slot.x, topPos + slot.y, 0xFFFFFFFF, false);
            }
        }
        renderLabels(graphics, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, leftPos + inventoryLabelX, topPos + inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Closing the screen closes the menu on the server (the stand-in shares the server's menu object). */
    @Override
    public void removed() {
        net.minecraft.server.level.ServerPlayer owner = minecraft.serverPlayer();
        if (owner != null && owner.containerMenu == menu) {
            owner.closeContainer();
        }
    }
}
