/*
 * Decides whether a weapon-swing trail may be emitted for an actor, an animation clip name and a
 * hand name ("MAIN_HAND" or "OFF_HAND"). eligible chains the checks in order. attached confirms
 * the clip is known and has a trail window for that hand. allowedWeapon requires a non-empty held
 * item that is not a fist-category weapon, unless its family is claw or pata. Finally the clip's
 * binding must enable trails and the school resolved for the hand must not be NONE. held supplies
 * the item, and it lets a paired art use the main-hand item for an empty hand.
 */
package com.bk.arts.art;

import com.bk.arts.client.ParticleSchoolProfiles;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** Weapon-swing trail emission gate. */
public final class WeaponSwingTrails {
    private WeaponSwingTrails() {}

    /** The item in the given hand; an empty hand of a paired art falls back to the main-hand item. */
    public static ItemStack held(LivingEntity actor, String clip, String hand) {
        // Any other hand string, null included, returns EMPTY before InteractionHand.valueOf,
        // which would throw on a name that is not an enum constant.
        if (actor == null || !("MAIN_HAND".equals(hand) || "OFF_HAND".equals(hand))) return ItemStack.EMPTY;
        ItemStack stack = actor.getItemInHand(InteractionHand.valueOf(hand));
        if (stack.isEmpty()) {
            // An unresolvable clip id, or a clip missing from the timeline, keeps the empty stack.
            // Only a paired-art skill substitutes the main-hand item.
            String id = ParticleSchoolProfiles.canonicalClip(clip);
            RosterTimeline.Clip source = id == null ? null : RosterAnimations.timeline().clip(id);
            if (source != null && RosterAnimations.pairedArt(source.skill())) stack = actor.getMainHandItem();
        }
        return stack;
    }

    public static boolean eligible(LivingEntity actor, String clip, String hand) {
        // A null actor, a clip with no trail window for this hand, or a disallowed weapon returns
        // false before the binding and school lookups run.
        if (actor == null || !attached(clip, hand) || !allowedWeapon(actor, clip, hand)) return false;
        String id = ParticleSchoolProfiles.canonicalClip(clip);
        if (!RosterEffectBindings.weaponTrailsEnabled(id)) return false;
        ParticleSchoolProfiles.Profile profile = ParticleSchoolProfiles.profile(clip);
        // Without a school profile the fallback is NONE, so the final check passes only if
        // ReviewedArtVariants picks a school on its own.
        EffectStageConfig.SchoolChoice fallback = profile == null
                ? EffectStageConfig.SchoolChoice.NONE : profile.forHand(hand);
        return ReviewedArtVariants.school(actor, clip, fallback, hand) != EffectStageConfig.SchoolChoice.NONE;
    }

    public static boolean attached(String clip, String hand) {
        if (!"MAIN_HAND".equals(hand) && !"OFF_HAND".equals(hand)) return false;
        String id = ParticleSchoolProfiles.canonicalClip(clip);
        if (id == null) return false;
        RosterTimeline.Clip source = RosterAnimations.timeline().clip(id);
        if (source == null) return false;
        // Authored visual windows take precedence. When the clip has them, only their ribbon
        // windows decide the hand, and phase-derived spans are not consulted.
        SourceVisualWindows.Profile authored = SourceVisualWindows.forClip(clip);
        if (authored != null) {
            return authored.ribbon().stream().anyMatch(w -> w.hand().equals(hand));
        }
        ParticleSchoolProfiles.Profile profile = ParticleSchoolProfiles.profile(clip);
        // A profile with more than one hand school marks the clip as paired, and that flag shapes
        // the spans RosterTrailWindows derives from the phases.
        boolean paired = profile != null && profile.handSchools().size() > 1;
        return RosterTrailWindows.spans(source.phases(), paired).stream()
                .anyMatch(w -> w.hand().equals(hand));
    }

    public static boolean allowedWeapon(LivingEntity entity, String clip, String hand) {
        ItemStack stack = held(entity, clip, hand);
        // Fist-category weapons get no trail unless bladedFist accepts the item's family.
        return !stack.isEmpty() && (EpicFightCapabilities.getItemStackCapability(stack)
                        .getWeaponCategory() != CapabilityItem.WeaponCategories.FIST
                || bladedFist(stack));
    }

    public static boolean bladedFist(ItemStack stack) {
        String family = ArtWeaponFamilies.family(stack);
        return "claw".equals(family) || "pata".equals(family);
    }
}
