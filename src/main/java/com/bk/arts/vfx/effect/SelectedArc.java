/*
 * Casts a crescent-shaped projectile on the server by checking the stage values, aiming and
 * placing the crescent in front of the caster, spawning a private Body entity, and then sending
 * the launch visual and sound. The shorter cast overloads all call the longest one, filling in
 * defaults: no acceleration, no delay, a maximum speed equal to the start speed, no piercing, no
 * holy sounds, no sound class and no lateral offset. visual() builds the one FlightSpec that both
 * the client packets and the body's hit geometry use. Each tick, Body sweeps its crescent from its
 * current position to the next one, takes the earliest block or living-entity contact found
 * through CrescentGeometry, applies damage, and ends with a landing packet and discard.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds only static entry points; the private constructor prevents instances.
 */
public final class SelectedArc {
    private SelectedArc() {}

    /**
     * The size sets a scale of 1, 1.5 or 2 for the first three arc dimensions, so MEDIUM gives
     * 3.3, 6.6 and 5.25, while the remaining arguments stay fixed.
     */
    public static FlightSpec visual(School school, EffectStageConfig.ArcSize size, float angle) {
        if (school == null || size == null || !Float.isFinite(angle)) {
            throw new IllegalArgumentException("Invalid arc visual");
        }
        float scale = switch (size) {
            case SMALL -> 1.0F;
            case MEDIUM -> 1.5F;
            case LARGE -> 2.0F;
        };
        // Turns the given angle into a plane rotation of -(90 - angle) degrees in radians: 90
        // gives 0, and 60 gives about -0.524.
        float planeAngle = (float) -Math.toRadians(90.0D - angle);
        return FlightSpec.arc(school, FlightSpec.Tier.MID,
                2.2F * scale, 4.4F * scale, 3.5F * scale, 9, 3.0F, 12, 6, planeAngle);
    }

    public static void cast(
            ServerLevel world, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
            Vec3 origin, Vec3 direction, float angle, float damage, EffectCombatProfile profile,
            float speed, double range) {
        // Derives the lifetime in ticks as ceil(range / speed), so a range of 10 at speed 3 gives
        // 4; bad speed or range gives 0, which the final overload rejects. Passing speed as the
        // maximum speed keeps the speed constant.
        int ticks = Float.isFinite(speed) && speed > 0 && Double.isFinite(range)
                ? (int) Math.ceil(range / speed) : 0;
        cast(world, caster, school, size, origin, direction, angle, damage, profile, speed, range,
                0.0F, 0, ticks, speed);
    }

    public static void cast(
            ServerLevel world, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
            Vec3 origin, Vec3 direction, float angle, float damage, EffectCombatProfile profile,
            float speed, double range, float acceleration, int delay, int duration,
            float maximumSpeed) {
        // Defaults to a non-piercing body with skill sounds rather than holy sounds.
        cast(world, caster, school, size, origin, direction, angle, damage, profile, speed, range,
                acceleration, delay, duration, maximumSpeed, false, false);
    }

    /**
     * pierceTargets is passed on as the body's pierceTargets flag.
     */
    public static void cast(
            ServerLevel world, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
            Vec3 origin, Vec3 direction, float angle, float damage, EffectCombatProfile profile,
            float speed, double range, float acceleration, int delay, int duration,
            float maximumSpeed, boolean pierceTargets, boolean holyHeavySounds) {
        // A null sound class means no launch or impact skill sound is played unless holy sounds
        // are on.
        cast(world, caster, school, size, origin, direction, angle, damage, profile, speed, range,
                acceleration, delay, duration, maximumSpeed, pierceTargets, holyHeavySounds, null);
    }

