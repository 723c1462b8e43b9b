// Stand-in for Minecraft 1.21.1 (the vanilla data pack's tags, data/minecraft/tags/**): the vanilla tags the
// stand-in's content takes part in, as the entries of their tag files.
package net.minecraft.tags;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

final class VanillaTags {
    private VanillaTags() {}

    /**
     * Each list keeps only vanilla members that DamageTypes registers; Minecraft's own tags name
     * more damage types.
     */
    private static final Map<String, Map<ResourceLocation, List<String>>> TAGS = Map.of(
            "damage_type", Map.of(
                    DamageTypeTags.BYPASSES_RESISTANCE.location(), List.of("minecraft:out_of_world", "minecraft:generic_kill"),
                    DamageTypeTags.BYPASSES_INVULNERABILITY.location(), List.of("minecraft:out_of_world", "minecraft:generic_kill"),
                    DamageTypeTags.BYPASSES_ARMOR.location(), List.of("minecraft:on_fire", "minecraft:in_wall", "minecraft:drown",
                            "minecraft:starve", "minecraft:fall", "minecraft:magic", "minecraft:indirect_magic", "minecraft:out_of_world",
                            "minecraft:generic_kill"),
                    DamageTypeTags.IS_FIRE.location(), List.of("minecraft:in_fire", "minecraft:on_fire", "minecraft:lava"),
                    DamageTypeTags.IS_EXPLOSION.location(), List.of("minecraft:explosion", "minecraft:player_explosion"),
                    DamageTypeTags.IS_PROJECTILE.location(), List.of("minecraft:arrow", "minecraft:trident"),
                    DamageTypeTags.IS_FALL.location(), List.of("minecraft:fall"),
                    DamageTypeTags.NO_KNOCKBACK.location(), List.of("minecraft:explosion", "minecraft:player_explosion",
                            "minecraft:on_fire", "minecraft:in_fire", "minecraft:lava", "minecraft:magic", "minecraft:indirect_magic",
                            "minecraft:out_of_world", "minecraft:generic_kill", "minecraft:fall", "minecraft:drown", "minecraft:starve")));

    static Map<ResourceLocation, List<String>> entries(String registry) { return TAGS.getOrDefault(registry, Map.of()); }
}
