// Stand-in for Minecraft 1.21.1 (net.minecraft.resources.ResourceKey): an id inside a named registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation name) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), name);
    }
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return new ResourceKey<>(registry.location(), id);
    }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
