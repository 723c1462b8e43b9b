/*
 * Declares the skill and spell-shape enums and a fixed set of clip names, and answers whether an
 * animation path ends in one of those clips.
 */
package com.bk.arts.vfx.effect;

import java.util.Set;

/**
 * Spell morphs of the ported skills: which skill is morphed, and the shape the spell takes.
 */
public final class Morphs {
    /** The skills whose release can morph into an elemental spell. */
    public enum Skill { STOMP, VACUUM_SLASH }

    /** The spell shapes; each takes its own share of the caster's attack (see InfusedArts.spellShare). */
    public enum Type { BEAM, PATH }

    /**
     * Greatsword skill clips whose element shows only as a weapon trail: their strikes stay plain
     * weapon hits and are never infused.
     */
    private static final Set<String> TRAIL_ONLY = Set.of(
            "biped_greatsword_weapon_art_lions_claw", "biped_greatsword_weapon_art_sword_dance",
            "biped_greatsword_weapon_art_spinning_slash1", "biped_greatsword_weapon_art_spinning_slash2");

    /**
     * No instances; everything here is static.
     */
    private Morphs() {}

    /** True for an animation path (namespace excluded) whose last segment is a trail-only clip. */
    public static boolean trailOnlyAnimation(String path) {
        // With no slash, lastIndexOf gives -1, so the whole path is compared; otherwise only the
        // text after the last slash is compared. Matching is exact and case-sensitive, so
        // "x/biped_greatsword_weapon_art_lions_claw" is true. A null path is false.
        return path != null && TRAIL_ONLY.contains(path.substring(path.lastIndexOf('/') + 1));
    }
}
