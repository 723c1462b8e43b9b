package com.bk.arts.scroll;

import com.bk.arts.art.ArtCompatibility;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * Resolves scroll ids to weapon arts or skills, and decides which weapon classes they may go on.
 */
public final class ArtCatalogue {
    /** Id of the clear scroll, which names no art. */
    public static final String DEFAULT_ASH = "default_ash_of_war";

    private ArtCatalogue() {}

    /** Resolves a skill id (after redirect), or {@code null} when it is not allowed, excluded or unknown. */
    public static Skill skill(String id) {
        if (!ArtCompatibility.allowsSkillId(id)) return null;
        if (id == null || id.isBlank()) return null;
        // Redirect first, so the exclusion check applies to the id actually looked up.
        id = PortableArts.redirect(id);
        // Excluded skills resolve to nothing even when a live skill exists.
        if (SkillCostConfig.isExcluded(id)) return null;
        // A lookup that throws counts as unknown, so callers only ever get a skill or null.
        try {
            return SkillReloadListener.getSkill(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True when the config marks this skill as a weapon's own move. */
    public static boolean isWeaponsOwnMove(Skill skill) {
        if (skill == null) return false;
        // A skill without a registry name is checked with a null id.
        String id = skill.getRegistryName() == null ? null : skill.getRegistryName().toString();
        return SkillCostConfig.isWeaponsOwnMove(id);
    }

    /** True for a weapon's own move that the config gives no scroll. */
    public static boolean isLockedOwnMove(Skill skill) {
        if (skill == null || !isWeaponsOwnMove(skill)) return false;
        String id = skill.getRegistryName() == null ? null
                : skill.getRegistryName().toString();
        return !SkillCostConfig.ownMoveHasScroll(id);
    }

    /** The weapon art for an id, or {@code null} for an unknown or excluded id. */
    public static WeaponArt art(String id) {
        if (id == null || SkillCostConfig.isExcluded(id)) return null;
        return WeaponArt.byId(id);
    }

    /** True when {@code art} resolves as a skill under this mod's namespace. */
    public static boolean scrollsAsSkill(WeaponArt art) {
        // Weapon arts carry bare ids, so the skill form is looked up under the mod namespace.
        return art != null && skill("bks_weapon_arts:" + art.id()) != null;
    }

    /** True for an allowed weapon innate skill. */
    public static boolean isWeaponArt(Skill skill) {
        if (skill == null || skill.getRegistryName() == null
                || !ArtCompatibility.allowsSkillId(skill.getRegistryName().toString())) return false;
        if (skill == null) return false;
        if (skill instanceof WeaponInnateSkill) return true;
        var cat = skill.getCategory();
        // Skills outside WeaponInnateSkill still count when their category name reads
        // WEAPON_INNATE, in any letter case.
        return cat != null && "WEAPON_INNATE".equalsIgnoreCase(cat.toString());
    }

    /** True when this allowed skill carries an art scroll: not excluded, and a weapon's own move
     *  only when the config gives it one. */
    public static boolean hasScroll(Skill skill) {
        if (skill == null || skill.getRegistryName() == null
                || !ArtCompatibility.allowsSkillId(skill.getRegistryName().toString())) return false;
        if (skill == null || skill.getRegistryName() == null) return false;
        String id = skill.getRegistryName().toString();
        // Excluded by config: no scroll at all.
        if (SkillCostConfig.isExcluded(id)) return false;
        // Own moves get a scroll only when the config says so. Every other skill that reaches here
        // gets one.
        if (isWeaponsOwnMove(skill)) return SkillCostConfig.ownMoveHasScroll(id);
        return true;
    }

    /** True for the clear scroll id. */
    public static boolean isClearScroll(String id) {
        return DEFAULT_ASH.equals(id);
    }

    /** Prefixes a bare id with this mod's namespace, unless it is the clear scroll or a weapon art. */
    public static String canonical(String id) {
        // Null and namespaced ids pass through unchanged. For example, "foo", if not an art,
        // becomes "bks_weapon_arts:foo".
        if (id == null || id.indexOf(':') >= 0) return id;
        if (isClearScroll(id) || WeaponArt.byId(id) != null) return id;
        return "bks_weapon_arts:" + id;
    }

    /** True when the id is the clear scroll, a weapon art or a skill. */
    public static boolean resolves(String id) {
        return isClearScroll(id) || art(id) != null || skill(id) != null;
    }

    /** The readable name for an art id. */
    public static Component displayName(String id) {
        if (isClearScroll(id)) return Component.translatable("art.bks_weapon_arts.default_ash_of_war");
        WeaponArt art = art(id);
        if (art != null) return Component.translatable("art.bks_weapon_arts." + art.id());
        Skill skill = skill(id);
        // An unresolved id shows its raw text, or "null" when the id is null.
        return skill != null ? skill.getDisplayName() : Component.literal(String.valueOf(id));
    }

    /** Whether a weapon class may carry the art: the weapon-art config first, then the configured
     *  scroll classes, then the native classes when enabled; otherwise it is allowed. */
    public static boolean allowedOn(String id, WeaponCategory category) {
        if (category == null) return false;
        WeaponArt art = art(id);
        // A weapon art is decided by ArtConfig alone. The scroll-class config and native classes
        // never apply to it.
        if (art != null) return ArtConfig.allows(art, category.toString());
        // Class sets are compared in upper case. Locale.ROOT keeps the user's locale from changing
        // letters.
        String cat = category.toString().toUpperCase(Locale.ROOT);
        Set<String> configured = SkillCostConfig.scrollClassesFor(id);
        // A configured set is final even when empty, and an empty set allows no class.
        if (configured != null) return configured.contains(cat);
        if (SkillCostConfig.useNativeWeaponClasses()) {
            Set<String> nativeClasses = NativeArtAssignments.classesFor(id);
            if (!nativeClasses.isEmpty()) return nativeClasses.contains(cat);
        }
        // When nothing lists classes, every weapon class is allowed.
        return true;
    }

    /** The weapon classes listed for the art, by the same rules as {@link #allowedOn(String, WeaponCategory)};
     *  empty when none are listed. */
    public static List<String> allowedClasses(String id) {
        WeaponArt art = art(id);
        if (art != null) {
            List<String> allowed = new ArrayList<>();
            // Lists only the art's default categories that the config still allows.
            for (String category : art.defaultCategories()) {
                if (ArtConfig.allows(art, category)) allowed.add(category);
            }
            return allowed;
        }
        Set<String> configured = SkillCostConfig.scrollClassesFor(id);
        if (configured != null) return new ArrayList<>(configured);
        if (SkillCostConfig.useNativeWeaponClasses()) {
            Set<String> nativeClasses = NativeArtAssignments.classesFor(id);
            if (!nativeClasses.isEmpty()) return new ArrayList<>(nativeClasses);
        }
        // Empty here means unrestricted, since allowedOn returns true in this case. A configured
        // empty set also gives an empty list but allows nothing.
        return List.of();
    }

    /** Whether the item's weapon class may carry the art. */
    public static boolean allowedOn(String id, ItemStack weapon) {
        WeaponCategory cat = categoryOf(weapon);
        // Items that are not weapons never carry an art.
        return cat != null && allowedOn(id, cat);
    }

    /** The item's own weapon category, or {@code null} for a non-weapon. */
    public static WeaponCategory categoryOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        var item = EpicFightCapabilities.getItemStackCapability(stack);
        if (item == null || item.isEmpty()) return null;
        var cat = item.getWeaponCategory();
        // NOT_WEAPON is treated the same as having no category.
        return cat == null || cat == CapabilityItem.WeaponCategories.NOT_WEAPON ? null : cat;
    }
}
