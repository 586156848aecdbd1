// Stand-in for Minecraft's Font: a fixed-width font (6 px per character, 9 px lines) that measures and word-wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts 6 px here; Minecraft's Font sums each glyph's own advance width,
        // so real text widths vary by character.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** Word-wraps the text into lines no wider than maxWidth; newlines break lines, over-long words are cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > maxChars) {
                    if (line.length() > 0) {
                        lines.add(line(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(line(word.substring(0, maxChars)));
                    word = word.substring(maxChars);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                    lines.add(line(line.toString()));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line(line.toString()));
        }
        return lines;
    }

    private static FormattedCharSequence line(String text) {
        return () -> text;
    }
}
