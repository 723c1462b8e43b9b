/*
 * attach reads the clip's duration from the roster timeline and its NO_GRAVITY_TIME pairs from the
 * animation. takeoffs scans them tick by tick for rising edges. Each edge becomes a server-side
 * timed event that plays the sound at the performer's position.
 */
package com.bk.arts.art;

import com.bk.arts.vfx.ReviewedSkillSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.utils.TimePairList;

/**
 * The art takeoff sound (ReviewedSkillSounds.TAKEOFF) when a roster clip leaves the ground: one
 * server sound at every tick where the clip's gravity-free time begins after its start. Windows
 * that open at 0 continue a flight begun by an earlier clip and make no sound. Must run after the
 * clip's vertical motion is set.
 */
public final class ArtTakeoffSound {
    private ArtTakeoffSound() {}

    public static void attach(ActionAnimation animation, String clipId) {
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        TimePairList air = animation.getProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME).orElse(null);
        // A clip missing from the timeline, or one with no gravity-free time, gets no events.
        if (clip == null || air == null) return;
        for (float time : takeoffs(air, clip.duration())) {
            animation.addEvents(AnimationEvent.InTimeEvent.create(time, (patch, current, parameters) -> {
                LivingEntity living = patch.getOriginal();
                // The event is already marked server side; this check also skips any call made
                // with a client level.
                if (!(living.level() instanceof ServerLevel level)) return;
                level.playSound(null, living.getX(), living.getY(), living.getZ(),
                        ReviewedSkillSounds.TAKEOFF.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }, AnimationEvent.Side.SERVER));
        }
    }

    /** The ticks (in seconds) at which the clip turns gravity-free, after its first tick. */
    private static List<Float> takeoffs(TimePairList air, double duration) {
        List<Float> out = new ArrayList<>();
        boolean before = air.isTimeInPairs(0.0F);
        // Example: duration 1.0 and a window [0.30, 0.80) give ticks 1 to 19 with one rising edge
        // at tick 6, so the result is [0.30]. A window that opens at 0 sets before to true and
        // adds nothing.
        for (int tick = 1; tick / 20.0D < duration; tick++) {
            float time = tick / 20.0F;
            boolean now = air.isTimeInPairs(time);
            if (now && !before) out.add(time);
            before = now;
        }
        return out;
    }
}
