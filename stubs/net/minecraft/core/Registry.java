// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Registry): id <-> value table of one kind, with the
// tags bound to it at tag reload (see net.minecraft.tags.TagLoader).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
    private final Map<ResourceLocation, List<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Only duplicate ids are refused here; Minecraft's registry also throws once it has been
        // frozen, and this stub never freezes.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key.location(), value); }

    public T get(ResourceLocation id) { return byId.get(id); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    /** A registered value is wrapped with its key (so tags answer for it); another one directly. */
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(this, ResourceKey.create(key, id), value);
    }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entry) {
        T value = byId.get(entry.location());
        // Builds a new Reference on every call; Minecraft keeps one Reference per entry and
        // returns that same instance.
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(this, ResourceKey.create(key, entry.location()), value));
    }
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entry) {
        return getHolder(entry).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + entry.location()));
    }

    /** Replaces every tag of this registry (what a tag reload does). */
    public void bindTags(Map<ResourceLocation, List<T>> bound) {
        tags.clear();
        bound.forEach((id, values) -> tags.put(id, List.copyOf(values)));
    }
    public List<T> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag.location(), List.of()); }
    public boolean isInTag(TagKey<T> tag, T value) {
        for (T v : getTagOrEmpty(tag)) if (v == value) return true;
        return false;
    }
    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
}
