// Stand-in for Minecraft's ItemAttributeModifiers: the attribute bonuses an item gives when held (flat amounts).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Entries are only an attribute and a flat amount; Minecraft's entries also carry an operation and
 * a slot group, so sum adds amounts ignoring both.
 */
public final class ItemAttributeModifiers {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    private final List<Entry> modifiers;

    public ItemAttributeModifiers(List<Entry> modifiers) {
        this.modifiers = List.copyOf(modifiers);
    }

    public List<Entry> modifiers() {
        return modifiers;
    }

    // Total of the amounts this item adds to one attribute.
    public double sum(Holder<Attribute> attribute) {
        double total = 0.0;
        for (Entry e : modifiers) {
            if (e.attribute().value() == attribute.value()) {
                total += e.amount();
            }
        }
        return total;
    }

    public static Builder builder() {
        return new Builder();
    }

    public record Entry(Holder<Attribute> attribute, double amount) {
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, double amount) {
            entries.add(new Entry(attribute, amount));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries);
        }
    }
}
