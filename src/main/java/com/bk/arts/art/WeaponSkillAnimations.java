/*
 * Builds the greatsword weapon-art animations on the biped armature and stores their accessors in
 * static fields. It also maps between Piercer charge totals and attack stages. build must run with
 * the animation builder before any field is read, because every accessor field stays null until
 * then. Attack animations start in single or twoHit, which create the hit phases and then add the
 * combo-block window (chain) and the damage and stun properties (natural). defaults, turningFrom
 * and the trail helpers then add turning locks and client-only weapon trails, and Lion's Claw also
 * schedules a server-side ground shatter.
 */
package com.bk.arts.art;

import com.bk.arts.client.MoonTrails;
import com.bk.arts.compat.LegacyCombatStats;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.util.List;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Registers the greatsword weapon-art animations: the Carian Piercer charge and its four attack stages, plus the elemental,
 * Lion's Claw, Sword Dance and Spinning Slash animations.
 */
public final class WeaponSkillAnimations
{
    /**
     * Transition time passed as the first constructor argument of every animation built here.
     */
    private static final float CONVERT_TIME = 0.15F;

    /**
     * These are null until build assigns them, so piercerAttack and piercerStageOf only give
     * useful answers after registration.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> PIERCER_CHARGE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> PIERCER_ATTACK_0;
    public static AnimationManager.AnimationAccessor<AttackAnimation> PIERCER_ATTACK_1;
    public static AnimationManager.AnimationAccessor<AttackAnimation> PIERCER_ATTACK_2;
    public static AnimationManager.AnimationAccessor<AttackAnimation> PIERCER_ATTACK_3;
    public static AnimationManager.AnimationAccessor<ActionAnimation> ELEMENTAL_SPEW;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FLAMING_STRIKE_PART1;
    public static AnimationManager.AnimationAccessor<AttackAnimation> ELEMENTAL_STRIKE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> ELEMENTAL_SLASH;
    public static AnimationManager.AnimationAccessor<AttackAnimation> LIONS_CLAW;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SWORD_DANCE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SPINNING_SLASH_1;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SPINNING_SLASH_2;

    // Hitbox shapes for the attacks.
    private static final Collider LANCE = new MultiOBBCollider(3, 0.4, 0.5, 1.8, 0.0, 0.0, -1.4);
    /**
     * The Piercer hitboxes grow with the stage, and the last argument keeps the same ratio to the
     * fourth (-1.4/1.8 = -2.8/3.6), so the box extends forward as it lengthens.
     */
    private static final Collider LANCE_1 = new MultiOBBCollider(3, 0.5, 0.6, 2.7, 0.0, 0.0, -2.1);
    private static final Collider LANCE_2 = new MultiOBBCollider(3, 0.55, 0.65, 3.15, 0.0, 0.0, -2.45);
    private static final Collider LANCE_3 = new MultiOBBCollider(3, 0.6, 0.75, 3.6, 0.0, 0.0, -2.8);
    /**
     * ARC is shared by Elemental Strike, Elemental Slash and Sword Dance, SPIN by both Spinning
     * Slashes, and SLAM by Lion's Claw.
     */
    private static final Collider ARC = new MultiOBBCollider(3, 1.0, 0.8, 1.7, 0.0, 0.0, -1.2);
    private static final Collider SPIN = new MultiOBBCollider(3, 0.9, 0.7, 1.5, 0.0, 0.0, -1.1);
    private static final Collider SLAM = new MultiOBBCollider(3, 0.8, 0.8, 1.6, 0.0, 0.0, -1.2);

    // Damage multiplier per Piercer stage, indexed by stage.
    private static final float[] PIERCER_DAMAGE = {1.6F, 2.0F, 2.6F, 3.2F};

