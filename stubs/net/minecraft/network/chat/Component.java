// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    Style getStyle();

    List<Component> getSiblings();

    // Plain text with translations resolved and siblings appended.
    @Override
    String getString();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }
}
