// Stand-in for Minecraft's AttributeSupplier: the default attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, Holder<Attribute>> holders;
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Holder<Attribute>> holders, Map<Attribute, Double> values) {
        this.holders = holders;
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return values.containsKey(attribute.value());
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = values.get(attribute.value());
        // An attribute that is not listed falls back to its default here; Minecraft's supplier
        // throws IllegalArgumentException for it.
        return v != null ? v : attribute.value().getDefaultValue();
    }

    public double getValue(Holder<Attribute> attribute) {
        return attribute.value().sanitizeValue(getBaseValue(attribute));
    }

    // The attributes this supplier lists, as holders.
    public Map<Attribute, Holder<Attribute>> holders() {
        return Collections.unmodifiableMap(holders);
    }

    public static class Builder {
        private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            holders.put(attribute.value(), attribute);
            values.put(attribute.value(), value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(new LinkedHashMap<>(holders), new LinkedHashMap<>(values));
        }
    }
}
