package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Shared client/server compatibility policy. */
public final class ArtCompatibility {
    /**
     * Either tag admits a weapon: this mod's own tag or the er_animations one.
     */
    private static final TagKey<Item> EXTERNAL = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, "external_weapons"));
    private static final TagKey<Item> ARMAMENTS_EXTERNAL = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("er_animations", "external_weapons"));

    private ArtCompatibility() {}

    /** Namespaces whose weapon presets this mod treats as its own. */
    public static boolean ownsPresetNamespace(String namespace) {
        return "er_animations".equals(namespace)
                || BKWeaponArts.MOD_ID.equals(namespace)
                || "bks_spellcraft".equals(namespace);
    }

    /** Whether an Epic Fight skill id may be used for an art. A missing namespace means
     *  "epicfight"; otherwise the namespace must be "epicfight" or an owned one. */
    public static boolean allowsSkillId(String id) {
        if (id == null || id.isBlank()) return false;
        int colon = id.indexOf(':');
        // "blade" resolves to epicfight. "bks_spellcraft:x" is allowed and "other:x" is rejected.
        // ":x" has an empty namespace and is rejected.
        String namespace = colon < 0 ? "epicfight" : id.substring(0, colon);
        return "epicfight".equals(namespace) || ownsPresetNamespace(namespace);
    }

    /** Items from owned namespaces are allowed; other weapons only when listed in either
     *  external_weapons tag. */
    public static boolean allows(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // An unregistered item yields no key and is rejected.
        return id != null && (ownsPresetNamespace(id.getNamespace())
                || stack.is(EXTERNAL) || stack.is(ARMAMENTS_EXTERNAL));
    }
}
