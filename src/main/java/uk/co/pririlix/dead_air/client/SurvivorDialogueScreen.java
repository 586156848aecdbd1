/*
 * Shows a survivor's dialogue modal and turns its buttons into action packets sent to the server.
 * buildLayout wraps the dialogue line and asks collectButtons for the owned-survivor actions. It
 * then sizes and centres the box and picks one of four button sets: missing but owned, stranded
 * and not owned, another player's survivor, or a reflowed grid of owned actions. Grid buttons go
 * through act, which sends the chosen action and closes the screen; onClose sends action 20 unless
 * act has just opened equipment. render draws the header and the wrapped lines in the rows
 * buildLayout reserved, then the buttons on top.
 */
package uk.co.pririlix.dead_air.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.net.SurvivorScreenPacket;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.extraspecial.esc.theme.EscFrameStyle;
import uk.co.pririlix.extraspecial.esc.theme.EscTheme;
import uk.co.pririlix.extraspecial.esc.ui.EscFonts;
import uk.co.pririlix.extraspecial.esc.ui.EscPanel;
import uk.co.pririlix.extraspecial.esc.ui.EscRect;
import uk.co.pririlix.extraspecial.esc.ui.EscScreen;
import uk.co.pririlix.extraspecial.esc.ui.EscText;
import uk.co.pririlix.extraspecial.esc.ui.EscUiStyle;

/**
 * Dialogue modal for a survivor: recruit, follow, equipment, training,
 * patrol and dismiss actions.
 */
public class SurvivorDialogueScreen extends EscScreen {

    private static final int BOX_W = 340;
    private static final int BOX_H_MIN = 140;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 2;
    /** Row stride for stacked / multi-column button grids. */
    private static final int ROW_STEP = BTN_H + BTN_GAP;

    private static final EscUiStyle DIALOGUE_STYLE = new EscUiStyle(
        0, 0, 22,
        0xE0101418, 0xFF6B8F6B, 1,
        90, BTN_H, BTN_H,
        0xE8E0C8, 0xC8C8C8, 8,
        0,
        0xFF6B8F6B,
        0xFF9AB89A,
        0xFF9AB89A,
        0x909090,
        0.9f,
        EscFrameStyle.SQUARE,
        0.25f, 0.08f, 0f, 1f,
        EscTheme.vanilla()
    );

    private final SurvivorScreenPacket data;
    /**
     * Wrapped dialogue text, rebuilt on each layout and read by render; empty until the first
     * layout.
     */
    private List<FormattedCharSequence> lines = List.of();
    /**
     * Placeholder until buildLayout centres the box; render reads it for every position.
     */
    private EscRect boxRect = new EscRect(0, 0, BOX_W, BOX_H_MIN);
    private int boxH = BOX_H_MIN;
    /** When set, closing the screen does not send the talk-end action (20). */
    private boolean keepTalkingAfterClose;

    public SurvivorDialogueScreen(SurvivorScreenPacket data) {
        super(Component.literal(data.name), DIALOGUE_STYLE);
        this.data = data;
    }