    /**
     * Treats null like a non-finite vector, so cast rejects missing positions.
     */
    private static boolean finite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x) && Double.isFinite(vector.y)
                && Double.isFinite(vector.z);
    }

    /**
     * Converts between Minecraft vectors and boxes and CrescentGeometry's own types, so the
     * geometry code never sees Minecraft classes.
     */
    private static CrescentGeometry.V v(Vec3 vector) {
        return new CrescentGeometry.V(vector.x, vector.y, vector.z);
    }

    private static CrescentGeometry.Box box(AABB box) {
        return new CrescentGeometry.Box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    private static AABB box(CrescentGeometry.Box box) {
        return new AABB(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    /**
     * Clamps each axis into the box: the point (5, 0, 0) against a box spanning x 0 to 2 becomes
     * (2, 0, 0).
     */
    private static Vec3 closest(Vec3 point, AABB box) {
        return new Vec3(Math.max(box.minX, Math.min(point.x, box.maxX)),
                Math.max(box.minY, Math.min(point.y, box.maxY)),
                Math.max(box.minZ, Math.min(point.z, box.maxZ)));
    }

    public static void cast(
            ServerLevel world, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
            Vec3 origin, Vec3 target, float angle, float damage, EffectCombatProfile profile,
            float speed, double range, float acceleration, int delay, int duration,
            float maximumSpeed, boolean pierceTargets, boolean holyHeavySounds, EffectStageConfig.SizeClass soundClass) {
        // Spawns with no lateral offset.
        cast(world, caster, school, size, origin, target, angle, damage, profile, speed, range,
                acceleration, delay, duration, maximumSpeed, pierceTargets, holyHeavySounds, soundClass, 0.0D);
    }

    public static void cast(
            ServerLevel world, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
            Vec3 origin, Vec3 target, float angle, float damage, EffectCombatProfile profile,
            float speed, double range, float acceleration, int delay, int duration,
            float maximumSpeed, boolean pierceTargets, boolean holyHeavySounds,
            EffectStageConfig.SizeClass soundClass, double spawnOffset) {
        // A missing world or caster, or a caster in another level, returns quietly, whereas
        // invalid numbers below throw.
        if (world == null || caster == null || caster.level() != world) {
            return;
        }
        // Without an explicit lifetime, derive it from range and speed.
        if (duration == 0 && Float.isFinite(speed) && speed > 0 && Double.isFinite(range)) {
            duration = (int) Math.ceil(range / speed);
        }
        // Allowed values: speed in (0, 32], range in (0, 256], acceleration in [0, 32], duration
        // in [1, 1200], and maximumSpeed from speed up to 32. The target must have nonzero length.
        // Damage must not be negative, and positive damage needs a profile because Body calls
        // profile.hit on every successful hit.
        if (!finite(origin) || !finite(target) || target.lengthSqr() < 1.0e-8
                || !Float.isFinite(damage)
                || damage < 0.0F || damage > 0.0F && profile == null || !Float.isFinite(speed)
                || speed <= 0.0F || speed > 32.0F
                || !Double.isFinite(range) || range <= 0.0D || range > 256.0D
                || !Float.isFinite(acceleration) || acceleration < 0.0F || acceleration > 32.0F
                || delay < 0 || duration < 1 || duration > 1200
                || !Float.isFinite(maximumSpeed) || maximumSpeed < speed || maximumSpeed > 32.0F) {
            throw new IllegalArgumentException("Invalid selected arc stage");
        }
        // The melee arc is picked by profile id; it changes how the direction is computed and
        // skips the ground lift below.
        boolean meleeArc = profile != null && profile.id().equals("blade_of_death_arc");
        Vec3 unit = ForwardArcAim.crescentDirection(caster, target, meleeArc);
        FlightSpec visual = visual(school, size, angle);
        Vec3 anchor = ForwardArcAim.frontOrigin(caster, origin);
        if (!Double.isFinite(spawnOffset) || Math.abs(spawnOffset) > 16.0D) {
            throw new IllegalArgumentException("Invalid lateral offset");
        }
        // Shifts the front anchor sideways by spawnOffset, relative to the caster's yaw-only
        // facing with pitch ignored.
        Vec3 arcOrigin = ReviewedEffectPlacement.rightOf(
                anchor, ForwardArcAim.direction(caster.getYRot(), 0.0F, false), spawnOffset);
        // The body starts behind the visual origin by the crescent's leading-edge offset along the
        // flight direction, so the two origins differ by that amount.
        Vec3 bodyOrigin = arcOrigin.subtract(unit.normalize().scale(
                CrescentGeometry.leadingEdgeOffset(visual.bodyL())));
        // A grounded caster's crescent is lifted by the amount CrescentGeometry computes from its
        // shape and the caster's feet height. The same lift is added to both origins so they stay
        // aligned.
        if (caster.onGround() && !meleeArc) {
            double lift = CrescentGeometry.groundedOffset(
                    visual.bodyL(), v(unit), visual.tilt(), v(bodyOrigin), caster.getY());
            bodyOrigin = bodyOrigin.add(0.0D, lift, 0.0D);
            arcOrigin = arcOrigin.add(0.0D, lift, 0.0D);
        }
        Body body = new Body(
                world, caster, bodyOrigin, unit.normalize(), visual, damage,
                profile, speed, range, acceleration, delay, duration, maximumSpeed, pierceTargets,
                holyHeavySounds, soundClass);
        // Launch visuals and sounds are sent only if the world accepted the entity.
        if (world.addFreshEntity(body)) {
            FlightPacket.launch(world, visual, arcOrigin, unit.normalize());
            if (holyHeavySounds) {
                ReviewedHolySounds.launch(world, arcOrigin);
            } else if (soundClass != null) {
                ReviewedSkillSounds.play(world, arcOrigin, school, "launch", soundClass);
            }
        }
    }

    /**
     * The server-side moving hit volume: it keeps its own speed, travelled distance and age, and
     * removes itself once it finishes.
     */
    private static final class Body extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final FlightSpec visual;
        private final EffectCombatProfile profile;
        private final float damage;
        private final float acceleration;
        private final float maximumSpeed;
        private final double range;
        private final int delay;
        private final int duration;
        /**
         * UUIDs of entities already damaged. canHit filters them out and the hit code re-checks
         * them, so each entity is damaged at most once per body.
         */
        private final Set<UUID> hit = new HashSet<>();
        private int age;
        private double travelled;
        /**
         * Vertical speed carried across ticks and fed to the profile's flight motion to compute
         * each tick's drop.
         */
        private double verticalSpeed;
        private final ProjectileFlight flightMotion;
        private float speed;
        /**
         * Set once the body finishes or is discarded, so later ticks and repeated finish calls do
         * nothing.
         */
        private boolean ended;
        private final boolean pierceTargets;
        private final boolean holyHeavySounds;
        private final EffectStageConfig.SizeClass soundClass;
        private boolean impactSoundPlayed;

        Body(
                ServerLevel world, LivingEntity caster, Vec3 origin, Vec3 direction,
                FlightSpec visual, float damage, EffectCombatProfile profile,
                float speed, double range, float acceleration, int delay, int duration,
                float maximumSpeed, boolean pierceTargets, boolean holyHeavySounds,
                EffectStageConfig.SizeClass soundClass) {
            super(WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = direction;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.speed = speed;
            this.range = range;
            this.flightMotion = ProjectileFlight.forProfile(profile);
            this.acceleration = acceleration;
            this.delay = delay;
            this.duration = duration;
            this.maximumSpeed = maximumSpeed;
            this.pierceTargets = pierceTargets;
            this.holyHeavySounds = holyHeavySounds;
            this.soundClass = soundClass;
            this.setPos(origin.x, origin.y, origin.z);
            setOwner(caster);
            // The client-side flight is given two ticks more than the server duration.
            flight(visual).heading(direction, speed).lifetime(duration + 2);
        }

        @Override
        public void tick() {
            if (ended || isRemoved()) {
                return;
            }
            baseTick();
            // A caster that is gone ends the body with discard only, without the landing packet
            // that finish sends.
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != world) {
                ended = true;
                discard();
                return;
            }
            // Checked before moving so the body can end without taking a step; it is checked again
            // after the step.
            if (age >= duration || travelled >= range) {
                finish(this.position());
                return;
            }

            // Speed ramps up only once delay has passed, and the step uses the average of the old
            // and new speeds. For example, speed 2 with acceleration 1 and maximum 3 gives next 3
            // and a step of 2.5; with 9 of a range of 10 already travelled, the step is capped at
            // 1.
            float next = age >= delay ? Math.min(maximumSpeed, speed + acceleration) : speed;
            double step = (speed + next) * 0.5D;
            step = Math.min(step, range - travelled);
            speed = next;

            // The drop uses the vertical speed before this tick's update, and the update comes
            // after it.
            double drop = flightMotion.descent(travelled, verticalSpeed);
            verticalSpeed += flightMotion.acceleration(travelled);
            Vec3 start = this.position();
            Vec3 end = start.add(direction.scale(step)).add(0.0D, -drop, 0.0D);
            setDeltaMovement(end.subtract(start));
            this.hasImpulse = true;
            // The bounds of the crescent over the whole step are inflated slightly so that
            // touching shapes are still found.
            AABB swept = box(CrescentGeometry.bounds(
                    visual.bodyL(), v(direction), visual.tilt(), v(start), v(end), age))
                    .inflate(1.0e-7D);
            // Keeps the earliest contact as a fraction along the step. Blocks are scanned first;
            // an entity replaces a block only if its fraction is strictly smaller, and bestEntity
            // is null when a block wins.
            double bestFraction = Double.POSITIVE_INFINITY;
            Vec3 bestPoint = null;
            AABB bestBounds = null;
            LivingEntity bestEntity = null;
            for (VoxelShape shape : world.getBlockCollisions(this, swept)) {
                for (AABB bounds : shape.toAabbs()) {
                    double fraction = contact(start, end, bounds);
                    if (fraction < bestFraction) {
                        bestFraction = fraction;
                        bestPoint = start.add(end.subtract(start).scale(fraction));
                        bestBounds = bounds;
                        bestEntity = null;
                    }
                }
            }
            // canHit leaves out the caster, dead entities, spectators, entities already hit,
            // allies, and players the caster cannot harm.
            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, swept, this::canHit)) {
                double fraction = contact(start, end, target.getBoundingBox());
                if (fraction < bestFraction) {
                    // When piercing, an entity reached before the nearest block is damaged at once
                    // and never becomes the stopping contact. Entities beyond the nearest block
                    // are skipped, and with zero damage nothing happens.
                    if (pierceTargets) {
                        if (damage > 0.0F && hit.add(target.getUUID())) {
                            DamageSource source = caster instanceof Player owner
                                    ? caster.damageSources().playerAttack(owner)
                                    : caster.damageSources().mobAttack(caster);
                            Vec3 point = start.add(end.subtract(start).scale(fraction));
                            if (target.hurt(source, damage)) {
                                profile.hit(target, caster, point);
                                playImpact(point);
                            }
                        }
                        continue;
                    }
                    bestFraction = fraction;
                    bestPoint = start.add(end.subtract(start).scale(fraction));
                    bestBounds = target.getBoundingBox();
                    bestEntity = target;
                }
            }
            // A finite fraction means something was struck: the body moves to the contact point
            // and stops this tick.
            if (Double.isFinite(bestFraction)) {
                setPos(bestPoint.x, bestPoint.y, bestPoint.z);
                if (bestEntity != null && damage > 0.0F && hit.add(bestEntity.getUUID())) {
                    DamageSource source = caster instanceof Player owner
                            ? caster.damageSources().playerAttack(owner)
                            : caster.damageSources().mobAttack(caster);
                    if (bestEntity.hurt(source, damage)) {
                        profile.hit(bestEntity, caster, bestPoint);
                        playImpact(bestPoint);
                    }
                }
                // Plays the impact sound for block contacts as well; playImpact's flag keeps it to
                // one sound when a hit above already played it.
                playImpact(bestPoint);
                // The landing is placed at the point of the struck box nearest the contact point.
                finish(closest(bestPoint, bestBounds));
                return;
            }
            setPos(end.x, end.y, end.z);
            travelled += step;
            age++;
            // Checking again after moving lets the tick that reaches the range or duration land at
            // the step's end.
            if (age >= duration || travelled >= range) {
                finish(end);
            }
        }

        /**
         * Returns how far along start to end the crescent at this age first touches the box. The
         * caller compares it with positive infinity, so a non-finite value means no contact.
         */
        private double contact(Vec3 start, Vec3 end, AABB target) {
            return CrescentGeometry.hitFraction(
                    visual.bodyL(), v(direction), visual.tilt(), v(start), v(end), age, box(target));
        }

        private boolean canHit(LivingEntity candidate) {
            return candidate != caster && candidate.isAlive() && !candidate.isSpectator()
                    && !hit.contains(candidate.getUUID())
                    && !candidate.isAlliedTo(caster)
                    && !caster.isAlliedTo(candidate)
                    && (!(caster instanceof Player owner) || !(candidate instanceof Player victim)
                    || owner.canHarmPlayer(victim));
        }

        /**
         * Plays at most one impact sound per body, holy or skill, whichever applies.
         */
        private void playImpact(Vec3 point) {
            if (impactSoundPlayed) {
                return;
            }
            impactSoundPlayed = true;
            if (holyHeavySounds) {
                ReviewedHolySounds.impact(world, point);
            } else if (soundClass != null) {
                ReviewedSkillSounds.play(
                        world, point, visual.school(), "impact", soundClass);
            }
        }

        /**
         * Can be called more than once; only the first call sends the landing packet and discards
         * the body.
         */
        private void finish(Vec3 point) {
            if (ended) {
                return;
            }
            ended = true;
            FlightPacket.landing(world, visual, point, direction, false);
            discard();
        }
    }
}
