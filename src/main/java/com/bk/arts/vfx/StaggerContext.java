/*
 * Chooses the stagger reaction an effect records when cast. capture prefers the reaction of the
 * EffectCombatProfile currently running. Failing that, it takes the stun type of the attack phase
 * the caster's animation is in at its elapsed time, mapped to a reaction id. With neither it
 * returns "none".
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectCombatProfile;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The stagger an effect should carry when it is cast: the reaction of the combat profile whose run
 * encloses the cast, else the reaction matching the stun of the attack phase the caster is in,
 * else none.
 */
public final class StaggerContext {
    private StaggerContext() {}

    public static String capture(LivingEntity caster) {
        EffectCombatProfile profile = EffectCombatProfile.current();
        // A running profile wins even when the caster's attack phase carries a different stun.
        if (profile != null) return profile.reaction();
        StunType stun = currentStun(caster);
        return stun == null ? "none" : reaction(stun);
    }

    private static StunType currentStun(LivingEntity caster) {
        // A null caster, or a missing patch or animator, gives no stun.
        LivingEntityPatch<?> patch = caster == null ? null : EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        AnimationPlayer player = patch == null || patch.getAnimator() == null ? null : patch.getAnimator().getPlayerFor(null);
        if (player == null || player.isEnd() || player.getRealAnimation() == null) return null;
        StaticAnimation animation = player.getRealAnimation().get();
        if (!(animation instanceof AttackAnimation attack)) return null;
        // The phase is looked up at the player's elapsed time, so a cast outside every phase
        // yields no stun.
        AttackAnimation.Phase phase = attack.getPhaseByTime(player.getElapsedTime());
        return phase == null ? null : phase.getProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE).orElse(null);
    }

    /** Epic Fight's stun as a reaction id; VfxPoise maps the ids back. */
    static String reaction(StunType stun) {
        // The mapping is many-to-one, so the id no longer tells LONG from HOLD or KNOCKDOWN from
        // FALL.
        return switch (stun) {
            case NONE -> "none";
            case SHORT -> "short";
            case LONG, HOLD -> "long";
            case KNOCKDOWN, FALL -> "knockdown";
            case NEUTRALIZE -> "weakpoint";
        };
    }
}
