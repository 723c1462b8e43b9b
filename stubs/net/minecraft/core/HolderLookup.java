// Stand-in for Minecraft 1.21.1 (net.minecraft.core.HolderLookup): looks up registered values by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    /** Every registry's lookup (what recipes assemble against). */
    interface Provider {
        <T> Optional<HolderLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registry);

        default <T> HolderLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) {
            return this.<T>lookup(registry).orElseThrow(() -> new IllegalStateException("Registry " + registry.location() + " not found"));
        }
    }
}
