/*
 * Maps a weapon's wake or reforge key to an element, and each element to the visual school it
 * renders with. of() reads the main-hand weapon through ArtWeaponSchools and passes its wake to
 * byReforge.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.School;

import java.util.Locale;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * The element a wielder's weapon carries: its perfume, coating or Armaments wake. NONE when the
 * weapon carries none or the Armaments API is absent.
 */
public enum Element {
    /**
     * Some schools differ from the element's name: NONE draws as WIND and MAGIC as GRAVITY.
     */
    NONE(School.WIND), FIRE(School.FIRE), FROST(School.FROST), LIGHTNING(School.LIGHTNING), HOLY(School.HOLY),
    GLINT(School.GLINT), MAGIC(School.GRAVITY), DARK(School.DARK), BLOOD(School.BLOOD), POISON(School.POISON),
    FRENZY(School.FRENZY), VELVET(School.VELVET);

    private final School school;

    Element(School school) {
        this.school = school;
    }

    /** The visual school of this element; NONE renders as wind, like an unschooled effect. */
    public School school() {
        return school;
    }

    /** The element of the entity's main-hand weapon, read the way the reviewed variants read it. */
    public static Element of(LivingEntity wielder) {
        // Only the main hand is read, so an off-hand weapon never sets the element.
        return byReforge(ArtWeaponSchools.read(wielder, wielder.getMainHandItem(), InteractionHand.MAIN_HAND).wake());
    }

    /** The element of a wake or reforge key, aliases included, ignoring case; NONE when unknown. */
    public static Element byReforge(String key) {
        // A null key is the wake of a weapon whose Armaments API is absent.
        if (key == null) return NONE;
        // Locale.ROOT keeps the lowercasing independent of the server's locale, so "ICE" becomes
        // "ice" and maps to FROST, while a key such as "wind" falls to NONE.
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> FIRE;
            case "frost", "frosty", "ice" -> FROST;
            case "lightning", "storm" -> LIGHTNING;
            case "holy" -> HOLY;
            case "glintstone", "glint" -> GLINT;
            case "magic", "gravity" -> MAGIC;
            case "dark", "sculk" -> DARK;
            case "blood", "bloody" -> BLOOD;
            case "poison", "poisonous" -> POISON;
            case "frenzy", "madness" -> FRENZY;
            case "velvet", "sleep" -> VELVET;
            default -> NONE;
        };
    }
}
