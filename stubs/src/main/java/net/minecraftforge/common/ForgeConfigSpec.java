// Stand-in for Forge's ForgeConfigSpec, backed by a night-config TOML file: values that are missing,
// of the wrong type or out of range are corrected to their defaults, as Forge does.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(final List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Corrects the config in place and returns how many values were corrected. */
    public int correct(final CommentedConfig target) {
        int corrected = 0;
        // Keys in the file that no value defines are kept here, while Forge's correct removes
        // them.
        for (final ConfigValue<?> value : values) {
            final Object raw = target.get(value.path);
            if (!value.validator.test(raw)) {
                target.set(value.path, value.defaultValue);
                corrected++;
            }
            target.setComment(value.path, value.comment);
        }
        return corrected;
    }

    public void setConfig(final CommentedConfig config) {
        this.config = config;
    }

    public static class Builder {
        private final Deque<String> section = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(final String name) {
            section.addLast(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        public Builder comment(final String text) {
            comment = text;
            return this;
        }

        private <V extends ConfigValue<?>> V add(final V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> path(final String name) {
            final List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        public BooleanValue define(final String name, final boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public ConfigValue<String> define(final String name, final String defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, comment, String.class::isInstance));
        }

        public IntValue defineInRange(final String name, final int defaultValue, final int min, final int max) {
            return add(new IntValue(path(name), defaultValue, comment + "\nRange: " + min + " ~ " + max, min, max));
        }

        public ForgeConfigSpec build() {
            final ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;

        ConfigValue(final List<String> path, final T defaultValue, final String comment, final Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = " " + comment.replace("\n", "\n ");
            this.validator = validator;
        }

        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            // Read from the config on every call, where Forge caches the value until the config
            // reloads.
            return spec.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(final List<String> path, final boolean defaultValue, final String comment) {
            super(path, defaultValue, comment, Boolean.class::isInstance);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(final List<String> path, final int defaultValue, final String comment, final int min, final int max) {
            super(path, defaultValue, comment, raw -> raw instanceof Integer number && number >= min && number <= max);
        }
    }
}
