/*
 * Decides whether a source animation row is accepted by checking a fixed set of "animation/row"
 * keys, and otherwise defers to ExpandedSourceRows. incoming singles out one clip and row whose
 * transition effect begins before the clip starts.
 */
package com.bk.arts.art;

import java.util.Set;

/** Allow-list of source animation rows, keyed as "animation/row". */
public final class SourceArtTiming {
    /**
     * Set.of throws at class initialisation if a key repeats, so every entry must be unique;
     * accepts builds its lookup key with the same slash form.
     */
    private static final Set<String> ALLOWED = Set.of(
            "biped_weapon_skill_divine_beast_frost_stomp_attack1/3",
            "biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release/8",
            "biped_weapon_skill_divine_beast_frost_stomp_attack1_variant2/3",
            "biped_weapon_skill_storm_stomp_attack1/2",
            "biped_weapon_skill_the_poison_flower_blooms_twice_attack1/8",
            "biped_weapon_skill_thundercloud_form_attack1/57","biped_weapon_skill_thundercloud_form_attack1/58",
            "biped_weapon_skill_thundercloud_form_attack1/59","biped_weapon_skill_thundercloud_form_attack1/60",
            "biped_weapon_skill_thundercloud_form_attack1/61","biped_weapon_skill_thundercloud_form_attack1/62",
            "biped_weapon_skill_thundercloud_form_attack1/64",
            "biped_weapon_skill_thundercloud_form_attack1_early_release/26",
            "biped_weapon_skill_waterfowl_dance_attack1/54","biped_weapon_skill_waterfowl_dance_attack1/57",
            "biped_weapon_skill_waterfowl_dance_attack1/58","biped_weapon_skill_waterfowl_dance_attack1/59",
            "biped_weapon_skill_waterfowl_dance_attack2/28","biped_weapon_skill_waterfowl_dance_attack2/29",
            "biped_weapon_skill_waterfowl_dance_attack3/45","biped_weapon_skill_waterfowl_dance_attack3/47",
            "biped_weapon_skill_waterfowl_dance_attack3/49","biped_weapon_skill_waterfowl_dance_attack3/55",
            "biped_weapon_skill_wave_of_gold_attack1/2",
            "biped_weapon_skill_storm_assault_attack1/26","biped_weapon_skill_storm_assault_attack1/27");
    private SourceArtTiming() {}

    /**
     * True only for the early-release frost stomp clip at row 8, and only when its incoming
     * transitions hold event 8 spanning time zero. An effect from -0.1 to 0.2 passes; one from 0.0
     * to 0.2 does not.
     */
    public static boolean incoming(RosterTimeline.Clip clip, int row) {
        return clip.id().equals("biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release")
                && row == 8 && clip.incomingTransitions().stream().anyMatch(effect ->
                        effect.sourceEvent() == 8 && effect.start() < 0 && effect.end() > 0);
    }
    /**
     * For ("biped_weapon_skill_storm_stomp_attack1", 2) the key
     * "biped_weapon_skill_storm_stomp_attack1/2" is in the set; pairs not in the set are passed to
     * ExpandedSourceRows.
     */
    public static boolean accepts(String animation, int row) { return ALLOWED.contains(animation + "/" + row)
            || ExpandedSourceRows.accepts(animation, row); }
}
