// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text; here it just carries its plain string.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    // Stand-in accessor: the plain text of the sequence.
    String getString();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
