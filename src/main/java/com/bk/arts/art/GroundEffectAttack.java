/*
 * Adds ground fracture to a biped attack animation at each blow. The constructor registers one
 * server-side timed event per phase, fired at that phase's contact time. Each event hands the
 * performing entity to fracture. fracture checks that the performer is on the ground, breaks a
 * ring of blocks centred under its feet and plays a light slam sound at the same point.
 */
package com.bk.arts.art;

import com.bk.arts.vfx.Sfx;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.registry.entries.EpicFightSounds;

/**
 * A biped attack whose blows land on the ground: at each phase's contact, if the performer stands
 * on the ground, the ground around its feet fractures. Used for the storm stomp and storm assault
 * strikes.
 */
public final class GroundEffectAttack extends AttackAnimation {
    /** Radius of the fracture ring around the feet, in blocks. */
    private static final double RADIUS = 1.8D;
    /**
     * Volume of the slam sound played at the fracture centre; its pitch stays at 1.
     */
    private static final float VOLUME = 0.5F;

    public GroundEffectAttack(float transitionTime, AnimationManager.AnimationAccessor<AttackAnimation> accessor,
            AttackAnimation.Phase... phases) {
        super(transitionTime, accessor, Armatures.BIPED, phases);
        // One event per phase, so a three-phase attack fractures the ground three times. SERVER
        // limits the block changes and sounds to the server side.
        for (AttackAnimation.Phase phase : phases) {
            addEvents(AnimationEvent.InTimeEvent.create(phase.contact,
                    (patch, current, parameters) -> fracture(patch.getOriginal()), AnimationEvent.Side.SERVER));
        }
    }

    private static void fracture(LivingEntity performer) {
        // A null performer, or one in the air at contact (for example mid-jump), gets neither the
        // fracture nor the sound.
        if (performer == null || !performer.onGround()) return;
        // Centred half a block under the feet, so the top layer of the ground breaks (as Lion's
        // Claw's shatter in WeaponSkillAnimations).
        Vec3 center = performer.position().add(0.0D, -0.5D, 0.0D);
        LevelUtil.circleSlamFracture(performer, performer.level(), center, RADIUS, true, true, false);
        Sfx.play(performer.level(), center.x, center.y, center.z, EpicFightSounds.SLAM_LIGHT.get(),
                SoundSource.BLOCKS, VOLUME, 1.0F);
    }
}
