/*
 * Adds client-side charge effects to an action animation. Every clip is passed to
 * ThundercloudFlightAudio.attach, and only divine-beast frost-stomp clips that are not early
 * releases also get timed events. Each event resolves the entity's school, with frost as the
 * default. When PiercingFang yields a configured school, the event keeps the persistent trail loop
 * alive and spawns charge particles just above the entity's feet.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SourceArtParticles;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

public final class SourceChargeAudio {
    private SourceChargeAudio() {}
    public static void attach(ActionAnimation animation, String clip) {
        ThundercloudFlightAudio.attach(animation, clip);
        if (!clip.startsWith("biped_weapon_skill_divine_beast_frost_stomp_")
                || clip.endsWith("early_release")) return;
        // One charge pulse per tick from tick 4 through tick 25 of the stomp
        for (int tick = 4; tick < 26; tick++) {
            animation.addEvents(AnimationEvent.InTimeEvent.create(tick / 20.0F, (patch, value, parameters) -> {
                LivingEntity entity = patch.getOriginal();
                var choice = ReviewedArtVariants.school(entity, clip, EffectStageConfig.SchoolChoice.FROST);
                School school = PiercingFang.configured(choice);
                // A choice with no configured school, such as NONE, produces neither sound nor
                // particles.
                if (school == null) return;
                PersistentTrailAudio.touch(entity, choice.name().toLowerCase(Locale.ROOT));
                SourceArtParticles.charge(entity.position().add(0, 0.15D, 0), school);
            }, AnimationEvent.Side.CLIENT));
        }
    }
}
