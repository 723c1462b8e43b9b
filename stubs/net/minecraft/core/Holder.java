// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Holder): a reference to a value, direct or registered
// under a key (then it also answers for the registry's tags).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** Whether the registry's tag holds this value; a direct holder is in no tag. */
    default boolean is(TagKey<T> tag) { return false; }

    /**
     * A lambda here, so two direct holders of one value are never equal, unlike the real
     * record-based Direct holder.
     */
    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A value registered in a registry under a key. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override public T value() { return value; }
        @Override public boolean is(TagKey<T> tag) { return registry.isInTag(tag, value); }
        @Override public boolean equals(Object o) { return o instanceof Reference<?> r && r.key.equals(key) && r.value == value; }
        @Override public int hashCode() { return key.hashCode(); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
