package uk.co.pririlix.dead_air.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import uk.co.pririlix.dead_air.menu.SurvivorEquipmentMenu;

/** Screen for the survivor equipment menu: gear and hands, the optional 3x3 pack, the player inventory. */
public class SurvivorEquipmentScreen extends AbstractContainerScreen<SurvivorEquipmentMenu> {

    public SurvivorEquipmentScreen(SurvivorEquipmentMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The player inventory starts at y 140 with a pack, else 102 (SurvivorEquipmentMenu).
        this.imageHeight = menu.hasLootPack() ? 222 : 184;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x - 1;
            int y = topPos + slot.y - 1;
            graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
        }
    }
}