    @Override
    protected void buildLayout() {
        // Wrap width leaves the same 10 px margin on each side that render uses for the text.
        lines = font.split(Component.translatable(data.line), BOX_W - 20);
        // Reserves 10 px per wrapped line, and at least one line's height even if the text wraps
        // to nothing.
        int lineBlock = Math.max(10, lines.size() * 10);
        // 34 is where render starts the dialogue text, below the title and meta rows; 6 px
        // separates the text from the buttons.
        int header = 34 + lineBlock + 6;
        // The full button set can exceed the viewport on short GUIs — reflow
        // into more columns and a tighter row pitch.
        List<Btn> buttons = collectButtons();
        // Only used when the grid is empty: the stranded-and-unowned case stacks two rows, while
        // every other fixed set fits in one.
        int simpleRows = buttons.isEmpty()
            ? (data.missing && data.ownedByYou ? 1 : (data.state == SurvivorEntity.STRANDED && !data.ownedByYou) ? 2 : 1)
            : 0;
        // Leaves 8 px above and below the box, but never drops below BOX_H_MIN, so on very short
        // windows the box can still overflow.
        int maxBox = Math.max(BOX_H_MIN, height - 16);
        int cols = 3;
        int rowStep = ROW_STEP;
        int rows;
        if (buttons.isEmpty()) {
            rows = simpleRows;
        } else {
            rows = (buttons.size() + cols - 1) / cols;
            // Example: 14 buttons under a 70 px header with maxBox 164. Three columns give 5 rows
            // and 70+110+12=192, which is too tall. Four columns give 4 rows and 170, still too
            // tall, so the next step is taken.
            if (header + rows * rowStep + 12 > maxBox) {
                cols = 4;
                rows = (buttons.size() + cols - 1) / cols;
            }
            if (header + rows * rowStep + 12 > maxBox) {
                // Last fallback is five columns, or the button count when that lies between 3 and
                // 5. In the example, 14 buttons become 5 columns and 3 rows, and 70+66+12=148
                // fits.
                cols = Math.min(5, Math.max(3, buttons.size()));
                rows = (buttons.size() + cols - 1) / cols;
            }
            int budget = maxBox - header - 12;
            // Shrinks the row pitch to fit the remaining height, floored at 20 (BTN_H) so buttons
            // may touch but never overlap. Example: budget 50 with 3 rows gives 16, which is
            // raised to 20, and the box is then clamped by maxBox.
            if (rows > 0 && rows * rowStep > budget) rowStep = Math.max(20, budget / rows);
        }
        // Clamps the box between BOX_H_MIN and maxBox; the 12 px is the bottom padding under the
        // last row.
        boxH = Math.min(maxBox, Math.max(BOX_H_MIN, header + rows * rowStep + 12));
        int x = (width - BOX_W) / 2;
        int y = (height - boxH) / 2;
        boxRect = new EscRect(x, y, BOX_W, boxH);

        int bw = 155, gap = 8;
        // Splits the 320 px inner width between columns after the 8 px gaps. Three columns give
        // (320-16)/3=101 and five give 57; the width never goes below 48.
        int tw = Math.max(48, (BOX_W - 20 - gap * (cols - 1)) / cols);
        int btnTop = y + header;

        // These first three branches are exactly the cases where collectButtons returns an empty
        // list, and their row counts match simpleRows.
        if (data.missing && data.ownedByYou) {
            addButton(Component.translatable("screen.dead_air.survivor.follow"),
                new EscRect(x + 10, btnTop, bw, BTN_H), b -> act(SurvivorActionPacket.FOLLOW));
            addButton(Component.translatable("screen.dead_air.survivor.who"),
                new EscRect(x + 20 + bw, btnTop, bw, BTN_H), b -> act(SurvivorActionPacket.WHO_ARE_YOU));
        } else if (data.state == SurvivorEntity.STRANDED && !data.ownedByYou) {
            addButton(Component.translatable("screen.dead_air.survivor.who"),
                new EscRect(x + 10, btnTop, BOX_W - 20, BTN_H),
                b -> act(SurvivorActionPacket.WHO_ARE_YOU));
            // The second row sits one rowStep below the full-width button, which is why simpleRows
            // counts two rows here.
            addButton(Component.translatable("screen.dead_air.survivor.recruit"),
                new EscRect(x + 10, btnTop + rowStep, bw, BTN_H),
                b -> act(SurvivorActionPacket.RECRUIT));
            addButton(Component.translatable("screen.dead_air.survivor.not_now"),
                new EscRect(x + 20 + bw, btnTop + rowStep, bw, BTN_H),
                b -> onClose());
        } else if (!data.ownedByYou) {
            addButton(Component.translatable("gui.done"),
                new EscRect(x + (BOX_W - bw) / 2, btnTop, bw, BTN_H),
                b -> onClose());
        } else {
            int i = 0;
            for (Btn b : buttons) {
                // Fills the grid row by row: index 4 with 3 columns lands in column 1 of row 1.
                int col = i % cols, r = i / cols;
                int bx = x + 10 + col * (tw + gap);
                int by = btnTop + r * rowStep;
                // Each lambda captures its own record, so every button sends the action of the
                // entry it was built from.
                addButton(Component.translatable(b.key),
                    new EscRect(bx, by, tw, BTN_H),
                    btn -> act(b.action));
                i++;
            }
        }
    }

    /**
     * A translation key for the label, paired with the action code sent when the button is
     * pressed.
     */
    private record Btn(String key, int action) {}

