/*
 * Puts an elemental coating on a caster's main-hand weapon at two moments: when a weapon art is
 * cast, and when an animation from this mod's namespace starts. beforeCast takes a snapshot of the
 * weapon, release generation, tick and selected school. afterCast coats only if that snapshot
 * still matches and a foreign action animation is playing. animationStarted covers the mod's own
 * clips. It skips canonical and Elfriede clips, end stages, and unknown non-attack clips. Both
 * paths end in applyAuthored, which maps the school to a coating id and skips repeats through a
 * per-entity record. It then calls the coating bridge, and clear resets that record.
 */
package com.bk.arts.compat;

import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.ElfriedeSource;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.client.ParticleSchoolProfiles;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.RosterEffectBindings;
import com.bk.arts.vfx.flight.School;

import java.util.Locale;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class WeaponArtCoatings {
    /**
     * The last coating applied per caster, keyed weakly so that discarded entities drop out. It is
     * not synchronized.
     */
    private static final WeakHashMap<LivingEntity, Applied> APPLIED = new WeakHashMap<>();

    private WeaponArtCoatings() {
    }

    /**
     * Returns null unless this is an unlocked weapon art in the ART slot cast by a living
     * server-side caster. afterCast treats a null attempt as nothing to do.
     */
    public static CastAttempt beforeCast(SkillContainer container, ServerPlayerPatch patch) {
        if (container.getSlot() != ArtSkillSlot.ART
                || !ArtCatalogue.isWeaponArt(container.getSkill())
                || ArtCatalogue.isLockedOwnMove(container.getSkill()) || patch == null) return null;
        LivingEntity caster = patch.getOriginal();
        if (caster == null || caster.level().isClientSide || !caster.isAlive()) return null;
        return new CastAttempt(caster.getMainHandItem(), AnimationRelease.generation(caster),
                caster.level().getGameTime(), selectedSchool(caster));
    }

    public static void afterCast(CastAttempt attempt, ServerPlayerPatch patch, boolean cast) {
        if (attempt == null || !cast || patch == null) return;
        LivingEntity caster = patch.getOriginal();
        // Coating goes ahead only if the same ItemStack instance is still held in the same game
        // tick and the release generation has risen above the snapshot.
        if (caster == null || caster.getMainHandItem() != attempt.weapon()
                || caster.level().getGameTime() != attempt.tick()
                || attempt.generation() < 0L
                || AnimationRelease.generation(caster) <= attempt.generation()) return;
        var player = patch.getAnimator().getPlayerFor(null);
        var playing = player == null ? null : player.getRealAnimation();
        if (player == null || player.isEmpty() || player.isEnd()
                || playing == null || !(playing.get() instanceof ActionAnimation)) return;
        // Clips in this mod's own namespace are left to animationStarted.
        if (playing.registryName() != null && "bks_weapon_arts".equals(playing.registryName().getNamespace())) return;
        apply(caster, attempt.school());
    }

    private static String selectedSchool(LivingEntity caster) {
        School school = PiercingFang.school(caster, EffectStageConfig.SchoolChoice.NONE);
        return school == null ? null : school.name();
    }

    /**
     * Maps school names and aliases, ignoring case, to coating ids. For example, "Storm" becomes
     * "lightning" and "dark" becomes "sculk". An unknown name gives null, which makes
     * applyAuthored return false.
     */
    public static String coating(String school) {
        if (school == null) return null;
        return switch (school.toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> "fire";
            case "frost", "frosty" -> "frost";
            case "lightning", "storm" -> "lightning";
            case "holy" -> "holy";
            case "gravity" -> "gravity";
            case "glintstone", "glint", "magic" -> "glintstone";
            case "frenzy", "madness" -> "frenzy";
            case "sleep", "velvet" -> "velvet";
            case "dark", "sculk" -> "sculk";
            case "blood", "bloody" -> "blood";
            case "poison", "poisonous" -> "poison";
            case "death", "destined_death" -> "death";
            default -> null;
        };
    }

    public static void animationStarted(Animator animator, AssetAccessor<? extends StaticAnimation> animation) {
        if (animation == null || animation.registryName() == null
                || !"bks_weapon_arts".equals(animation.registryName().getNamespace())) return;
        var player = animator.getPlayerFor(null);
        // Reference comparison: only the animation actually being played is coated, not one that
        // is merely queued.
        if (player == null || player.isEmpty() || player.isEnd() || player.getRealAnimation() != animation) return;
        LivingEntity caster = animator.getEntityPatch().getOriginal();
        if (caster == null || caster.level().isClientSide || !caster.isAlive()) return;
        if (ParticleSchoolProfiles.canonicalClip(animation.registryName().toString()) != null) return;
        String path = animation.registryName().getPath();
        if (ElfriedeSource.animationPath(path)) return;
        // Takes the last path segment. For example, "arts/slash" gives "slash"; a path with no
        // slash is used whole, since lastIndexOf returns -1.
        String clip = path.substring(path.lastIndexOf('/') + 1);
        var timelineClip = RosterAnimations.timeline().clip(clip);
        if (timelineClip != null) {
            var art = RosterAnimations.timeline().art(timelineClip.skill());
            var stage = art == null ? null
                    : art.stages().get(RosterAnimations.timeline().stageOf(clip));
            if (stage != null && "end".equals(stage.role())) return;
        } else if (!(animation.get() instanceof AttackAnimation)) {
            return;
        }
        // A school bound to the clip takes precedence over the caster's selected school.
        String authored = timelineClip == null ? null : RosterEffectBindings.coatingSchool(clip, caster);
        apply(caster, authored != null ? authored : selectedSchool(caster));
    }

    /**
     * Returns false without coating while a canonical clip is playing. applyAuthored has no such
     * check.
     */
    public static boolean apply(LivingEntity caster, String school) {
        if (caster != null && !caster.level().isClientSide) {
            var patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            var player = patch == null ? null : patch.getAnimator().getPlayerFor(null);
            var animation = player == null ? null : player.getRealAnimation();
            if (animation != null && animation.registryName() != null
                    && ParticleSchoolProfiles.canonicalClip(animation.registryName().toString()) != null) {
                return false;
            }
        }
        return applyAuthored(caster, school);
    }

    public static boolean applyAuthored(LivingEntity caster, String school) {
        String coating = coating(school);
        if (coating == null || caster == null || !caster.isAlive() || caster.level().isClientSide) return false;
        long generation = AnimationRelease.generation(caster);
        if (generation < 0L) return false;
        ItemStack weapon = caster.getMainHandItem();
        Applied current = APPLIED.get(caster);
        // If the same weapon, generation and coating are already recorded, the call reports
        // success without calling the bridge again.
        if (current != null && current.weapon() == weapon
                && current.generation() == generation && current.school().equals(coating)) return true;
        // The timed per-hand API, with 600 ticks on the main hand, is preferred when present. The
        // state is recorded only after the bridge reports success.
        if (WeaponCoatingLink.timedWeaponArtAvailable()
                ? !WeaponCoatingLink.applyTimedWeaponArt(caster, InteractionHand.MAIN_HAND, coating, 600)
                : !WeaponCoatingLink.apply(caster, coating)) return false;
        APPLIED.put(caster, new Applied(weapon, generation, coating));
        return true;
    }

    public static void clear() {
        APPLIED.clear();
        MagicalTrailCoatings.clear();
    }

    private record Applied(ItemStack weapon, long generation, String school) {
    }

    public record CastAttempt(ItemStack weapon, long generation, long tick, String school) {
    }
}
