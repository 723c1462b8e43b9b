// Stand-in for Minecraft 1.21.1 (net.minecraft.core.RegistryAccess): every registry a level sees: the
// built-in ones and the data-driven ones (damage types).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public class RegistryAccess implements HolderLookup.Provider {
    private static RegistryAccess server;
    private final Map<ResourceLocation, Registry<?>> dynamic = new LinkedHashMap<>();

    private RegistryAccess() {
        Registry<DamageType> damageTypes = new Registry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrap(damageTypes);
        dynamic.put(Registries.DAMAGE_TYPE.location(), damageTypes);
    }

    /** The server's registries: made once, with the vanilla damage types and those from data packs. */
    public static synchronized RegistryAccess server() {
        // Only DamageTypes.bootstrap fills the damage-type registry here, and no data-pack entries
        // are added; a Minecraft server loads damage types from its data packs.
        if (server == null) server = new RegistryAccess();
        return server;
    }

    /** The data-driven registries (the built-in ones are in BuiltInRegistries). */
    public Iterable<Registry<?>> dynamicRegistries() { return dynamic.values(); }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> found = dynamic.get(key.location());
        if (found == null) found = BuiltInRegistries.byKey((ResourceKey<Registry<Object>>) (ResourceKey<?>) key);
        return Optional.ofNullable((Registry<E>) found);
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }
}
