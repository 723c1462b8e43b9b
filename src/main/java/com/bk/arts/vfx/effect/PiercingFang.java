/*
 * Resolves a school for the piercing-fang art and fires one shot: a forward beam for glintstone,
 * or a spear-shaped pebble for any other school. school() takes the held weapon's active somber
 * wake first, then the configured choice, then the caster's Element, then two specific held items
 * that map to DEATH. When no school results, cast() returns false and nothing is spawned. Outside
 * preview the start point is sampled from the weapon tip at 85% of CLIP, and the coating and slash
 * look are applied after firing.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PiercingFang {
    public static final String CLIP = "biped_weapon_skill_piercing_fang_attack1";
    public static final int SOURCE_EVENT = 30;
    public static final int BEAM_TICKS = 6;
    public static final float RELEASE = 0.85F;
    public static final float BEAM_WIDTH = 0.25F;
    public static final double REACH = 40.0D;

    private PiercingFang() {}

    /**
     * One-to-one mapping from the config choice; GLINTSTONE maps to GLINT and NONE to null, which
     * makes cast() fail.
     */
    public static School configured(EffectStageConfig.SchoolChoice choice) {
        return switch (choice) {
            case FIRE -> School.FIRE;
            case FROST -> School.FROST;
            case LIGHTNING -> School.LIGHTNING;
            case HOLY -> School.HOLY;
            case GLINTSTONE -> School.GLINT;
            case GRAVITY -> School.GRAVITY;
            case DARK -> School.DARK;
            case BLOOD -> School.BLOOD;
            case POISON -> School.POISON;
            case WIND -> School.WIND;
            case DEATH -> School.DEATH;
            case FRENZY -> School.FRENZY;
            case VELVET -> School.VELVET;
            case ROT -> School.ROT;
            case NONE -> null;
        };
    }

    public static School school(LivingEntity caster, EffectStageConfig.SchoolChoice choice) {
        ItemStack held = caster.getMainHandItem();
        String wake = ArmamentsProperty.currentWakeOf(held, caster.level().getGameTime());
        if (wake != null && ArmamentsProperty.isSomber(held)) {
            return ArmamentsProperty.schoolOfWake(wake);
        }
        // An explicit choice overrides the Element, but not an active somber wake.
        if (choice != EffectStageConfig.SchoolChoice.NONE) return configured(choice);
        Element element = Element.of(caster);
        // FRENZY and VELVET casters get no school unless a wake or choice supplied one.
        if (element == Element.FRENZY || element == Element.VELVET) return null;
        if (element != Element.NONE) return element.school();
        // Last resort: two specific held item ids yield DEATH, anything else null.
        String item = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        return item.equals("er_animations:black_knife")
                || item.equals("er_animations:malikeths_black_blade") ? School.DEATH : null;
    }

    public static boolean cast(ServerLevel level, LivingEntity caster, EffectStageConfig.Choice choice,
            EffectCombatProfile profile, float damage, boolean preview) {
        // A preview with an explicit choice uses it directly and skips the wake and Element
        // lookups.
        School school = preview && choice.school() != EffectStageConfig.SchoolChoice.NONE
                ? configured(choice.school()) : school(caster, choice.school());
        if (school == null) return false;
        Vec3 start = ElementalArts.origin(caster);
        if (!preview) {
            start = WeaponPathSample.sample(caster,
                    RosterAnimations.byName(CLIP).get(), RELEASE).tip();
        }
        if (school != School.GLINT) {
            // Non-glintstone shots start in front of the caster at mid-body height.
            start = ForwardArcAim.frontOrigin(caster, start);
            // Height is set to mid-body: a 1.8-tall caster fires from 0.9 above its feet.
            start = new Vec3(start.x, caster.getY() + caster.getBbHeight() * 0.50D, start.z);
        }
        // Pull the origin back out of any wall between the eye and the origin.
        Vec3 eye = caster.getEyePosition();
        BlockHitResult clip = level.clip(new ClipContext(
                eye, start, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (clip.getType() != HitResult.Type.MISS) {
            // A blocked origin moves to the hit point and 0.10 back toward the eye, keeping the
            // shot on the caster's side of the wall.
            start = clip.getLocation().add(eye.subtract(start).normalize().scale(0.10D));
        }
        Vec3 direction = ForwardArcAim.direction(caster, false);
        if (school == School.GLINT) {
            // One beam of 6 ticks, 0.25 width and 40 reach; the !preview flag passes whether this
            // is a real cast.
            SelectedBeam.castForwardOnce(level, caster, Element.GLINT, damage,
                    BEAM_TICKS, profile, BEAM_WIDTH, REACH, !preview, start, direction);
            ReviewedIgnitionSounds.play(level, start, school, "launch");
        } else {
            GlintstonePebble.cast(level, caster, start, direction, damage, profile,
                    SkillFx.weaponSpearSpec(school, true));
        }
        if (!preview) {
            // Coating and slash look happen only in real casts; the slash look is skipped for
            // NONE, FRENZY and VELVET Elements even when the shot fired.
            WeaponArtCoatings.apply(caster, school.name());
            Element element = Element.of(caster);
            if (element != Element.NONE && element != Element.FRENZY && element != Element.VELVET) {
                ElementalArts.slashLook(caster, element, 4);
            }
        }
        return true;
    }
}
