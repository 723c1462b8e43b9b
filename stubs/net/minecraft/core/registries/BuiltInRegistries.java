// Stand-in for Minecraft 1.21.1 (net.minecraft.core.registries.BuiltInRegistries): the static registries.
// Touching this class also loads the vanilla content the stand-in has (items, blocks, sounds, particles,
// attributes, entity types, data components, recipe serializers).
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    /**
     * A plain registry here, so get of an unknown id gives null; Minecraft's block and item
     * registries are defaulted and give air instead, and its entity type registry gives pig.
     */
    public static final Registry<Block> BLOCK = add(Registries.BLOCK);
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER);

    static {
        // Vanilla content registers itself when its holder class loads; load them all now. (A class this
        // thread is already loading is skipped by the JVM, so the order of first touch does not matter.)
        for (String holder : new String[] {"net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
                "net.minecraft.core.component.DataComponents"}) {
            try {
                Class.forName(holder, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        ALL.put(key.location(), registry);
        return registry;
    }

    /** Every registry, in creation order (the order the host fills them in). */
    public static Iterable<Registry<?>> all() { return ALL.values(); }

    /** The registry a key names; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.get(key.location());
    }
}
