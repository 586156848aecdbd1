/*
 * Queues radio transmissions and shows them one at a time in a panel centred near the top of the
 * screen. show() appends to a FIFO queue, and clear() empties it and drops the transmission on
 * screen. render() runs every frame. When nothing is current it takes the next transmission and
 * stamps its start time. It then reveals the text character by character, holds it, fades it, and
 * finally drops it. QUEUE, current and startMs are static, so every caller of these methods shares
 * them.
 */
package uk.co.pririlix.dead_air.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import uk.co.pririlix.extraspecial.esc.theme.EscFrameStyle;
import uk.co.pririlix.extraspecial.esc.theme.EscTheme;
import uk.co.pririlix.extraspecial.esc.ui.EscFonts;
import uk.co.pririlix.extraspecial.esc.ui.EscPanel;
import uk.co.pririlix.extraspecial.esc.ui.EscRect;
import uk.co.pririlix.extraspecial.esc.ui.EscText;
import uk.co.pririlix.extraspecial.esc.ui.EscUiStyle;

/**
 * Top-center broadcast panel: types each queued transmission out, holds it, then fades it.
 */
public final class BroadcastHud {

    /**
     * One character is revealed every 28 ms. For 100 characters that gives 2800 ms of typing, then
     * 9000 ms of hold and 1000 ms of fade, so the panel lasts 12800 ms in total.
     */
    private static final long CHAR_MS = 28L;
    private static final long HOLD_MS = 9000L;
    private static final long FADE_MS = 1000L;
    private static final int MAX_WIDTH = 300;

    /**
     * Panel style for story transmissions. It differs from STYLE_NORMAL in its frame, title and
     * accent colours.
     */
    private static final EscUiStyle STYLE_STORY = new EscUiStyle(
            0, 0, 18,
            0xB00A0A0E, 0xFFD03030,
            1, 90, 20, 20,
            0x00D03030, 0x007FE7FF,
            8, 0,
            0xFFD03030, 0xFFFF6060, 0xFFE0A030, 0x009A9A9A,
            0.88f, EscFrameStyle.SQUARE,
            0.20f, 0.12f, 0.0f, 1.0f,
            EscTheme.vanilla()
    );

    private static final EscUiStyle STYLE_NORMAL = new EscUiStyle(
            0, 0, 18,
            0xB00A0A0E, 0xFFE0A030,
            1, 90, 20, 20,
            0x00E0A030, 0x009A9A9A,
            8, 0,
            0xFFE0A030, 0xFFFFC060, 0xFFE0A030, 0x009A9A9A,
            0.88f, EscFrameStyle.SQUARE,
            0.20f, 0.10f, 0.0f, 1.0f,
            EscTheme.vanilla()
    );

    private record Transmission(String title, List<String> lines, boolean decoded, boolean story) {}

    private static final Deque<Transmission> QUEUE = new ArrayDeque<>();
    private static Transmission current;
    /**
     * Wall-clock time at which the current transmission was first drawn, not when it was queued.
     */
    private static long startMs;

    private BroadcastHud() {}

    public static void show(String title, List<String> lines, boolean decoded, boolean story) {
        // List.copyOf snapshots the lines, so later changes to the caller's list do not alter the
        // text. It throws on a null element.
        QUEUE.add(new Transmission(title, List.copyOf(lines), decoded, story));
    }

    public static void clear() {
        QUEUE.clear();
        current = null;
    }

    public static void render(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        long now = System.currentTimeMillis();
        // The queue is polled only when no transmission is showing. A transmission's timer
        // therefore starts on its first rendered frame, after the previous one has expired.
        if (current == null) {
            current = QUEUE.poll();
            if (current == null) {
                return;
            }
            startMs = now;
        }
        int totalChars = 0;
        for (String line : current.lines) {
            totalChars += line.length();
        }
        // Typing time depends on raw character count, not on the wrapped layout.
        long typeMs = totalChars * CHAR_MS;
        long elapsed = now - startMs;
        // After typing, hold and fade have all elapsed, the transmission is dropped, and the next
        // frame pulls the next one from the queue.
        if (elapsed > typeMs + HOLD_MS + FADE_MS) {
            current = null;
            return;
        }
        // Alpha falls linearly from 1 to 0 across the fade. Halfway through, at elapsed = typeMs +
        // 9000 + 500, alpha is 0.5.
        float alpha = elapsed > typeMs + HOLD_MS
                ? 1f - (elapsed - typeMs - HOLD_MS) / (float) FADE_MS
                : 1f;
        // Keeps the text alpha byte at 8 or more, even on the last fade frame.
        int alphaByte = Math.max(8, (int) (alpha * 255));

        Font font = mc.font;
        // The reveal budget is shared across lines in order. With lines "abc" and "de" and 4
        // characters revealed, "abc" shows in full and "d_" shows partly.
        int revealed = (int) (elapsed / CHAR_MS);
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (String line : current.lines) {
            int take = Math.max(0, Math.min(line.length(), revealed));
            revealed -= line.length();
            // Stops at the first line that has nothing revealed yet, so later lines stay hidden.
            if (take == 0) {
                break;
            }
            String shown = take < line.length() ? line.substring(0, take) + "_" : line;
            wrapped.addAll(font.split(Component.literal(shown), MAX_WIDTH));
        }

        EscUiStyle style = current.story ? STYLE_STORY : STYLE_NORMAL;
        int boxW = MAX_WIDTH + 16;
        // Height is 22 px of header, 10 px per wrapped row and 6 px of padding, so the box grows
        // as rows are typed in.
        int boxH = 22 + wrapped.size() * 10 + 6;
        int x = (width - boxW) / 2;
        int y = 28;
        EscRect panel = new EscRect(x, y, boxW, boxH);
        EscPanel.renderPanel(graphics, panel, style);
        if (alpha < 0.99f) {
            // Darkens the panel as it fades, by a black fill whose alpha rises toward 180.
            EscPanel.fill(graphics, panel, ((int) ((1f - alpha) * 180) << 24));
        }

        // The title dot toggles every 400 ms.
        boolean blink = (now / 400) % 2 == 0;
        int titleColor = (alphaByte << 24) | (style.textColorTitle() & 0xFFFFFF);
        EscText.drawString(graphics, font, (blink ? "● " : "  ") + current.title, x + 8, y + 6, titleColor, false, EscFonts.DEFAULT);

        // Decoded lines use a fixed colour; scrambled lines use the style's muted colour. Both
        // take the fading alpha byte.
        int lineColor = (alphaByte << 24) | ((current.decoded ? 0x7FE7FF : style.mutedColor()) & 0xFFFFFF);
        int ly = y + 20;
        for (var seq : wrapped) {
            graphics.drawString(font, seq, x + 8, ly, lineColor, false);
            ly += 10;
        }
    }
}
