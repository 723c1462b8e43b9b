/*
 * Registers handlers with an optional Epic Fight addon's stance, poise, reaction and per-hit
 * impact registries by reflection, all under one id. Each handler matches the attacker's currently
 * playing animation to a roster clip by registry name. It then reads the roster data for that clip
 * at the animator's elapsed time. Nothing is registered until register is called. If the stance or
 * poise step fails, disabled is set and every lookup returns null, while failures of the reaction
 * or impact registration are only logged.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterFlatContacts;
import com.bk.arts.art.RosterMeleeSelections;
import com.bk.arts.art.RosterTimeline;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Registers per-phase source poise, reactions and contact impacts with the Epic Fight addon API. */
public final class RosterPhasePoise {
    /**
     * Set only when register's stance and poise step fails; once true, selection and flatContact
     * return null for every contact.
     */
    private static boolean disabled;

    private RosterPhasePoise() {
    }

    /**
     * Kept in its own try so a missing reaction API leaves the multiplier handlers in place.
     */
    private static void registerReactions(ClassLoader loader, ResourceLocation id) {
        try {
            Class<?> reactions = Class.forName("com.epicfightaddon.api.StaggerReactions", false, loader);
            reactions.getMethod("registerMeleeContext", ResourceLocation.class, BiFunction.class)
                    .invoke(null, id, (BiFunction<LivingEntity, StaticAnimation, String>)
                            RosterPhasePoise::reaction);
        } catch (ReflectiveOperationException | LinkageError exception) {
            BKWeaponArts.LOGGER.warn("Exact source melee reactions unavailable; native Epic Fight stun types retained", exception);
        }
    }

    /** Source reaction for the current contact, or null to keep Epic Fight's defaults. */
    public static String reaction(LivingEntity attacker, StaticAnimation animation) {
        var selection = selection(attacker, animation);
        return selection == null ? null : selection.reaction();
    }

    private static Double multiplier(LivingEntity attacker, DynamicAnimation animation) {
        var selection = selection(attacker, animation);
        // 1.0 leaves the weapon's own value unchanged when no clip or selection applies; the same
        // handler serves both stance and poise.
        return selection == null ? 1.0 : selection.outgoingStanceMultiplier();
    }

    private static RosterMeleeSelections.Selection selection(LivingEntity attacker,
            DynamicAnimation animation) {
        if (disabled || attacker == null || animation == null || animation.getRegistryName() == null) return null;
        String name = animation.getRegistryName().toString();
        // Linear scan over all roster clips, matching "bks_weapon_arts:" plus the clip path; the
        // first match wins.
        RosterTimeline.Clip clip = RosterAnimations.timeline().clips().values().stream()
                .filter(candidate -> name.equals("bks_weapon_arts:" + candidate.path()))
                .findFirst().orElse(null);
        if (clip == null) return null;
        try {
            var patch = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
            if (patch == null || patch.getAnimator() == null) return null;
            var player = patch.getAnimator().getPlayerFor(null);
            // The queried animation must be the one actually playing, since the elapsed time is
            // read from that player.
            if (player == null || player.getRealAnimation() == null || player.getRealAnimation().get() != animation) {
                return null;
            }
            // The first access builds Profiles; a failure there surfaces as
            // ExceptionInInitializerError, a LinkageError, and is caught below like other lookup
            // errors.
            return Profiles.VALUE.atContact(clip, player.getElapsedTime());
        } catch (RuntimeException | LinkageError exception) {
            BKWeaponArts.LOGGER.warn("Unable to resolve source poise for {} at this contact; other arts remain enabled",
                    clip.id(), exception);
            return null;
        }
    }

    private static RosterFlatContacts.Impact flatContact(LivingEntity attacker,
            DynamicAnimation animation) {
        if (disabled || attacker == null || animation == null || animation.getRegistryName() == null) return null;
        String name = animation.getRegistryName().toString();
        RosterTimeline.Clip clip = RosterAnimations.timeline().clips().values().stream()
                .filter(candidate -> name.equals("bks_weapon_arts:" + candidate.path()))
                .findFirst().orElse(null);
        if (clip == null) return null;
        var patch = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        if (patch == null || patch.getAnimator() == null) return null;
        var player = patch.getAnimator().getPlayerFor(null);
        return player == null || player.getRealAnimation() == null
                || player.getRealAnimation().get() != animation ? null
                : FlatProfiles.VALUE.atContact(clip, player.getElapsedTime());
    }

    public static void register() {
        try {
            ClassLoader loader = RosterPhasePoise.class.getClassLoader();
            Class<?> stance = Class.forName("com.epicfightaddon.api.StanceAttackMultipliers", false, loader);
            Class<?> poise = Class.forName("com.epicfightaddon.api.PoiseAttackMultipliers", false, loader);
            // Both class lookups and both method lookups happen before any invoke, so a missing
            // class registers nothing and sets disabled.
            var register = stance.getMethod("registerContext", ResourceLocation.class, BiFunction.class);
            var poiseRegister = poise.getMethod("registerContext", ResourceLocation.class, BiFunction.class);
            BiFunction<LivingEntity, DynamicAnimation, Double> handler = RosterPhasePoise::multiplier;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "reviewed_source_phases");
            register.invoke(null, id, handler);
            // If this invoke fails after the stance registration, disabled is set and the already
            // registered stance handler returns 1.0 from then on.
            poiseRegister.invoke(null, id, handler);
            // Reactions and flat contacts are attempted only after both multiplier registrations
            // succeeded.
            registerReactions(loader, id);
            registerFlatContacts(loader, id);
        } catch (ReflectiveOperationException | LinkageError exception) {
            disabled = true;
            BKWeaponArts.LOGGER.warn("Per-phase source poise API unavailable; normal weapon values retained", exception);
        }
    }

    private static void registerFlatContacts(ClassLoader loader, ResourceLocation id) {
        try {
            // The impact constructor is resolved once, and the handler builds one instance per
            // contact from the poise, stance and retain-maximum values.
            var impact = Class.forName("com.epicfightaddon.data.MeleeImpact", false, loader)
                    .getConstructor(double.class, double.class, boolean.class);
            var registry = Class.forName("com.epicfightaddon.api.MeleeHitPoise", false, loader)
                    .getMethod("registerContext", ResourceLocation.class, BiFunction.class);
            BiFunction<LivingEntity, DynamicAnimation, Object> handler = (attacker, animation) -> {
                var selected = flatContact(attacker, animation);
                if (selected == null) return null;
                try {
                    return impact.newInstance(
                            selected.poise(), selected.stance(), selected.retainWeaponMaximum());
                } catch (ReflectiveOperationException exception) {
                    // Wrapped as unchecked because a BiFunction cannot throw a checked exception.
                    throw new IllegalStateException(exception);
                }
            };
            registry.invoke(null, id, handler);
        } catch (ReflectiveOperationException | LinkageError exception) {
            BKWeaponArts.LOGGER.warn("Per-contact fixed impact API unavailable; existing weapon impact retained",
                    exception);
        }
    }

    /**
     * Holder classes defer building the bundled roster data until the first contact lookup, so
     * register does not load it.
     */
    private static final class Profiles {
        static final RosterMeleeSelections VALUE =
                RosterMeleeSelections.bundled(RosterAnimations.timeline());
    }

    private static final class FlatProfiles {
        static final RosterFlatContacts VALUE =
                RosterFlatContacts.bundled(RosterAnimations.timeline());
    }
}
