/*
 * Attaches server-side timed events to one wings clip, timed from that clip's phase timeline. A
 * spread fires at the first phase's antic, weaker beats follow every 0.3 s before the last phase's
 * pre-delay, and a landing fires at that phase's contact. Each event runs only when the owner is
 * in a server level. The events only draw plumes and play sounds, with no damage.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/**
 * Aspects of the Crucible: Wings. On the wings clip, golden wings spread from the back as the
 * first phase winds up, beat every 0.3 s while airborne, and the plunge of the last phase lands
 * with a holy impact burst. The clip's own attack phases deal the damage; the wings only show.
 */
public final class CrucibleWings {
    public static final String CLIP = "biped_weapon_skill_crucible_wings_attack1";
    private static final double BEAT_SECONDS = 0.3;
    private static final FlightSpec VISUAL = FlightSpec.holy(FlightSpec.Tier.MID, 1.2F, 0.3F, 0, 1.0F, 10, 6);

    private CrucibleWings() {}

    /** Other clips, and a wings clip without phases, get no events. */
    public static void attach(ActionAnimation animation, String clipId) {
        if (!CLIP.equals(clipId)) return;
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        if (clip == null || clip.phases().isEmpty()) return;
        List<RosterTimeline.Phase> phases = clip.phases();
        // With antic 0.4 and a plunge preDelay of 1.2, beats fall at about 0.7 and 1.0, and 1.3 is
        // not before 1.2. If preDelay is at or before spread + 0.3, no beats are added. A
        // one-phase clip uses the same phase for spread and plunge.
        double spread = phases.get(0).antic();
        RosterTimeline.Phase plunge = phases.get(phases.size() - 1);
        event(animation, spread, owner -> wings(owner, true));
        for (double beat = spread + BEAT_SECONDS; beat < plunge.preDelay(); beat += BEAT_SECONDS)
            event(animation, beat, owner -> wings(owner, false));
        event(animation, plunge.contact(), CrucibleWings::landing);
    }

    private static void event(ActionAnimation animation, double seconds, Consumer<LivingEntity> action) {
        // The event time is narrowed to float, as addEvents takes it in that form.
        animation.addEvents(AnimationEvent.InTimeEvent.create((float) seconds, (patch, playing, args) -> {
            LivingEntity owner = patch.getOriginal();
            if (owner.level() instanceof ServerLevel) action.accept(owner);
        }, AnimationEvent.Side.SERVER));
    }

    /** Two plumes leave the shoulder blades, up and back to either side; the first is a spread. */
    private static void wings(LivingEntity owner, boolean spread) {
        ServerLevel level = (ServerLevel) owner.level();
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(owner), 0F, false);
        // forward crossed with up gives the horizontal side vector. The signs -1 and 1 put one
        // plume on each side, 0.25 out from the back point.
        Vec3 side = forward.cross(new Vec3(0, 1, 0));
        Vec3 back = owner.position().add(0, owner.getBbHeight() * 0.75, 0).subtract(forward.scale(0.3));
        for (int sign = -1; sign <= 1; sign += 2) {
            // A spread aims each plume 0.8 upward and a beat 0.4 downward, both 0.5 backward,
            // before normalizing.
            Vec3 wing = side.scale(sign).add(forward.scale(-0.5)).add(0, spread ? 0.8 : -0.4, 0).normalize();
            FlightPacket.launch(level, VISUAL, back.add(side.scale(sign * 0.25)), wing);
        }
        // A spread flap is louder and lower-pitched than a beat.
        level.playSound(null, back.x, back.y, back.z, SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS,
                spread ? 1.0F : 0.6F, spread ? 0.9F : 1.2F);
    }

    private static void landing(LivingEntity owner) {
        ServerLevel level = (ServerLevel) owner.level();
        Vec3 feet = owner.position();
        // The probe starts half a block above the feet so that a caster standing on a block top
        // still finds that block.
        Vec3 ground = new Vec3(feet.x, Bursts.groundNear(level, feet.add(0, 0.5, 0)), feet.z);
        FlightPacket.landing(level, VISUAL, ground, new Vec3(0, 1, 0), false);
        ReviewedSkillSounds.play(level, ground, School.HOLY, "impact", EffectStageConfig.SizeClass.HEAVY);
    }
}
