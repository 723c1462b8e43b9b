/*
 * Chooses the element school a weapon art's visual stage uses. The stage's configured school is
 * the fallback; when it is NONE, the clip's particle profile supplies a per-hand school. The held
 * weapon's school, read through ArtWeaponSchools, then refines that base. Only clips that accept
 * weapon variants fall back to PiercingFang's element when the weapon gives no school name, and a
 * few clips are pinned to fixed schools.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.WeaponSwingTrails;
import com.bk.arts.client.ParticleSchoolProfiles;
import com.bk.arts.vfx.flight.School;

import java.util.Locale;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ReviewedArtVariants {
    /**
     * Art names whose biped_weapon_skill_<art>_ clips accept weapon variants even without a
     * profile flag.
     */
    private static final Set<String> ARTS = Set.of("sacred_blade", "spinning_gravity_thrust", "storm_assault",
            "storm_stomp", "the_poison_flower_blooms_twice", "thundercloud_form", "waterfowl_dance",
            "wave_of_gold", "wolf_assault", "impaling_thrust", "divine_beast_frost_stomp");
    private ReviewedArtVariants() {}

    public static boolean accepts(String clip) {
        ParticleSchoolProfiles.Profile profile = ParticleSchoolProfiles.profile(clip);
        // && binds tighter than ||, so a clip qualifies if its profile flags a weapon variant or
        // its name has a listed prefix.
        return profile != null && profile.weaponVariant() || clip != null
                && ARTS.stream().anyMatch(art -> clip.startsWith("biped_weapon_skill_" + art + "_"));
    }

    public static EffectStageConfig.Choice resolve(LivingEntity actor, String clip, EffectStageConfig.Choice choice) {
        return choice.withSchool(school(actor, clip, choice.school()));
    }

    public static String wake(EffectStageConfig.SchoolChoice schoolChoice) {
        // Named schools map to fixed strings, NONE gives null, and any other constant gives its
        // lowercase enum name.
        return switch (schoolChoice) {
            case NONE -> null;
            case FIRE -> "fiery";
            case FROST -> "frosty";
            case LIGHTNING -> "storm";
            case BLOOD -> "bloody";
            case POISON -> "poisonous";
            case GRAVITY -> "magic";
            case DEATH -> "destined_death";
            case GLINTSTONE -> "glintstone";
            default -> schoolChoice.name().toLowerCase(Locale.ROOT);
        };
    }

    public static EffectStageConfig.SchoolChoice school(LivingEntity actor, String clip,
            EffectStageConfig.SchoolChoice fallback) {
        return school(actor, clip, fallback, "MAIN_HAND");
    }

    public static EffectStageConfig.SchoolChoice school(LivingEntity actor, String clip,
            EffectStageConfig.SchoolChoice fallback, String hand) {
        ParticleSchoolProfiles.Profile profile = ParticleSchoolProfiles.profile(clip);
        // The profile's hand school replaces the fallback only when the fallback is NONE.
        EffectStageConfig.SchoolChoice selected = fallback == EffectStageConfig.SchoolChoice.NONE && profile != null
                ? profile.forHand(hand) : fallback;
        // With no actor no weapon can be read, so the profile-based result stands.
        if (actor == null) return selected;
        if (clip.equals("biped_weaponart_night_and_flame_stance_040060")) return EffectStageConfig.SchoolChoice.GLINTSTONE;
        if (clip.equals("biped_weaponart_night_and_flame_stance_040070")) return EffectStageConfig.SchoolChoice.FIRE;
        if (clip.equals("biped_weapon_skill_impaling_thrust_attack1")) {
            // This thrust always reads the main hand regardless of the hand argument, and passes
            // mixed as true when the weapon is hand-aware.
            var current = ArtWeaponSchools.read(actor, actor.getMainHandItem(), InteractionHand.MAIN_HAND);
            if (current.handAware()) return ArtSchoolSelection.choose(EffectStageConfig.SchoolChoice.NONE, current.wake(), true);
            School element = PiercingFang.school(actor, EffectStageConfig.SchoolChoice.NONE);
            if (element == null) return EffectStageConfig.SchoolChoice.NONE;
            return element == School.GLINT ? EffectStageConfig.SchoolChoice.GLINTSTONE
                    : EffectStageConfig.SchoolChoice.valueOf(element.name());
        }
        // A profile listing more than one hand school counts as mixed, which also blocks the
        // PiercingFang fallback below.
        boolean mixed = profile != null && profile.handSchools().size() > 1;
        InteractionHand interaction = "OFF_HAND".equals(hand) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack held = WeaponSwingTrails.held(actor, clip, hand);
        var current = ArtWeaponSchools.read(actor, held, interaction);
        if (current.handAware()) return ArtSchoolSelection.choose(selected, current.wake(), mixed);
        // Reached when the weapon is not hand-aware: with a mixed profile or no wake name the base
        // result stands, unless the clip accepts variants, in which case PiercingFang's element is
        // used, with GLINT mapped to GLINTSTONE.
        if (mixed || current.wake() == null || current.wake().isBlank()) {
            if (mixed || !accepts(clip)) return selected;
            School element = PiercingFang.school(actor, EffectStageConfig.SchoolChoice.NONE);
            if (element == null) return selected;
            return switch (element) {
                case GLINT -> EffectStageConfig.SchoolChoice.GLINTSTONE;
                case GRAVITY -> EffectStageConfig.SchoolChoice.GRAVITY;
                default -> EffectStageConfig.SchoolChoice.valueOf(element.name());
            };
        }
        return ArtSchoolSelection.choose(selected, current.wake(), false);
    }
}