    // Turning-lock start for Lion's Claw.
    private static final float LIONS_CLAW_AIM = 0.8F;
    // Ground shatter for the Lion's Claw heavy impact.
    private static final double SHATTER_AHEAD = 2.0;
    /**
     * Radius of the fracture circle passed to circleSlamFracture in jumpHeavyShatter.
     */
    private static final double SHATTER_RADIUS = 1.2;
    private static final float SHATTER_VOLUME = 0.06F;
    /**
     * Start time of the turning lock that defaults adds; it ends at the caller's turningEnd.
     */
    private static final float DEFAULT_AIM = 0.2F;
    /**
     * Together with DEFAULT_TRAIL_LEAD, this feeds the trail-start formula in defaults.
     */
    private static final float DEFAULT_TRAIL_DELAY = 0.03F;
    private static final float DEFAULT_TRAIL_LEAD = 0.05F;
    /**
     * Interpolation count handed to MoonTrails by both defaults and trailLikeAnAttack.
     */
    private static final int DEFAULT_INTERPOLATIONS = 8;
    private static final int FAST_INTERPOLATIONS = 12;


    /**
     * Holds only static members, so it cannot be instantiated.
     */
    private WeaponSkillAnimations()
    {
    }

    /**
     * Returns the charge-release swing for a 0–3 charge total, clamped to the four authored attacks.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> piercerAttack(int chargeTotal)
    {
        // Out-of-range totals are clamped before the switch, so -2 gives stage 0 and 7 gives stage
        // 3, and case 0 falls into default.
        return switch (Math.max(0, Math.min(3, chargeTotal)))
        {
            case 1  -> PIERCER_ATTACK_1;
            case 2  -> PIERCER_ATTACK_2;
            case 3  -> PIERCER_ATTACK_3;
            default -> PIERCER_ATTACK_0;
        };
    }

    /**
     * The inverse of {@link #piercerAttack(int)}: which stage a playing attack is (0–3), or {@code -1} when it is no Piercer swing.
     */
    public static int piercerStageOf(final Object animation)
    {
        // The null check returns before equals is called on the argument. Before build runs, every
        // comparison is against null and yields -1.
        if (animation == null) return -1;
        if (animation.equals(PIERCER_ATTACK_0)) return 0;
        if (animation.equals(PIERCER_ATTACK_1)) return 1;
        if (animation.equals(PIERCER_ATTACK_2)) return 2;
        if (animation.equals(PIERCER_ATTACK_3)) return 3;
        return -1;
    }

