/*
 * Shows a centred yes/no prompt box and reports the choice to the server as an
 * EbTunePromptResponsePacket carrying the site key. The answered flag is shared by the button
 * handler, the close and removal hooks and suppressDecline, so at most one response is sent. A
 * button press sends its choice, and closing or removing the screen sends a decline unless an
 * answer was already recorded.
 */
package uk.co.pririlix.dead_air.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.EbTunePromptResponsePacket;
import uk.co.pririlix.extraspecial.esc.theme.EscFrameStyle;
import uk.co.pririlix.extraspecial.esc.theme.EscTheme;
import uk.co.pririlix.extraspecial.esc.ui.EscFonts;
import uk.co.pririlix.extraspecial.esc.ui.EscPanel;
import uk.co.pririlix.extraspecial.esc.ui.EscRect;
import uk.co.pririlix.extraspecial.esc.ui.EscScreen;
import uk.co.pririlix.extraspecial.esc.ui.EscText;
import uk.co.pririlix.extraspecial.esc.ui.EscUiStyle;

/**
 * Yes/no prompt for Emergency Broadcast tuning.
 * ESC-styled, renders its own background (does not pause the game), and sends the operator's
 * choice back to the server via {@link EbTunePromptResponsePacket}.
 */
public class EbTunePromptScreen extends EscScreen {

    private static final int BOX_W = 280;
    private static final int BOX_H = 90;

    private static final EscUiStyle STYLE = new EscUiStyle(
            0, 0, 0x16,
            0xE0001808, 0xFF00E050, 1,
            0x5A,
            20, 20, 0xFF41,
            0xA0FFC0,
            8,
            0,
            0xFF00E050,
            0xFF410040, 0xFF410040,
            0x70A080,
            0.92f, EscFrameStyle.SQUARE,
            0.2f, 0.15f, 0f, 1f,
            EscTheme.vanilla());

    private final String siteKey;
    /**
     * Set once a response has been sent or suppressed; every send path checks it first, so later
     * clicks and close hooks send nothing.
     */
    private boolean answered;
    private EscRect boxRect = new EscRect(0, 0, BOX_W, BOX_H);

    public EbTunePromptScreen(String siteKey, String siteKind) {
        super(Component.translatable("screen.dead_air.eb_prompt.title"), STYLE);
        // A null key is replaced before it is stored, so the response packet is never built with
        // null.
        this.siteKey = siteKey != null ? siteKey : "";
    }

    @Override
    protected void buildLayout() {
        // Centres the box in the current screen size; boxRect is recomputed here and read by
        // render for the panel and text rows.
        int x = (this.width - BOX_W) / 2;
        int y = (this.height - BOX_H) / 2;
        this.boxRect = new EscRect(x, y, BOX_W, BOX_H);

        // Buttons end at y + 82, 8 px above the box bottom. Each is (280 - 30) / 2 = 125 wide: yes
        // spans x+10 to x+135 and no spans x+145 to x+270, leaving 10 px margins and a 10 px gap.
        int by = y + BOX_H - 28;
        int bw = (BOX_W - 30) / 2;
        addButton(Component.translatable("screen.dead_air.eb_prompt.yes"),
                new EscRect(x + 10, by, bw, 20), b -> answer(true));
        addButton(Component.translatable("screen.dead_air.eb_prompt.no"),
                new EscRect(x + 20 + bw, by, bw, 20), b -> answer(false));
    }

    /**
     * Sends the chosen answer once, then closes; answered is already true, so the decline check
     * reached through onClose sends nothing more.
     */
    private void answer(boolean accept) {
        if (answered) return;
        answered = true;
        DeadAirNet.sendToServer(new EbTunePromptResponsePacket(siteKey, accept));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        EscPanel.renderPanel(g, this.boxRect, this.style);
        // Style text colours may have no alpha; draw text fully opaque.
        EscText.drawCentered(g, this.font,
                Component.translatable("screen.dead_air.eb_prompt.title"),
                this.width / 2, this.boxRect.y() + 12,
                opaque(this.style.textColorTitle()), EscFonts.DEFAULT);
        EscText.drawCentered(g, this.font,
                Component.translatable("screen.dead_air.eb_prompt.body"),
                this.width / 2, this.boxRect.y() + 30,
                opaque(this.style.textColorBody()), EscFonts.DEFAULT);
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Ensures a colour is drawn with full alpha, preserving its RGB. */
    private static int opaque(int rgbOrArgb) {
        // Only a zero alpha byte is replaced: 0xA0FFC0 becomes 0xFFA0FFC0, while 0xFF00E050 is
        // returned unchanged.
        return (rgbOrArgb & 0xFF000000) == 0 ? (0xFF000000 | (rgbOrArgb & 0x00FFFFFF)) : rgbOrArgb;
    }

    @Override
    public boolean isPauseScreen() {
        // Do not pause the single-player world.
        return false;
    }

    @Override
    public void onClose() {
        declineIfUnanswered();
        super.onClose();
    }

    @Override
    public void removed() {
        declineIfUnanswered();
        super.removed();
    }

    private void declineIfUnanswered() {
        if (answered) return;
        answered = true; // guard against double-send if both hooks fire
        DeadAirNet.sendToServer(new EbTunePromptResponsePacket(siteKey, false));
    }

    /** Marks the prompt as answered so closing it sends no decline packet. */
    public void suppressDecline() {
        this.answered = true;
    }
}
