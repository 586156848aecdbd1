// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, set from the mod's config file when it loads.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Reads a flat map keyed by dot-joined paths and never writes anything back, whereas NeoForge
     * corrects missing or invalid entries and then saves the corrected file.
     */
    @Override
    public void acceptConfig(Map<String, Object> read) {
        for (ConfigValue<?> value : values) {
            String key = String.join(".", value.getPath());
            if (read.containsKey(key)) {
                value.load(read.get(key));
            } else {
                value.reset();
            }
        }
        loaded = true;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String path) {
            currentPath.addAll(split(path));
            return this;
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        // Comments, translation keys and restart flags only matter to config screens and written files: accepted and ignored.
        public Builder comment(String comment) {
            return this;
        }

        public Builder comment(String... comment) {
            return this;
        }

        public Builder translation(String key) {
            return this;
        }

        public Builder worldRestart() {
            return this;
        }

        public Builder gameRestart() {
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, raw -> true);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, raw -> {
                T v = coerce(defaultValue, raw);
                return v != null && validator.test(v) ? v : null;
            }));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElement,
                Predicate<Object> elementValidator) {
            // The newElement supplier is ignored here and in the matching defineListAllowEmpty;
            // NeoForge keeps it so config screens can create new list entries.
            return list(path, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, true);
        }

        @SuppressWarnings("unchecked")
        private <T> ConfigValue<List<? extends T>> list(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator,
                boolean allowEmpty) {
            Function<Object, List<? extends T>> convert = raw -> {
                if (!(raw instanceof List<?> l) || (!allowEmpty && l.isEmpty())) {
                    return null;
                }
                for (Object o : l) {
                    if (!elementValidator.test(o)) {
                        return null;
                    }
                }
                return List.copyOf((List<? extends T>) l);
            };
            return add(new ConfigValue<>(fullPath(path), List.copyOf(defaultValue), convert));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> out = new ArrayList<>(currentPath);
            out.addAll(split(path));
            return out;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }

        // The file's value as the default's kind (numbers converted to the default's number class), or null.
        @SuppressWarnings("unchecked")
        private static <T> T coerce(T defaultValue, Object raw) {
            if (raw == null) {
                return null;
            }
            if (defaultValue instanceof Number && raw instanceof Number n) {
                Object v = defaultValue instanceof Integer ? (Object) n.intValue()
                        : defaultValue instanceof Long ? (Object) n.longValue()
                        : defaultValue instanceof Float ? (Object) n.floatValue()
                        : defaultValue instanceof Double ? (Object) n.doubleValue() : null;
                return (T) v;
            }
            if (defaultValue instanceof List<?> && raw instanceof List<?> l) {
                return (T) List.copyOf(l);
            }
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }
    }

    // One value: its path, default and current value. The converter turns a value read from file into T, or null if invalid.
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> converter;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> converter) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.converter = converter;
            this.value = defaultValue;
        }

        /**
         * Returns the default until acceptConfig runs, whereas NeoForge's ConfigValue.get throws
         * IllegalStateException when its config has not loaded yet.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /**
         * Empty in this stub, whereas NeoForge's save writes the current value to the config file.
         */
        public void save() {}

        /**
         * Empty here, whereas NeoForge's clearCache drops the cached value so the next get reads
         * the config again.
         */
        public void clearCache() {}

        void reset() {
            value = defaultValue;
        }

        /**
         * An invalid value is only logged and replaced by the default in memory, and the file
         * stays as read.
         */
        void load(Object raw) {
            T converted = converter.apply(raw);
            if (converted == null) {
                LOGGER.warn("Config value {} has an invalid value '{}', using the default {}", String.join(".", path), raw, defaultValue);
                value = defaultValue;
            } else {
                value = converted;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return getAsBoolean();
        }

        public boolean isFalse() {
            return !getAsBoolean();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.longValue()
                    && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.longValue()
                    && n.longValue() >= min && n.longValue() <= max ? n.longValue() : null);
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, raw -> {
                if (!(raw instanceof String s)) {
                    return null;
                }
                for (T c : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (c.name().equalsIgnoreCase(s.trim())) {
                        return c;
                    }
                }
                return null;
            });
        }
    }
}
