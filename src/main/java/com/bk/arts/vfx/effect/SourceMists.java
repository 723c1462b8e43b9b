/*
 * Launches a short-lived mist from just ahead of the caster's eyes and registers it with
 * EffectTicker, which then drives it one tick at a time. A poison mist is a single point that
 * travels for up to three ticks and then becomes an 80-tick cloud on that spot. Any other mist
 * fans out seven rays that advance for 24 ticks until walls stop them. Each tick, wallFraction
 * limits movement against block collisions, and touch applies the MistBuildup payload captured at
 * cast time to eligible targets along the moved segment. draw then sends particle packets, and the
 * map next spaces repeated doses per target in the mist's own age ticks.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.compat.MistBuildup;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SourceMists {
    private SourceMists() {}

    public static void cast(ServerLevel level, LivingEntity caster, FlightSpec visual,
            boolean poison, boolean preview) {
        Vec3 direction = ForwardArcAim.direction(caster, false);
        Vec3 from = caster.getEyePosition();
        // Starts 0.65 blocks along the aim and 0.35 blocks below eye height.
        Vec3 origin = from.add(direction.scale(.65)).add(0, -.35, 0);
        // Clips the eye-to-origin segment against block colliders so the mist cannot begin inside
        // or beyond a wall; on a hit it sits 0.05 blocks back toward the eye.
        BlockHitResult wall = level.clip(new ClipContext(from, origin,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (wall.getType() != HitResult.Type.MISS) {
            origin = wall.getLocation().add(from.subtract(origin).normalize().scale(.05));
        }
        EffectTicker.add(new Mist(level, caster, visual, origin, direction, poison, preview));
        ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch");
    }

    static final class Mist implements TickingEffect {
        final ServerLevel level;
        final LivingEntity caster;
        final FlightSpec visual;
        final boolean poison;
        final boolean preview;
        final Vec3 direction;
        /**
         * Moving heads of the mist, all starting at the launch point: one for poison, one per ray
         * otherwise.
         */
        final Vec3[] points;
        /**
         * Per-ray flag set once a wall cut that ray short; a stopped ray neither moves nor draws
         * again.
         */
        final boolean[] stopped;
        /**
         * Null in preview mode, which also blocks every buildup application in touch.
         */
        final MistBuildup.Payload payload;
        /**
         * Maps a target UUID to the earliest age at which that target may receive buildup again;
         * an absent entry means age 0.
         */
        final Map<java.util.UUID, Integer> next = new HashMap<>();
        Vec3 center;
        int age;
        /**
         * Negative while a poison mist is still travelling; afterwards it counts cloud ticks from
         * 0 up to 80.
         */
        int cloudAge = -1;
        int applications;

        Mist(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 start,
                Vec3 direction, boolean poison, boolean preview) {
            this.level = level;
            this.caster = caster;
            this.visual = visual;
            this.direction = direction;
            this.poison = poison;
            this.preview = preview;
            payload = preview ? null : MistBuildup.capture(caster, visual.school());
            center = start;
            points = new Vec3[poison ? 1 : 7];
            Arrays.fill(points, start);
            stopped = new boolean[points.length];
        }

        @Override
        public boolean tick() {
            // Ends the effect at once if the caster is gone or has moved to another level.
            if (caster.isRemoved() || caster.level() != level) return true;
            if (poison) {
                if (cloudAge >= 0) {
                    if (cloudAge >= 80) return true;
                    double radius = SourceMistGeometry.poisonRadius(cloudAge);
                    // Here from equals to, so only targets whose inflated box already contains the
                    // centre are hit, at amount 2 and at most once every 14 ticks.
                    touch(center, center, radius, 2, 14);
                    if ((cloudAge & 1) == 0) {
                        // Particles go out on even cloud ticks, with life capped by the ticks
                        // left; for example, cloudAge 74 gives min(12, 6) = 6.
                        draw(center, Vec3.ZERO, radius,
                                Math.min(12, 80 - cloudAge), 8);
                    }
                    cloudAge++;
                    age++;
                    return cloudAge >= 80;
                }
                // Travel phase: move forward until a wall, a target or the third tick, then spread into a cloud.
                Vec3 ideal = center.add(direction.scale(.6));
                double free = wallFraction(center, ideal, .3D);
                Vec3 end = center.lerp(ideal, free);
                // A target hit partway along cuts the step further; with interval 14 and at most
                // three travel ticks, travel applies buildup at most once per target.
                double targetFraction = touch(center, end, .3D, 1, 14);
                if (targetFraction < 1D) end = center.lerp(end, targetFraction);
                draw(end, direction.scale(.02D), .3D, 6, 3);
                center = end;
                age++;
                // Clearing next lets the cloud apply its first dose at once, even to a target that
                // was just hit while the mist travelled.
                if (free < 1D || targetFraction < 1D || age >= 3) {
                    cloudAge = 0;
                    next.clear();
                }
                return false;
            }
            if (age >= 24) return true;
            double radius = SourceMistGeometry.sleepRadius(age);
            double step = SourceMistGeometry.sleepStep(age);
            // Seven rays fanned from -45 to +45 degrees; each stops at the first wall.
            for (int i = 0; i < points.length; ++i) {
                if (stopped[i]) continue;
                // i from 0 to 6 gives -45, -30, -15, 0, 15, 30 and 45 degrees about the vertical
                // axis.
                Vec3 ray = direction.yRot((float) Math.toRadians(-45 + i * 15));
                Vec3 from = points[i];
                Vec3 ideal = from.add(ray.scale(step));
                double free = wallFraction(from, ideal, radius);
                Vec3 to = from.lerp(ideal, free);
                // age stays below 24, so age + 1980 is never reached: each target gets at most one
                // buildup per non-poison mist, shared across all seven rays.
                touch(from, to, radius, 1, 1980);
                points[i] = to;
                if ((age & 1) == 0) {
                    draw(to, ray.scale(.012D), radius,
                            Math.min(8, 24 - age), 2);
                }
                if (free < 1D) stopped[i] = true;
            }
            age++;
            return age >= 24;
        }

        /** Fraction of the segment a sphere of the given radius can travel before touching block collisions. */
        private double wallFraction(Vec3 from, Vec3 to, double radius) {
            double fraction = 1D;
            double distance = from.distanceTo(to);
            if (distance < 1e-8D) return 1D;
            for (VoxelShape shape : level.getBlockCollisions(caster,
                    new AABB(from, to).inflate(radius))) {
                for (AABB wall : shape.toAabbs()) {
                    // Inflating each block box by the radius lets the mist be treated as a point,
                    // so a plain segment clip finds the contact.
                    AABB expanded = wall.inflate(radius);
                    // If the start is already inside an inflated box, the mist does not move at
                    // all.
                    if (expanded.contains(from)) return 0D;
                    Optional<Vec3> hit = expanded.clip(from, to);
                    if (hit.isPresent()) {
                        // Backs off 0.001 blocks from the contact, clamped at 0; for example,
                        // distance 0.6 with a hit 0.3 away gives 0.5 - 0.00167 ≈ 0.498.
                        fraction = Math.min(fraction, Math.max(0D,
                                from.distanceTo(hit.get()) / distance - .001D / distance));
                    }
                }
            }
            return fraction;
        }

        /** Applies buildup to reachable targets and returns the fraction of the segment to the nearest contact. */
        private double touch(Vec3 from, Vec3 to, double radius, float amount, int interval) {
            double fraction = 1D;
            double distance = from.distanceTo(to);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(from, to).inflate(radius), this::eligible)) {
                AABB box = target.getBoundingBox().inflate(radius);
                Optional<Vec3> hit = box.clip(from, to);
                // A target counts if the segment starts inside its radius-inflated box or passes
                // through it; the contact is then the start or the entry point.
                if (!box.contains(from) && hit.isEmpty()) continue;
                Vec3 contact = box.contains(from) ? from : hit.get();
                // The line from the contact to the target's box centre must be clear of block
                // colliders, so walls shield targets.
                BlockHitResult blocked = level.clip(new ClipContext(contact,
                        target.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster));
                if (blocked.getType() != HitResult.Type.MISS) continue;
                // A zero-length segment, as in the cloud, leaves the fraction at 1.
                if (distance > 1e-8D) {
                    fraction = Math.min(fraction, from.distanceTo(contact) / distance);
                }
                // Cooldown check: a target with no entry defaults to 0, so it qualifies at any
                // age.
                if (!preview && payload != null
                        && age >= next.getOrDefault(target.getUUID(), 0)) {
                    next.put(target.getUUID(), age + interval);
                    MistBuildup.apply(target, caster, payload, amount);
                    ++applications;
                }
            }
            return fraction;
        }

        private boolean eligible(LivingEntity target) {
            // Excludes the caster, dead, spectating and invulnerable entities, allies in either
            // direction, players with instabuild, and players that the casting player may not
            // harm.
            return target != caster && target.isAlive() && !target.isSpectator()
                    && !target.isInvulnerable() && !target.isAlliedTo(caster)
                    && !caster.isAlliedTo(target)
                    && (!(target instanceof net.minecraft.world.entity.player.Player player)
                    || !player.getAbilities().instabuild)
                    && (!(caster instanceof net.minecraft.world.entity.player.Player source)
                    || !(target instanceof net.minecraft.world.entity.player.Player enemy)
                    || source.canHarmPlayer(enemy));
        }

        private void draw(Vec3 position, Vec3 velocity, double radius, int life, int count) {
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                    position, velocity, 0, 5F, (float) radius, life, count));
        }
    }
}