    /** Action buttons for an owned survivor, gated by state and profession. */
    private List<Btn> collectButtons() {
        List<Btn> btns = new ArrayList<>();
        // Returning empty here is what makes buildLayout choose one of the fixed layouts instead
        // of the grid.
        if (!data.ownedByYou || data.missing) return btns;
        if (data.state == SurvivorEntity.FOLLOWING) {
            if (data.hasBase) btns.add(new Btn("screen.dead_air.survivor.send_base",
                SurvivorActionPacket.SEND_TO_BASE));
            btns.add(new Btn("screen.dead_air.survivor.settle",
                SurvivorActionPacket.SETTLE));
            btns.add(new Btn("screen.dead_air.survivor.equipment",
                SurvivorActionPacket.OPEN_EQUIPMENT));
            btns.add(new Btn("screen.dead_air.survivor.chat",
                SurvivorActionPacket.IDLE_CHAT));
            if ("medic".equals(data.profession)) btns.add(new Btn(
                "screen.dead_air.survivor.heal", 14));
            btns.add(new Btn("screen.dead_air.survivor.defend",
                SurvivorActionPacket.DEFEND_HERE));
            btns.add(new Btn("screen.dead_air.survivor.dismiss",
                SurvivorActionPacket.DISMISS));
        } else if (data.state == SurvivorEntity.SETTLED) {
            // Settled pilots are not offered the follow action.
            if (!"pilot".equals(data.profession)) btns.add(new Btn(
                "screen.dead_air.survivor.follow", SurvivorActionPacket.FOLLOW));
            btns.add(new Btn("screen.dead_air.survivor.equipment",
                SurvivorActionPacket.OPEN_EQUIPMENT));
            btns.add(new Btn("screen.dead_air.survivor.chat",
                SurvivorActionPacket.IDLE_CHAT));
            if ("medic".equals(data.profession)) btns.add(new Btn(
                "screen.dead_air.survivor.heal", 14));
            if ("civilian".equals(data.profession)) {
                btns.add(new Btn("screen.dead_air.survivor.train_scavenger",
                    15));
                btns.add(new Btn("screen.dead_air.survivor.train_medic",
                    16));
                btns.add(new Btn("screen.dead_air.survivor.train_radio",
                    17));
                btns.add(new Btn("screen.dead_air.survivor.train_military",
                    18));
                btns.add(new Btn("screen.dead_air.survivor.train_pilot",
                    19));
            }
            btns.add(new Btn("screen.dead_air.survivor.defend",
                SurvivorActionPacket.DEFEND_HERE));
            btns.add(new Btn("screen.dead_air.survivor.patrol_add",
                SurvivorActionPacket.PATROL_ADD));
            btns.add(new Btn("screen.dead_air.survivor.patrol_start",
                SurvivorActionPacket.PATROL_START));
            btns.add(new Btn("screen.dead_air.survivor.patrol_clear",
                SurvivorActionPacket.PATROL_CLEAR));
            if (data.hasBase) btns.add(new Btn("screen.dead_air.survivor.send_base",
                SurvivorActionPacket.SEND_TO_BASE));
            if (data.supplyReady) btns.add(new Btn("screen.dead_air.survivor.collect",
                SurvivorActionPacket.COLLECT));
            btns.add(new Btn("screen.dead_air.survivor.dismiss",
                SurvivorActionPacket.DISMISS));
        }
        // Always appended, so an owned, present survivor gets at least one grid button even in
        // states other than following or settled.
        btns.add(new Btn("screen.dead_air.survivor.who", SurvivorActionPacket.WHO_ARE_YOU));
        return btns;
    }

    private void act(int action) {
        // Reset on every action, so only the equipment action suppresses the talk-end packet.
        keepTalkingAfterClose = action == SurvivorActionPacket.OPEN_EQUIPMENT;
        DeadAirNet.sendToServer(new SurvivorActionPacket(data.entityId, action));
        // The chosen action packet is sent before onClose can send its talk-end packet.
        onClose();
    }

    @Override
    public void onClose() {
        // Also reached from the Not now and Done buttons, which bypass act and so keep whatever
        // flag value is already set.
        if (!keepTalkingAfterClose) {
            DeadAirNet.sendToServer(new SurvivorActionPacket(
                data.entityId, 20));
        }
        super.onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background, then panel, then text, and buttons last so they stay on
        // top.
        renderBackground(g, mouseX, mouseY, partialTick);
        EscPanel.renderPanel(g, boxRect, style);

        EscText.drawString(g, font, data.name, boxRect.x() + 10, boxRect.y() + 8,
            opaque(style.textColorTitle()), false, EscFonts.DEFAULT);
        Component prof = Component.translatable("survivor.dead_air.profession."
            + data.profession);
        // Right-aligns the profession inside the 10 px margin by subtracting its rendered width.
        g.drawString(font, prof, boxRect.x() + BOX_W - 10 - font.width(prof),
            boxRect.y() + 8, opaque(style.mutedColor()), false);
        Component meta = Component.translatable("survivor.dead_air.personality."
                + data.personality)
            .append(" · ")
            .append(Component.translatable("survivor.dead_air.duty." + data.jobId));
        g.drawString(font, meta, boxRect.x() + 10, boxRect.y() + 20,
            opaque(style.secondaryColor()), false);

        // Starts at the same 34 px offset that buildLayout reserved in the header, stepping 10 px
        // per line to match lineBlock.
        int ly = boxRect.y() + 34;
        for (FormattedCharSequence seq : lines) {
            g.drawString(font, seq, boxRect.x() + 10, ly, opaque(style.textColorBody()), false);
            ly += 10;
        }

        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Gives a colour without an alpha byte a fully opaque alpha. */
    private static int opaque(int rgbOrArgb) {
        // Example: 0xE8E0C8 has no alpha byte and becomes 0xFFE8E0C8, while 0xFF6B8F6B is returned
        // unchanged.
        return (rgbOrArgb & 0xFF000000) == 0 ? 0xFF000000 | (rgbOrArgb & 0x00FFFFFF) : rgbOrArgb;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the dialogue instead of pausing single-player.
        return false;
    }
}
