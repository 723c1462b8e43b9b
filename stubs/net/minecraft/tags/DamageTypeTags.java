// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.DamageTypeTags): the damage type tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only a few vanilla damage type tags are declared, unlike Minecraft's DamageTypeTags, which lists
 * all of them.
 */
public interface DamageTypeTags {
    TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    TagKey<DamageType> IS_FIRE = create("is_fire");
    TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    TagKey<DamageType> IS_FALL = create("is_fall");
    TagKey<DamageType> NO_KNOCKBACK = create("no_knockback");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
