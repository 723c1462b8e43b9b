/*
 * Holds a fixed table of impact, armor negation and strike count for four clip keys, and writes
 * one row onto an AttackAnimation as Epic Fight attack-phase properties. The caller names the row
 * by its exact key when the clip is built.
 */
package com.bk.arts.compat;

import java.util.Map;

import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.utils.math.ValueModifier;

/**
 * The combat stats the greatsword weapon skills carried in their Armaments versions, kept so the
 * rebuilt clips hit the way they did: impact, armor negation and how many targets one swing may
 * strike. Damage and stun are the clips' own (WeaponSkillAnimations).
 */
public final class LegacyCombatStats {
    /** Impact is a multiplier of the weapon's impact; armor negation is added in percent. */
    private record Stats(float impact, float armorNegation, int maxStrikes) {}

    /**
     * Lion's Claw lands one heavy, armor-piercing slam; the two spins sweep crowds, the second
     * harder than the first; the dance cuts a few targets at a time.
     */
    private static final Map<String, Stats> STORED = Map.of(
            "lions_claw", new Stats(2.0F, 20.0F, 4),
            "sword_dance", new Stats(1.2F, 10.0F, 3),
            "spinning_slash1", new Stats(1.3F, 0.0F, 5),
            "spinning_slash2", new Stats(1.6F, 10.0F, 5));

    private LegacyCombatStats() {
    }

    /** Puts the stored stats of the key on every phase of the attack; an unknown key is a bug. */
    public static void apply(AttackAnimation animation, String key) {
        Stats stats = STORED.get(key);
        if (stats == null) throw new IllegalArgumentException("No stored combat stats for " + key);
        // A multiplier of 2.0 doubles the weapon's impact, so a weapon with impact 1.5 hits with
        // 3.0 in Lion's Claw.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.IMPACT_MODIFIER, ValueModifier.multiplier(stats.impact()));
        // An adder puts its value on top of the weapon's own armor negation: +20 for Lion's Claw,
        // nothing for the first spin.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.ARMOR_NEGATION_MODIFIER,
                ValueModifier.adder(stats.armorNegation()));
        // Caps the targets one swing may hit, for example five for each spinning slash.
        animation.addProperty(AnimationProperty.AttackPhaseProperty.MAX_STRIKES, stats.maxStrikes());
    }
}
