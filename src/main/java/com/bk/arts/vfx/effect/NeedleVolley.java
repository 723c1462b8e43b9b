/*
 * Launches two needles from opposite sides of the caster toward the point it aims at, reading
 * every tuning value from the JSON row (aimRange, formationRadius, formationHeight, angle,
 * setupTicks, hoverTicks, seconds, speed, radius, event), so the row must hold all of them. Each
 * needle's start and aim are fixed at cast time; a small ticking effect waits setupTicks and then
 * hands the needle to SourceArtProjectile.castDelayed, which receives the hover time.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NeedleVolley {
    private NeedleVolley() {}

    public static void cast(ServerLevel level, LivingEntity caster, JsonObject row,
            School school, float damage, EffectCombatProfile profile) {
        Vec3 direction = ForwardArcAim.direction(caster, false);
        Vec3 target = ExpandedEffectTargets.aimedPoint(
                level, caster, direction, row.get("aimRange").getAsDouble());
        Vec3 feet = caster.position();
        Vec3 eye = caster.getEyePosition();
        double horizontal = row.get("formationRadius").getAsDouble();
        double vertical = row.get("formationHeight").getAsDouble();
        // Subtracting the yaw turns the row angle with the caster's facing; angle 90 and yaw 0
        // give base π/2, putting the first needle at +x and the second at -x.
        double base = Math.toRadians(row.get("angle").getAsDouble() - caster.getYRot());
        int setup = row.get("setupTicks").getAsInt();
        int hover = row.get("hoverTicks").getAsInt();
        SourceShot shot = new SourceShot(row.get("seconds").getAsDouble(),
                row.get("speed").getAsDouble(), row.get("radius").getAsDouble(), false);
        FlightSpec visual = new FlightSpec(school, FlightSpec.Tier.MID, 0.90F, 0.70F,
                0.12F, 10, 1.5F, 8, 4, 1.0F, 0.0F, 0.0F, 1.0F, 0, 0,
                FlightSpec.Figure.SPINDLE, 0.0F, 0.0F, 1.4F, false, false, 1.0F);
        // Index 1 adds π, so the needles sit mirrored through the caster's feet.
        for (int index = 0; index < 2; index++) {
            double angle = base + index * Math.PI;
            Vec3 proposed = feet.add(Math.sin(angle) * horizontal, vertical, Math.cos(angle) * horizontal);
            // Keep the launch point on the caster's side of any wall.
            BlockHitResult wall = level.clip(new ClipContext(eye, proposed,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            // A blocked launch point is moved to the hit location and 0.20 back toward the eye.
            Vec3 start = wall.getType() == HitResult.Type.MISS
                    ? proposed : wall.getLocation().add(eye.subtract(proposed).normalize().scale(0.20D));
            Vec3 toward = target.subtract(start);
            // Falls back to the forward direction when the target sits on the start point or is
            // not ahead of it along that direction.
            Vec3 aim = toward.lengthSqr() <= 1.0E-8D || toward.dot(direction) <= 1.0E-6D
                    ? direction : toward.normalize();
            // Only the first needle carries the launchSound flag, and only for trigger 29.
            boolean launchSound = row.get("event").getAsInt() == 29 && index == 0;
            EffectTicker.add(new TickingEffect() {
                private int age;

                @Override
                public boolean tick() {
                    // A caster that dies, is removed or changes level drops the needle without
                    // launching it.
                    if (!caster.isAlive() || caster.isRemoved() || caster.level() != level) {
                        return true;
                    }
                    // With setupTicks 3 this returns false on ticks 1 to 3 and launches on tick 4;
                    // setupTicks 0 launches on the first tick.
                    if (age++ < setup) return false;
                    SourceArtProjectile.castDelayed(level, caster, start, aim, damage,
                            profile, visual, shot, hover, launchSound);
                    return true;
                }
            });
        }
    }
}
