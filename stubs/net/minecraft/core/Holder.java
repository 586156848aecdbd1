// Stand-in for Minecraft's Holder: a reference to a (usually registered) value.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    // A value handed out without a registry: no id, no tags.
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(ResourceLocation id) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    // A registered entry: knows its key and asks its registry about tags.
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        public Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        /**
         * An unbound reference whose value is null simply returns null here, whereas Minecraft's
         * Holder.Reference throws an IllegalStateException when an unbound value is read.
         */
        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean isBound() {
            return value != null;
        }

        @Override
        public boolean is(ResourceLocation id) {
            return key.location().equals(id);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return owner.isInTag(tag, value);
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key.location() + "=" + value + "}";
        }
    }
}
