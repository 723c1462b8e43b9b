/*
 * Turns an effect hit into an Epic Fight stun on its target. effectHit derives poise and stance
 * from damage and hands off to fixedHit. fixedHit checks the target and the amounts, maps the
 * reaction id to a StunType and applies it through the target's LivingEntityPatch, with the caster
 * as the source.
 */
package com.bk.arts.vfx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The stagger an effect hit leaves on a target that was just hurt. The poise and stance amounts and
 * the origin are what the epicfight_poise addon weighs; without it (absent here) the reaction
 * becomes Epic Fight's own stun of that weight, and a hit without poise or stance leaves the
 * target standing.
 */
public final class VfxPoise {
    /** Poise per point of stance, the melee rule the combat profiles default to. */
    private static final double POISE_PER_STANCE = 10.0;

    private VfxPoise() {}

    /** A hit with fixed poise and stance (a combat profile's). */
    public static void fixedHit(LivingEntity target, LivingEntity caster, double poise, double stance,
                                String reaction, Vec3 origin) {
        // The negated comparisons also count NaN as no amount, so a dead target, or one hit with
        // neither poise nor stance, is left alone.
        if (!target.isAlive() || !(poise > 0.0) && !(stance > 0.0)) return;
        StunType stun = stun(reaction);
        if (stun == StunType.NONE) return;
        // Entities without an Epic Fight patch take no stun.
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch != null) patch.applyStun(stun, caster);
    }

    /** A hit whose stance is its damage, with the melee poise for that stance. */
    public static void effectHit(LivingEntity target, LivingEntity caster, float damage, String reaction, Vec3 center) {
        // Damage 3 gives poise 30 and stance 3, while damage 0 gives neither and fixedHit returns
        // early.
        fixedHit(target, caster, damage * POISE_PER_STANCE, damage, reaction, center);
    }

    /** The stun a reaction id stands for (the inverse of StaggerContext's). */
    static StunType stun(String reaction) {
        return switch (reaction) {
            case "minimum", "short" -> StunType.SHORT;
            case "medium", "long", "push" -> StunType.LONG;
            case "weakpoint" -> StunType.NEUTRALIZE;
            case "knockdown", "blowaway", "launch", "slam" -> StunType.KNOCKDOWN;
            // Any unlisted id maps to NONE, which fixedHit treats as no stagger.
            default -> StunType.NONE;
        };
    }
}
