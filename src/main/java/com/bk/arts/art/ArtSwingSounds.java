/*
 * Attaches server-side sound events to a weapon-art animation. ArtSwingTimeline supplies the swing
 * windows, and each window becomes one timed event at its start. That event finds the item in the
 * swinging hand, plays its base swing sound, and may add a school swing sound sized by the weapon
 * family. A separate pass adds fixed fire swishes at the clip's extra tornado swing times. The
 * clip and visual profile are looked up once per attach call, and every event lambda captures
 * them.
 */
package com.bk.arts.art;

import com.bk.arts.client.ParticleSchoolProfiles;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.bk.arts.vfx.flight.School;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * Server swing sounds for weapon arts: the weapon's base swing sound (or the smashing sound for fists),
 * plus a reviewed school swing sound when the art has a school.
 */
public final class ArtSwingSounds {
    private ArtSwingSounds() {}

    public static void attach(ActionAnimation anim, String clipId) {
        var clip = RosterAnimations.timeline().clip(clipId);
        ParticleSchoolProfiles.Profile visualProfile = ParticleSchoolProfiles.profile(clipId);
        // A profile with more than one hand school lets ArtSwingTimeline mirror each Tool_R phase
        // onto the off hand when the clip has no Tool_L phase.
        boolean fallbackPairIsExplicit = visualProfile != null && visualProfile.handSchools().size() > 1;
        // Tornado swishes come from their own timeline and do not depend on the spans below.
        attachTornadoSwishes(anim, clip);
        for (var span : ArtSwingTimeline.forClip(clip, fallbackPairIsExplicit)) {
            // Only the span's start is used, so a merged span plays a single sound at its opening.
            anim.addEvents(new AnimationEvent.InTimeEvent[]{AnimationEvent.InTimeEvent.create(
                    (float) span.start(), (patch, a, p) -> {
                LivingEntity living = patch.getOriginal();
                // Only a server level plays sounds, so a client-side entity plays nothing here.
                if (!(living.level() instanceof ServerLevel level)) return;
                // Rejects an unknown hand name.
                InteractionHand.valueOf(span.hand());
                // An empty result means nothing is held in that hand for this clip, and the event
                // plays nothing.
                ItemStack stack = WeaponSwingTrails.held(living, clipId, span.hand());
                if (stack.isEmpty()) return;
                CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(stack);
                WeaponCategory cat = cap.getWeaponCategory();
                // A fist item only plays when WeaponSwingTrails.bladedFist accepts it; other fists
                // play nothing.
                if (cat == CapabilityItem.WeaponCategories.FIST
                        && !WeaponSwingTrails.bladedFist(stack)) return;
                // With no visual profile the hint is NONE, and the final school is left to
                // ReviewedArtVariants.school.
                EffectStageConfig.SchoolChoice hint = visualProfile == null
                        ? EffectStageConfig.SchoolChoice.NONE
                        : visualProfile.forHand(span.hand());
                EffectStageConfig.SchoolChoice swingStage = ReviewedArtVariants.school(
                        living, clipId, hint, span.hand());
                // A NONE choice leaves school null, which skips the school sound further down.
                School school = swingStage == EffectStageConfig.SchoolChoice.NONE
                        ? null : PiercingFang.configured(swingStage);
                // The weapon family picks the swing size; the weapon category stands in when it is unknown.
                String weaponFamily = ArtWeaponFamilies.family(stack);
                // For example, an item with no family and the DAGGER category becomes "dagger",
                // which gives SMALL.
                if (weaponFamily.isBlank()) weaponFamily = cat.toString().toLowerCase(java.util.Locale.ROOT);
                // The large test runs first and uses substrings, so "curved_greatsword" is HEAVY.
                // "curved_sword" counts as small only on an exact match.
                boolean large = weaponFamily.contains("greatsword") || weaponFamily.contains("greataxe")
                        || weaponFamily.contains("colossal") || weaponFamily.contains("great_hammer")
                        || weaponFamily.contains("greathammer");
                boolean small = weaponFamily.contains("dagger") || weaponFamily.contains("twinblade")
                        || weaponFamily.equals("curved_sword");
                EffectStageConfig.SizeClass size = large ? EffectStageConfig.SizeClass.HEAVY
                        : small ? EffectStageConfig.SizeClass.SMALL : EffectStageConfig.SizeClass.MEDIUM;
                // The size class only affects the school sound. The base sound is chosen by family
                // inside ArtBaseSwingSounds.
                if (cat == CapabilityItem.WeaponCategories.FIST)
                    // Fists play the item's smashing sound.
                    patch.playSound(cap.getSmashingSound(), 0, 0);
                else ArtBaseSwingSounds.play(level, living, stack, weaponFamily);
                // The school sound plays one block above the entity's feet, after the base sound.
                if (school != null) ReviewedSkillSounds.play(level,
                        living.position().add(0, 1, 0), school, "swing", size);
            }, AnimationEvent.Side.SERVER)});
        }
    }

    /** Plays a fire swing sound at each additional tornado swing time of the clip. */
    private static void attachTornadoSwishes(ActionAnimation anim, RosterTimeline.Clip clip) {
        // Each extra contact time gets a medium fire swing at volume 0.65 and pitch 1, one block
        // above the entity. If no fire swing sound is found, that time plays nothing.
        for (double contactSeconds : TornadoSwingTimeline.additional(clip)) {
            anim.addEvents(new AnimationEvent.InTimeEvent[]{AnimationEvent.InTimeEvent.create(
                    (float) contactSeconds, (patch, a, p) -> {
                LivingEntity living = patch.getOriginal();
                if (!(living.level() instanceof ServerLevel level)) return;
                var swing = ReviewedSkillSounds.get(School.FIRE, "swing",
                        EffectStageConfig.SizeClass.MEDIUM);
                if (swing != null) level.playSound(null, living.getX(), living.getY() + 1,
                        living.getZ(), swing, net.minecraft.sounds.SoundSource.PLAYERS, 0.65F, 1.0F);
            }, AnimationEvent.Side.SERVER)});
        }
    }
}
