/*
 * Lists the built-in arts with their bare ids, stamina costs and default weapon categories. byId
 * looks an art up by id. fitsWeapon and fitsItemBound decide whether an art may sit on an item.
 * Both share handsFit, which asks for an empty off hand when WeaponArts gives the art a family.
 */
package com.bk.arts.art;

import com.bk.arts.config.ArtConfig;
import com.bk.arts.scroll.ArtCatalogue;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * The built-in weapon arts. Declaration order matters: ArtPresetHooks picks a preset's stance
 * family from the first art the config allows for its category.
 */
public enum WeaponArt {
    /**
     * Most arts charge the shared stance attack cost; only STOMP sets its own.
     */
    STANCE("stance", WeaponArts.STANCE_ATTACK_STAMINA, "GREATSWORD"),
    STANCE_MOONLIGHT("stance_moonlight", WeaponArts.STANCE_ATTACK_STAMINA, "GREATSWORD"),
    MOONKNIGHT_STANCE("moonknight_stance", WeaponArts.STANCE_ATTACK_STAMINA, "GREATSWORD"),
    KATANA_STANCE("katana_stance", WeaponArts.STANCE_ATTACK_STAMINA, "KATANA", "UCHIGATANA"),
    KATANA_STANCE_MAGIC("katana_stance_magic", WeaponArts.STANCE_ATTACK_STAMINA, "KATANA", "UCHIGATANA"),
    /** The brace and the follow-up each pay this, so a full stomp costs twice as much. */
    STOMP("stomp", 3.0F, "GREATSWORD"),
    WAY_OF_CRUCIBLE("way_of_crucible", WeaponArts.STANCE_ATTACK_STAMINA, "GREATSWORD"),
    COLOSSUS_SLAYER("colossus_slayer", WeaponArts.STANCE_ATTACK_STAMINA, "GREATSWORD");

    /**
     * Cached because values() builds a new array on every call and byId runs a linear search over
     * it.
     */
    private static final WeaponArt[] VALUES = values();

    private final String id;
    private final float staminaCost;
    /** Upper-case Epic Fight weapon categories the art is meant for before any config change. */
    private final List<String> defaultCategories;

    /**
     * List.of keeps the categories immutable and throws if any of them is null.
     */
    WeaponArt(String id, float staminaCost, String... defaultCategories) {
        this.id = id;
        this.staminaCost = staminaCost;
        this.defaultCategories = List.of(defaultCategories);
    }

    /** Bare lower-case id, as stamped on weapons and used in translation keys. */
    public String id() { return id; }

    public float staminaCost() { return staminaCost; }

    public Iterable<String> defaultCategories() { return defaultCategories; }

    /** The art with this bare id, in any letter case; null for null, namespaced or unknown ids. */
    public static WeaponArt byId(String id) {
        if (id == null) return null;
        // " Katana_Stance " becomes "katana_stance" and matches KATANA_STANCE. A namespaced id
        // such as "x:stance" keeps its colon and matches nothing.
        String key = id.trim().toLowerCase(Locale.ROOT);
        for (WeaponArt art : VALUES) if (art.id.equals(key)) return art;
        return null;
    }

    /** Whether the config lets this art ride on the stack's weapon category. */
    public boolean fitsWeapon(PlayerPatch<?> patch, ItemStack stack) {
        WeaponCategory category = ArtCatalogue.categoryOf(stack);
        // An item with no weapon category never fits, whatever the config allows.
        return category != null && ArtConfig.allows(this, category.toString()) && handsFit(patch);
    }

    /**
     * An item that carries this art natively keeps it whatever the category config says; it still
     * has to be a weapon.
     */
    public boolean fitsItemBound(PlayerPatch<?> patch, ItemStack stack) {
        // Only the art DefaultArts names for the stack qualifies. If forStack returns null, equals
        // is false.
        return id.equals(DefaultArts.forStack(stack)) && ArtCatalogue.categoryOf(stack) != null && handsFit(patch);
    }

    /**
     * Stances grip the weapon with both hands, so they need an empty off hand. Without a patch (no
     * wielder known) only the weapon is judged.
     */
    private boolean handsFit(PlayerPatch<?> patch) {
        // Arts that WeaponArts.familyOf maps to null skip the off-hand check.
        if (patch == null || patch.getOriginal() == null || WeaponArts.familyOf(this) == null) return true;
        return patch.getOriginal().getOffhandItem().isEmpty();
    }
}
