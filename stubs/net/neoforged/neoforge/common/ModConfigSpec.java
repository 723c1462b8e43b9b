// Stand-in for NeoForge (net.neoforged.neoforge.common.ModConfigSpec): a config layout made with its Builder;
// loads its TOML file through night-config, writes the defaults with their comments when the file is absent,
// and corrects missing, mistyped, unknown and out-of-range entries (rewriting the file when it did).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() { return config != null; }

    /**
     * Reads the file (writing the defaults when it is absent, or when it is not valid TOML, after moving the
     * broken file to {@code <name>.bak}), corrects what is wrong and rewrites the file when anything was.
     * May be called again to reload.
     */
    @Override
    public void load(Path file) throws IOException {
        // NeoForge's spec reads no file itself, while this stub does; there the config tracker
        // loads the file and passes the result to the spec.
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (ParsingException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.warn("Config file {} is not valid TOML ({}); moved it to {} and wrote the defaults", file, e.getMessage(), backup);
            }
        }
        this.file = file;
        int corrections = correct(read);
        if (read == null) LOGGER.info("Wrote the default config to {}", file);
        else if (corrections > 0) LOGGER.warn("Corrected {} entr{} of config file {}", corrections, corrections == 1 ? "y" : "ies", file);
        if (read == null || corrections > 0) save();
    }

    /** Writes the current values, with the spec's comments, to the file the spec was loaded from. */
    public void save() {
        if (file == null) throw new IllegalStateException("Cannot save a config that was never loaded");
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    /** Builds the loaded config from what was read (null: nothing), value by value; returns how many entries were fixed. */
    private int correct(CommentedConfig read) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        int fixes = 0;
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : lookup(read, value.path);
            Object fixed = raw == null ? value.defaultRaw() : value.correct(raw);
            if (read != null && (raw == null || !same(raw, fixed))) {
                fixes++;
                LOGGER.warn("Config entry {} in {}: {} -> {}", value.name(), file, raw == null ? "missing" : show(raw), show(fixed));
            }
            out.set(value.path, fixed);
        }
        if (read != null) fixes += countUnknown(read, new ArrayList<>());
        for (ConfigValue<?> value : values) {
            String comment = value.fullComment();
            if (!comment.isEmpty()) out.setComment(value.path, comment);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (out.contains(section.getKey())) out.setComment(section.getKey(), section.getValue());
        }
        config = out;
        return fixes;
    }

    private static Object lookup(UnmodifiableConfig config, List<String> path) {
        Object node = config;
        for (String key : path) {
            if (!(node instanceof UnmodifiableConfig table)) return null;
            node = table.getRaw(List.of(key));
        }
        return node;
    }

    /** Entries of the file (leaves, or tables where the spec has a value) that the spec does not define. */
    private int countUnknown(UnmodifiableConfig table, List<String> prefix) {
        int unknown = 0;
        for (UnmodifiableConfig.Entry entry : table.entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            boolean isValue = values.stream().anyMatch(v -> v.path.equals(path));
            boolean isSection = !isValue && values.stream().anyMatch(v -> v.path.size() > path.size() && v.path.subList(0, path.size()).equals(path));
            if (isSection && entry.getRawValue() instanceof UnmodifiableConfig sub) {
                unknown += countUnknown(sub, path);
            } else if (!isValue) {
                unknown++;
                LOGGER.warn("Config entry {} in {} is not part of the config; removed", String.join(".", path), file);
            }
        }
        return unknown;
    }

    private static String show(Object value) { return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value); }

    private static boolean same(Object raw, Object fixed) {
        if (raw instanceof Number a && fixed instanceof Number b) return a.doubleValue() == b.doubleValue();
        return raw.equals(fixed);
    }

    /** Makes a spec: comments and sections, then one define call per entry, then build(). */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        /** The comment of the next section or entry; several calls add lines. */
        public Builder comment(String comment) {
            pendingComment = pendingComment == null ? comment : pendingComment + "\n" + comment;
            return this;
        }

        public Builder comment(String... lines) { return comment(String.join("\n", lines)); }

        /** Opens a section (dotted names open nested sections); the pending comment becomes its comment. */
        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            checkRange(path, defaultValue, min, max);
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, takeComment()));
        }

        /** A list that may be empty; elements the validator refuses are dropped. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return addList(path, defaultValue, elementValidator, true);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop() for section " + String.join(".", currentPath));
            return new ModConfigSpec(values, sectionComments);
        }

        private <T> ConfigValue<List<? extends T>> addList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator, boolean allowEmpty) {
            for (Object element : defaultValue) {
                if (!elementValidator.test(element)) throw new IllegalArgumentException("Default of " + path + " holds an invalid element: " + element);
            }
            return add(new ListValue<T>(fullPath(path), defaultValue, elementValidator, allowEmpty, takeComment()));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                int n = Math.min(other.path.size(), value.path.size());
                if (other.path.subList(0, n).equals(value.path.subList(0, n))) {
                    throw new IllegalArgumentException("Config entry " + value.name() + " clashes with " + other.name());
                }
            }
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }

        private static List<String> split(String path) {
            List<String> parts = Arrays.asList(path.split("\\."));
            if (parts.stream().anyMatch(String::isEmpty)) throw new IllegalArgumentException("Bad config path: " + path);
            return parts;
        }

        private static <N extends Comparable<N>> void checkRange(String path, N value, N min, N max) {
            if (min.compareTo(max) > 0) throw new IllegalArgumentException("Range of " + path + " is empty: " + min + " ~ " + max);
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) throw new IllegalArgumentException("Default of " + path + " (" + value + ") is outside " + min + " ~ " + max);
        }
    }

    /** One entry of a spec: read with get() once the spec is loaded, changed with set(), written with save(). */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final String comment;
        private final Predicate<Object> validator;
        ModConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
            this.validator = validator;
        }

        public T getDefault() { return defaultSupplier.get(); }

        /**
         * This stub looks the value up in the loaded table on every call, unlike NeoForge, which
         * caches it until the config is reloaded.
         */
        @Override
        public T get() { return fromRaw(loadedConfig().get(path)); }

        /** The value as the TOML file holds it. */
        Object toRaw(T value) { return value; }

        @SuppressWarnings("unchecked")
        T fromRaw(Object raw) { return (T) raw; }

        /** The file's value when valid, else a repaired value, else the default. */
        Object correct(Object raw) { return validator.test(raw) ? raw : defaultRaw(); }

        final Object defaultRaw() { return toRaw(getDefault()); }

        /** Lines added under the entry's own comment (ranges, allowed values). */
        String describe() { return ""; }

        final String fullComment() {
            StringBuilder text = new StringBuilder(comment == null ? "" : comment);
            String extra = describe();
            if (!extra.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(extra);
            return text.toString();
        }

        final String name() { return String.join(".", path); }

        private ModConfigSpec spec() {
            if (spec == null) throw new IllegalStateException("Config entry " + name() + " belongs to no built spec");
            return spec;
        }

        private CommentedConfig loadedConfig() {
            CommentedConfig config = spec().config;
            if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + name());
            return config;
        }

        @Override public String toString() { return name() + (spec != null && spec.config != null ? "=" + get() : ""); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, () -> defaultValue, comment, o -> o instanceof Boolean);
        }

        @Override Object correct(Object raw) {
            if (raw instanceof Boolean) return raw;
            if (raw instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.parseBoolean(s);
            return defaultRaw();
        }

        @Override public boolean getAsBoolean() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, () -> defaultValue, comment, o -> o instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override Object correct(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) return defaultRaw();
            return Math.max(min, Math.min(max, n.doubleValue()));
        }

        @Override Double fromRaw(Object raw) { return ((Number) raw).doubleValue(); }
        @Override String describe() { return "Range: " + min + " ~ " + max; }
        @Override public double getAsDouble() { return get(); }
    }

    /** A list entry: invalid elements are dropped; an empty list falls back to the default unless empty is allowed. */
    private static final class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;
        private final boolean allowEmpty;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator, boolean allowEmpty, String comment) {
            super(path, () -> defaultValue, comment, o -> o instanceof List<?>);
            this.elementValidator = elementValidator;
            this.allowEmpty = allowEmpty;
        }

        @Override Object toRaw(List<? extends T> value) { return new ArrayList<>(value); }

        @SuppressWarnings("unchecked")
        @Override List<? extends T> fromRaw(Object raw) { return Collections.unmodifiableList(new ArrayList<>((List<T>) raw)); }

        @Override Object correct(Object raw) {
            if (!(raw instanceof List<?> list)) return defaultRaw();
            List<Object> kept = list.stream().filter(elementValidator).collect(Collectors.toCollection(ArrayList::new));
            if (kept.isEmpty() && !allowEmpty) return defaultRaw();
            return kept;
        }
    }
}
