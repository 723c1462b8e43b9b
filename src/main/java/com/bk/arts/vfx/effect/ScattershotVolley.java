/*
 * Fires a fan of grouped projectiles described by one data row. cast takes the caster's forward
 * aim and picks a start point: just ahead of the eyes in preview, otherwise a weapon attachment
 * point sampled from the row's animation clip at its release time in the chosen hand. Each of
 * count bullets is turned by angle plus its index times interval, plus a repeatable pitch jitter,
 * and all share one HitGroup, shot settings and FlightSpec.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ScattershotVolley {

    private ScattershotVolley() {}

    /** Rotates around the source aim by the row angle, then applies its stable vertical jitter. */
    public static Vec3 direction(Vec3 forward, double yawDegrees, double pitchDegrees) {
        // World up is swapped for the X axis when forward is nearly vertical, so the cross product
        // does not collapse to zero.
        var side = forward.cross(Math.abs(forward.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        var up = side.cross(forward).normalize();
        double yaw = Math.toRadians(yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        return forward.scale(Math.cos(yaw) * Math.cos(pitch))
                .add(side.scale(Math.sin(yaw) * Math.cos(pitch)))
                .add(up.scale(Math.sin(pitch))).normalize();
    }

    /** Deterministic per-row/per-bullet jitter keyed to the source event and index. */
    public static double pitch(int event, int index, double range) {
        double seed = Math.sin((index + 1) * 12.9898 + event * 78.233) * 43758.5453;
        // Takes the fractional part of the scaled sine and maps it to a value from -range up to
        // range; the same event and index always give the same result.
        return ((seed - Math.floor(seed)) * 2.0 - 1.0) * range;
    }

    public static void cast(ServerLevel level, LivingEntity caster, JsonObject row, School school,
                            float damage, EffectCombatProfile profile, boolean preview) {
        Vec3 forward = ForwardArcAim.direction(caster, false);
        // A dummy value of 2 selects the off hand; any other value uses the main hand.
        var hand = row.get("dummy").getAsInt() == 2
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        Vec3 start = preview ? caster.getEyePosition().add(forward.scale(0.5))
                : WeaponPathSample.attachment(caster, RosterAnimations.byName(
                row.get("clip").getAsString()).get(), row.get("release").getAsFloat(), hand);
        JsonObject child = row.getAsJsonObject("child");
        SourceShot parent = new SourceShot(row.get("seconds").getAsDouble(),
                row.get("speed").getAsDouble(), row.get("radius").getAsDouble(), true);
        SourceShot childShot = new SourceShot(child.get("seconds").getAsDouble(),
                child.get("speed").getAsDouble(), child.get("radius").getAsDouble(), true);
        EffectCombatProfile childProfile = ExpandedEffectTargets.capture(
                EffectCombatProfile.named(row.get("childProfile").getAsString()), caster);
        var group = new SourceArtProjectile.HitGroup();
        var visual = new FlightSpec(school, FlightSpec.Tier.SMALL, 0.35F, 0.35F, 0.04F, 5,
                0.6F, 3, 1, 1.0F, 0, 0, 1.0F, 0, 0, FlightSpec.Figure.SPINDLE,
                0, 0, 1.8F, false, false, 1);
        // Yaw offsets step evenly; angle -10, interval 5 and count 5 give -10, -5, 0, 5 and 10
        // degrees.
        for (int i = 0; i < row.get("count").getAsInt(); i++) {
            Vec3 aim = direction(forward, row.get("angle").getAsDouble()
                    + i * row.get("interval").getAsDouble(),
                    pitch(row.get("event").getAsInt(), i, row.get("pitchRange").getAsDouble()));
            // Only the first bullet of the volley plays the launch sound.
            SourceArtProjectile.castGrouped(level, caster, start, aim, damage, profile, visual,
                    parent, childShot, childProfile, row.get("childDamageRatio").getAsFloat(), group,
                    row.get("launchSound").getAsBoolean() && i == 0);
        }
    }
}
