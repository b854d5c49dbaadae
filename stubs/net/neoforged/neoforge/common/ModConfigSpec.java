// Stand-in for NeoForge's ModConfigSpec: a tree of named config values built by a Builder; each value reads its default until set.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Nothing is read from or written to a config file; values exist only in memory.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** All values by dotted path, e.g. "Abyssal Invasion.invasionIntervalDays". */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop with no open section");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Comments only document the config file, which the stand-in does not write. */
        public Builder comment(String... comment) {
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            String key = String.join(".", value.getPath());
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate config value " + key);
            values.put(key, value);
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(name);
            return p;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> validator = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(pathOf(name), defaultValue, validator));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unbalanced push/pop in config builder: " + currentPath);
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() { return path; }

        public T get() { return value != null ? value : defaultValue; }

        /** Stores a new value; an invalid one is corrected back to the default, as the config file loader does. */
        public void set(T newValue) {
            // NeoForge's set stores the value as given, without checking it. Here any value that
            // fails the validator, null included, clears the stored value, so get falls back to
            // the default.
            this.value = validator.test(newValue) ? newValue : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }

        public int getAsInt() { return get(); }
    }
}