    /**
     * The stage picks both the resource path (stage 2 ends in "_attack_2") and
     * PIERCER_DAMAGE[stage]. The stage must be 0–3, or the array lookup throws when the builder
     * runs the lambda. Contact is at 0.30, combos reopen at 0.85, and the turning lock runs from
     * 0.2 to 1.0.
     */
    private static AnimationManager.AnimationAccessor<AttackAnimation> piercer(final AnimationManager.AnimationBuilder builder,
            final HumanoidArmature armature, final int stage, final Collider collider, final StunType stun)
    {
        return builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_carian_piercer_attack_" + stage,
                a -> defaults(single(a, armature, collider, 0.05F, 0.15F, 0.30F, 0.85F, 1.00F, 1.00F,
                        PIERCER_DAMAGE[stage], stun), 0.15F, 0.30F, 1.00F));
    }

    /**
     * Adds the standard turning lock and trail to an attack and returns it, so calls can wrap
     * single directly.
     */
    private static AttackAnimation defaults(final AttackAnimation a, final float trailBegin, final float trailEnd, final float turningEnd)
    {
        turningFrom(a, DEFAULT_AIM, turningEnd);
        // The trail starts a little before trailBegin, clamped to zero. For a Piercer (0.15,
        // 0.30): trailEnd minus lead is 0.25, max(0.15, 0.25) is 0.25, min(0.18, 0.25) is 0.18,
        // and minus 0.05 gives a trail of 0.13–0.30.
        trail(a, Math.max(0.0F, Math.min(trailBegin + DEFAULT_TRAIL_DELAY, Math.max(trailBegin, trailEnd - DEFAULT_TRAIL_LEAD)) - 0.05F),
                trailEnd, DEFAULT_INTERPOLATIONS);
        return a;
    }

    /**
     * Breaks the ground in a small circle at the shatter point and plays a slam sound. Runs as a server-side in-time event of
     * Lion's Claw; does nothing for a null caster.
     */
    private static void jumpHeavyShatter(final LivingEntity caster)
    {
        // patch.getOriginal() supplies the caster from the in-time event, so a missing entity ends
        // the event quietly.
        if (caster == null) return;

        // The fracture centre sits half a block below foot level.
        final Vec3 origin = shatterPoint(caster).add(0.0, -0.5, 0.0);
        LevelUtil.circleSlamFracture(caster, caster.level(), origin, SHATTER_RADIUS, true, true, false);

        // The sound is played at the same lowered origin as the fracture, on the block sound
        // source.
        Sfx.play(caster.level(), origin.x, origin.y, origin.z, EpicFightSounds.SLAM_LIGHT.get(), SoundSource.BLOCKS, SHATTER_VOLUME, 1.0F);
    }

    /**
     * The point the heavy impact lands on: {@link #SHATTER_AHEAD} blocks along the caster's body heading, with X and Z rounded to
     * whole blocks, at the caster's foot height. Pure {@link Vec3} math, no world access.
     */
    public static Vec3 shatterPoint(final LivingEntity caster)
    {
        // Only the X and Z of the heading are used, so any vertical part of the direction does not
        // move the point.
        final Vec3 dir = WeaponDirection.bodyForward(caster);
        // Math.round snaps to the nearest block coordinate. A caster at x = 10.3 with dir.x = 1
        // gives 12.3, which rounds to 12, and 12.5 would round to 13.
        return new Vec3(Math.round(caster.getX() + dir.x * SHATTER_AHEAD),
                caster.getY(),
                Math.round(caster.getZ() + dir.z * SHATTER_AHEAD));
    }

    /**
     * Builds a single-phase attack whose hitbox follows the right-hand tool joint. The
     * anticipation is capped at preDelay and the recovery at end, so a larger anticipation cannot
     * reach past the pre-delay. comboEnd sets only the chain window, not the phase.
     */
    private static AttackAnimation single(final AnimationManager.AnimationAccessor<AttackAnimation> accessor,
            final HumanoidArmature armature, final Collider collider, final float anticipation,
            final float preDelay, final float contact, final float comboEnd,
            final float recovery, final float end, final float damage, final StunType stun)
    {
        final AttackAnimation animation = new AttackAnimation(CONVERT_TIME, accessor, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, Math.min(anticipation, preDelay), preDelay,
                        contact, Math.min(recovery, end), end,
                        InteractionHand.MAIN_HAND, armature.toolR, collider));
        chain(animation, comboEnd);
        natural(animation, damage, stun);
        return animation;
    }

    /**
     * Builds two back-to-back phases, with the second starting at firstEnd so no gap is left
     * between hits. The arguments run recovery, end, comboEnd, unlike single where comboEnd comes
     * before recovery. In the first phase the anticipation equals the pre-delay and the recovery
     * equals firstEnd.
     */
    private static AttackAnimation twoHit(final AnimationManager.AnimationAccessor<AttackAnimation> accessor,
            final HumanoidArmature armature, final Collider collider, final float firstBegin,
            final float firstContact, final float firstEnd, final float secondBegin, final float secondContact,
            final float recovery, final float end, final float comboEnd,
            final float damage, final StunType stun)
    {
        final AttackAnimation animation = new AttackAnimation(CONVERT_TIME, accessor, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, firstBegin, firstBegin, firstContact, firstEnd, firstEnd,
                        InteractionHand.MAIN_HAND, armature.toolR, collider),
                new AttackAnimation.Phase(firstEnd, secondBegin, secondBegin, secondContact, Math.min(recovery, end), end,
                        InteractionHand.MAIN_HAND, armature.toolR, collider));
        chain(animation, comboEnd);
        natural(animation, damage, stun);
        return animation;
    }

    /**
     * From the start of the animation until comboEnd, both combo attacks and skill use are
     * switched off. After that they are no longer forced off by this animation.
     */
    private static void chain(final AttackAnimation animation, final float comboEnd)
    {
        animation.newTimePair(0.0F, comboEnd).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        animation.newTimePair(0.0F, comboEnd).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
    }

    /**
     * Can be applied more than once per animation. Lion's Claw gets only this window, since it
     * skips defaults.
     */
    private static void turningFrom(final AttackAnimation animation, final float begin, final float end)
    {
        animation.newTimePair(begin, end).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
    }

    /**
     * The damage value becomes a multiplier on the phase damage, so Piercer stage 3 scales it by
     * 3.2.
     */
    private static void natural(final AttackAnimation animation, final float damage, final StunType stun)
    {
        animation.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        animation.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(damage));
        animation.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, stun);
    }

    private static void trailLikeAnAttack(final AttackAnimation animation)
    {
        // MoonTrails sits in the client package, and this check keeps a dedicated server from
        // reaching it.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        MoonTrails.likeAnAttack(animation, DEFAULT_INTERPOLATIONS);
    }

    private static void trail(final AttackAnimation animation, final float start, final float end, final int interpolations)
    {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        // Adds one main-hand trail band spanning start to end.
        MoonTrails.add(animation, List.of(new MoonTrails.Band(InteractionHand.MAIN_HAND, start, end)), interpolations);
    }

    /**
     * Each nextAccessor call registers one animation, and the lambda builds it when the builder
     * invokes it. The armature cast assumes the biped armature is humanoid.
     */
    static void build(final AnimationManager.AnimationBuilder builder)
    {
        final HumanoidArmature armature = (HumanoidArmature) Armatures.BIPED.get();

        // The charge pose locks movement and blocks combos over 0–1. Its turning lock starts at
        // 0.20 and runs to 10.0, far past the other windows.
        PIERCER_CHARGE = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_carian_piercer_charge", a -> {
            final StaticAnimation animation = new StaticAnimation(CONVERT_TIME, true, a, Armatures.BIPED);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.INACTION, true);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            animation.newTimePair(0.20F, 10.0F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            return animation;
        });
        // All four stages use the short stun and differ only in hitbox size and damage multiplier.
        PIERCER_ATTACK_0 = piercer(builder, armature, 0, LANCE, StunType.SHORT);
        PIERCER_ATTACK_1 = piercer(builder, armature, 1, LANCE_1, StunType.SHORT);
        PIERCER_ATTACK_2 = piercer(builder, armature, 2, LANCE_2, StunType.SHORT);
        PIERCER_ATTACK_3 = piercer(builder, armature, 3, LANCE_3, StunType.SHORT);

        // This is an action rather than an attack, so it has no hit phase. Combos and skills stay
        // blocked until 0.85, and turning is locked from 0.20 to 1.30.
        ELEMENTAL_SPEW = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_elemental_spew", a -> {
            final ActionAnimation animation = new ActionAnimation(CONVERT_TIME, a, Armatures.BIPED);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.INACTION, true);
            animation.newTimePair(0.20F, 1.30F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            animation.newTimePair(0.0F, 0.85F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            animation.newTimePair(0.0F, 0.85F).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            return animation;
        });

        // Uses exactly the same state windows as ELEMENTAL_SPEW.
        FLAMING_STRIKE_PART1 = builder.nextAccessor("biped/greatsword/biped_weapon_art_flaming_strike_part1", a -> {
            final ActionAnimation animation = new ActionAnimation(CONVERT_TIME, a, Armatures.BIPED);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            animation.newTimePair(0.0F, 1.0F).addStateRemoveOld(EntityState.INACTION, true);
            animation.newTimePair(0.20F, 1.30F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            animation.newTimePair(0.0F, 0.85F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            animation.newTimePair(0.0F, 0.85F).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            return animation;
        });

        // Through defaults, the trail runs from 0.43 to 0.65 and turning is locked from 0.2 to
        // 1.5. Combos reopen at 1.10, and the hit deals a 1.5 multiplier with a short stun.
        ELEMENTAL_STRIKE = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_elemental_strike", a ->
                defaults(single(a, armature, ARC, 0.20F, 0.45F, 0.65F, 1.10F, 1.25F, 1.50F, 1.5F,
                        StunType.SHORT), 0.45F, 0.65F, 1.50F));

        // Here trailBegin is 0.40, so the trail starts at 0.38 (min(0.43, 0.60) - 0.05). The hit
        // deals a 2.0 multiplier with a long stun.
        ELEMENTAL_SLASH = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_elemental_slash", a ->
                defaults(single(a, armature, ARC, 0.20F, 0.40F, 0.65F, 1.20F, 1.35F, 1.50F, 2.0F,
                        StunType.LONG), 0.40F, 0.65F, 1.50F));

        // Lion's Claw uses its own turning lock from 0.8 to 2.05 and an attack-shaped trail
        // instead of defaults. Its contact comes late, at 1.20, after a pre-delay of 0.95.
        LIONS_CLAW = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_lions_claw", a -> {
            final AttackAnimation animation = single(a, armature, SLAM, 0.20F, 0.95F, 1.20F, 1.75F, 1.90F, 2.05F, 3.0F,
                    StunType.LONG);
            turningFrom(animation, LIONS_CLAW_AIM, 2.05F);
            trailLikeAnAttack(animation);
            // The shatter fires at 1.20, the same moment as the contact, and only on the server
            // side.
            animation.addEvents(AnimationEvent.InTimeEvent.create(
                    1.20F,
                    (patch, accessor, parameters) -> jumpHeavyShatter(patch.getOriginal()),
                    AnimationEvent.Side.SERVER));
            LegacyCombatStats.apply(animation, "lions_claw");
            ArtVerticalMotion.attach(animation, "lions_claw");
            return animation;
        });

        // The first hit lands at 0.80 inside 0.70–0.95, and the second at 1.25 after a start of
        // 1.10. The recovery is min(1.95, 2.10) = 1.95, and combos reopen at 1.80.
        SWORD_DANCE = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_sword_dance", a -> {
            final AttackAnimation animation = twoHit(a, armature, ARC, 0.70F, 0.80F, 0.95F, 1.10F, 1.25F, 1.95F, 2.10F,
                    1.80F, 1.0F, StunType.LONG);
            turningFrom(animation, 0.75F, 2.10F);
            trailLikeAnAttack(animation);
            LegacyCombatStats.apply(animation, "sword_dance");
            return animation;
        });

        // The anticipation of 0.50 is below the pre-delay of 0.55, so it is kept. Combos reopen at
        // 0.85, before the recovery at 1.00.
        SPINNING_SLASH_1 = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_spinning_slash1", a -> {
            final AttackAnimation animation = single(a, armature, SPIN, 0.50F, 0.55F, 0.70F, 0.85F, 1.00F, 1.40F, 1.1F,
                    StunType.SHORT);
            turningFrom(animation, 0.50F, 1.40F);
            trailLikeAnAttack(animation);
            LegacyCombatStats.apply(animation, "spinning_slash1");
            return animation;
        });

        // The hits land at 0.30 and 0.80, the second phase starting at 0.45. The turning lock ends
        // at 1.7333, the animation end, and combos reopen at 1.45.
        SPINNING_SLASH_2 = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_spinning_slash2", a -> {
            final AttackAnimation animation = twoHit(a, armature, SPIN, 0.15F, 0.30F, 0.45F, 0.65F, 0.80F, 1.60F, 1.7333F,
                    1.45F, 1.0F, StunType.SHORT);
            turningFrom(animation, 0.15F, 1.7333F);
            trailLikeAnAttack(animation);
            LegacyCombatStats.apply(animation, "spinning_slash2");
            return animation;
        });

    }
}
