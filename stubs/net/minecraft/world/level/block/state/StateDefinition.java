// Stand-in for Minecraft's StateDefinition: the properties of a block and its states, made on demand and cached.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableList(properties);
        this.factory = factory;
    }

    public O getOwner() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    @Nullable
    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    // The state with every property at its first possible value.
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) {
            values.put(p, p.getPossibleValues().get(0));
        }
        return getState(values);
    }

    // The one state object for exactly these property values.
    public S getState(Map<Property<?>, Comparable<?>> values) {
        if (!values.keySet().equals(new java.util.HashSet<>(properties))) {
            throw new IllegalArgumentException("Values " + values.keySet() + " do not match the properties " + properties + " of " + owner);
        }
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> p : properties) {
            ordered.put(p, values.get(p));
        }
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(ordered);
        return states.computeIfAbsent(key, k -> factory.create(owner, k));
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Only duplicate names are rejected in this stub; Minecraft also rejects names outside
         * lowercase letters, digits and underscores, and properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> have : properties) {
                    if (have.getName().equals(p.getName())) {
                        throw new IllegalArgumentException("Duplicate property " + p.getName() + " on " + owner);
                    }
                }
                properties.add(p);
            }
            return this;
        }

        /**
         * No state is built here, and getState makes each on first request; Minecraft builds every
         * combination up front.
         */
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties), factory);
        }
    }
}
