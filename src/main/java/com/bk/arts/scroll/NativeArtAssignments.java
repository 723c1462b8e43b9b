/*
 * Maps each skill id to the weapon classes whose items give it as their innate skill. It scans
 * every registered item's Epic Fight capability once and caches the result. classesFor builds the
 * map lazily and normalises its keys through key; invalidate drops the map so the next query scans
 * again.
 */
package com.bk.arts.scroll;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * The weapon classes that carry a skill natively: the categories of every registered weapon whose
 * Epic Fight capability gives that skill as its innate skill. Built on first use and dropped when
 * the data (tags, and with them the item capabilities) is reloaded.
 */
public final class NativeArtAssignments {
    /**
     * Null until the first query and again after invalidate; volatile so a map built on one thread
     * is seen whole by others.
     */
    private static volatile Map<String, Set<String>> bySkill;

    private NativeArtAssignments() {}

    /** Upper-case weapon class names carrying the skill natively; empty when none does. */
    public static Set<String> classesFor(String id) {
        if (id == null || id.isBlank()) return Set.of();
        // Read into a local once, so an invalidate between the null check and the lookup cannot
        // leave this reading null.
        Map<String, Set<String>> map = bySkill;
        if (map == null) bySkill = map = build();
        return map.getOrDefault(key(id), Set.of());
    }

    /** Forgets the assignments; the next query rebuilds them. */
    public static void invalidate() { bySkill = null; }

    private static String key(String id) {
        String k = id.trim().toLowerCase(Locale.ROOT);
        // Ids are trimmed and lower-cased, and a bare id is taken as Epic Fight's: " Foo " becomes
        // "epicfight:foo", so callers may pass either form.
        return k.indexOf(':') < 0 ? "epicfight:" + k : k;
    }

    private static Map<String, Set<String>> build() {
        Map<String, Set<String>> map = new HashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            // Items whose default stack is empty, such as air, are skipped.
            if (stack.isEmpty()) continue;
            CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(stack);
            if (capability == null || capability.isEmpty()) continue;
            WeaponCategory category = capability.getWeaponCategory();
            // Items with no capability, or classed as not a weapon, carry no native skill.
            if (category == null || category == CapabilityItem.WeaponCategories.NOT_WEAPON) continue;
            Skill skill;
            try {
                // Without a wielder the capability answers for its default style.
                skill = capability.getInnateSkill(null, stack);
            } catch (RuntimeException e) {
                // A capability that cannot answer without a wielder is skipped, so it does not
                // abort the whole scan.
                continue;
            }
            if (skill == null || skill.getRegistryName() == null) continue;
            // Each skill's classes keep first-seen order, and a class appears once however many of
            // its items share the skill.
            map.computeIfAbsent(key(skill.getRegistryName().toString()), k -> new LinkedHashSet<>())
                    .add(category.toString().toUpperCase(Locale.ROOT));
        }
        // The sets are made read-only because classesFor hands them out directly.
        map.replaceAll((k, v) -> Collections.unmodifiableSet(v));
        return map;
    }
}
