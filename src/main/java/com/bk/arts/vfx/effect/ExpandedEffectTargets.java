/*
 * Holds two server-side helpers for expanded source rows. capture folds the caster's stance-damage
 * attribute, scaled by the row's weapon rate, into a new combat profile. aimedPoint traces a
 * straight aim line from the caster's eyes and returns where it first meets a solid block or a
 * hostile living entity.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.ExpandedSourceRows;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExpandedEffectTargets {
    private ExpandedEffectTargets() {}

    public static EffectCombatProfile capture(EffectCombatProfile profile,
            LivingEntity caster) {
        double rate = ExpandedSourceRows.weaponRate(profile.id());
        // A zero rate returns the same profile object unchanged.
        if (rate == 0.0) return profile;
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath(
                "epicfight_poise", "stance_damage");
        // If the attribute is not registered or the caster has no instance of it, it adds nothing,
        // and negative values are floored at 0; for example, base stance 10, attribute 4 and rate
        // 0.5 give 12.
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.getOptional(key).orElse(null);
        AttributeInstance instance = attribute == null ? null
                : caster.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
        double stance = profile.stance()
                + (instance == null ? 0.0 : Math.max(0.0, instance.getValue())) * rate;
        // The new profile's id gets ".captured" added, and every other field is copied from the
        // input profile.
        return new EffectCombatProfile(profile.id() + ".captured",
                profile.sourceAttackId(), stance, profile.poiseScale(), profile.reaction());
    }

    public static Vec3 aimedPoint(ServerLevel level, LivingEntity caster, Vec3 direction,
            double reach) {
        Vec3 from = caster.getEyePosition();
        Vec3 to = from.add(direction.normalize().scale(reach));
        // The ray runs reach blocks along the normalized direction, is cut short at the first
        // collider block, and ignores fluids.
        BlockHitResult block = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();

        double distance = from.distanceToSqr(to);
        Vec3 best = to;
        // Candidates are looked up in the segment's box grown by 0.5 and must be alive, not
        // spectators, not the caster, and not allied in either direction; a player caster may only
        // pick players it can harm.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(0.5), t -> t != caster && t.isAlive()
                        && !t.isSpectator() && !t.isAlliedTo(caster)
                        && !caster.isAlliedTo(t) && (!(caster instanceof Player p)
                        || !(t instanceof Player q) || p.canHarmPlayer(q)))) {
            // Each target's box, grown by 0.10, is clipped against the segment, and the nearest
            // entry point by squared distance wins; with no hit, the block point or the full-reach
            // end is returned.
            Optional<Vec3> hit = target.getBoundingBox().inflate(0.10).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < distance) {
                best = hit.get();
                distance = from.distanceToSqr(best);
            }
        }
        return best;
    }
}
