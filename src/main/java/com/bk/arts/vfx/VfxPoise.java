package com.bk.arts.vfx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The stagger an effect hit leaves on a target that was just hurt: the reaction becomes Epic Fight's
 * stun of that weight, and the displacing reactions also move the target away from (or up off) the
 * effect's origin, less its knockback resistance. A hit without poise, or with no reaction, leaves
 * the target standing.
 */
public final class VfxPoise {
    /** Poise per point of stance, the melee rule the combat profiles default to. */
    private static final double POISE_PER_STANCE = 10.0;

    private VfxPoise() {}

    /** A hit with fixed poise and stance (a combat profile's). */
    public static void fixedHit(LivingEntity target, LivingEntity caster, double poise, double stance,
                                String reaction, Vec3 origin) {
        if (target == null || !target.isAlive() || target.level().isClientSide) return;
        if (!(poise > 0.0) && !(stance > 0.0)) return;
        StunType stun = stun(reaction);
        if (stun != StunType.NONE) {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
            if (patch != null) patch.applyStun(stun, caster);
        }
        displace(target, reaction, origin == null ? (caster == null ? target.position() : caster.position()) : origin);
    }

    /** A hit whose stance is its damage, with the melee poise for that stance. */
    public static void effectHit(LivingEntity target, LivingEntity caster, float damage, String reaction, Vec3 center) {
        if (!(damage > 0.0F)) return;
        fixedHit(target, caster, damage * POISE_PER_STANCE, damage, reaction, center);
    }

    /** The stun a reaction id stands for (the inverse of StaggerContext's). */
    static StunType stun(String reaction) {
        if (reaction == null) return StunType.NONE;
        return switch (reaction) {
            case "minimum", "short" -> StunType.SHORT;
            case "medium", "long", "push" -> StunType.LONG;
            case "weakpoint" -> StunType.NEUTRALIZE;
            case "knockdown", "blowaway", "launch", "slam" -> StunType.KNOCKDOWN;
            default -> StunType.NONE;
        };
    }

    private static void displace(LivingEntity target, String reaction, Vec3 origin) {
        if (reaction == null) return;
        double strength, lift;
        switch (reaction) {
            case "push" -> { strength = 0.5; lift = 0.0; }
            case "blowaway" -> { strength = 1.2; lift = 0.35; }
            case "launch" -> { strength = 0.0; lift = 0.7; }
            case "slam" -> { strength = 0.0; lift = -0.6; }
            default -> { return; }
        }
        double resist = 1.0 - Math.max(0.0, Math.min(1.0, target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
        if (resist <= 0.0) return;
        double dx = origin.x - target.getX(), dz = origin.z - target.getZ();
        // knockback pushes away from the direction given (and weighs the resistance itself), so
        // the target leaves the origin.
        if (strength > 0.0 && dx * dx + dz * dz > 1.0E-8) target.knockback(strength, dx, dz);
        if (lift != 0.0) target.setDeltaMovement(target.getDeltaMovement().add(0.0, lift * resist, 0.0));
        target.hurtMarked = true;
    }
}
