// Stand-in for Minecraft's MerchantScreen: the trading screen; one button per offer ("2 Emerald -> 3 Bread") makes that trade.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        MerchantOffers offers = menu.getOffers();
        for (int i = 0; i < offers.size(); i++) {
            int index = i;
            // Each offer gets a text button that calls menu.trade directly; Minecraft's
            // MerchantScreen instead lists offers with item icons in a scrollable panel and sends
            // the choice to the server.
            addRenderableWidget(Button.builder(Component.literal(label(offers.get(i))), b -> menu.trade(index))
                    .bounds(leftPos + 5, topPos + 18 + i * 20, 166, 20).build());
        }
    }

    private static String label(MerchantOffer offer) {
        String text = count(offer.getCostA());
        if (!offer.getCostB().isEmpty()) {
            text += " + " + count(offer.getCostB());
        }
        return text + " -> " + count(offer.getResult());
    }

    private static String count(ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }

    // Only the title: the offers fill the screen.
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040, false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
