/*
 * Builds the wielder's elemental casts from the body's yaw and a School. slashLook only sends a
 * slash packet. path sends a TIDE packet and starts a Path effect whose front the ticker steps
 * forward each tick, hurting what it passes. castSelected either cuts a vacuum crescent at once
 * and sends its visuals, or bursts at the ground. Hits pick up the stagger profile of whichever
 * EffectCombatProfile run encloses the cast.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The wielder's elemental casts: where casts start, the elemental look of a slash, the ground
 * path, and the morph skills cast from a weapon art.
 */
public final class ElementalArts {
    /**
     * Normal handed to the stomp burst.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /** Sweep of the slash look and of the vacuum slash, in radians (about 150 degrees). */
    private static final float SLASH_SWEEP = 2.6F;
    private static final float SLASH_REACH = 2.8F;
    private static final double VACUUM_REACH = 8.0;
    /**
     * Compared against the angle between forward and the flat direction to each target, so the cut
     * spans both sides of forward.
     */
    private static final double VACUUM_HALF_ANGLE = Math.toRadians(50.0);
    /** The ground path: 12 blocks at 0.8 blocks per tick, 2 blocks wide. */
    private static final double PATH_LENGTH = 12.0;
    private static final double PATH_SPEED = 0.8;
    private static final double PATH_WIDTH = 2.0;

    private ElementalArts() {}

    /**
     * Casts start 0.6 blocks in front of the body at 70% of its height, along the body's yaw, so
     * an effect leaves from the weapon side of the caster rather than from inside it.
     */
    public static Vec3 origin(LivingEntity caster) {
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0F, false);
        return caster.position().add(0, caster.getBbHeight() * 0.7, 0).add(forward.scale(0.6));
    }

    /** The weapon slashes in its element for the given ticks; NONE shows nothing. */
    public static void slashLook(LivingEntity caster, Element element, int ticks) {
        if (element == null || element == Element.NONE) return;
        slashLook(caster, element.school(), ticks);
    }

    /**
     * The weapon slashes with the wake's look for the given ticks. A null or blank wake shows
     * nothing; a wake naming no element, such as "wind", shows wind.
     */
    public static void slashLook(LivingEntity caster, String wake, int ticks) {
        // A blank wake shows nothing, while a wake with no school falls back to wind.
        if (wake == null || wake.isBlank()) return;
        School school = ArmamentsProperty.schoolOfWake(wake);
        slashLook(caster, school == null ? School.WIND : school, ticks);
    }

    private static void slashLook(LivingEntity caster, School school, int ticks) {
        // Client-side levels and non-positive durations send nothing.
        if (!(caster.level() instanceof ServerLevel level) || ticks <= 0) return;
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0F, false);
        Vec3 pivot = caster.position().add(0, caster.getBbHeight() * 0.55, 0);
        // One forward swing lasting the whole look (single), six particles per tick at full scale.
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SLASH, visual(school), pivot, forward, 0,
                SLASH_SWEEP, SLASH_REACH, ticks, 6, 1F, 1));
    }

    /**
     * A ground path of the element rolls 12 blocks forward from origin along the body's yaw. Its
     * front hurts each target it passes once, and stops at a step higher than a block and a half.
     */
    public static void path(ServerLevel level, LivingEntity caster, Vec3 origin, Element element, float damage) {
        if (level == null || caster == null || caster.level() != level) return;
        // Bad target arguments return quietly, but a NaN, infinite or negative damage throws.
        if (!Float.isFinite(damage) || damage < 0) throw new IllegalArgumentException("Invalid path damage");
        School school = element.school();
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0F, false);
        Vec3 ahead = origin.add(forward);
        // The start sits one forward step past origin, snapped to the ground found from half a
        // block above it.
        Vec3 start = new Vec3(ahead.x, Bursts.groundNear(level, ahead.add(0, 0.5, 0)), ahead.z);
        FlightSpec visual = visual(school);
        // ceil(12 / 0.8) = 15 ticks of travel.
        int ticks = (int) Math.ceil(PATH_LENGTH / PATH_SPEED);
        // The packet carries the same tick count, width and speed as the server front, so drawing
        // and damage move together.
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.TIDE, visual, start, forward, 0,
                ticks, (float) PATH_WIDTH, (float) PATH_SPEED));
        ReviewedIgnitionSounds.play(level, start, school, "launch");
        // The profile is read now because the path hits on later ticks, outside the cast's run.
        EffectTicker.add(new Path(level, caster, school, start, forward, ticks, damage,
                EffectCombatProfile.current()));
    }

    /**
     * Casts a morph skill in the element from a ground origin, with attack × 1.5 as its damage
     * (the spell share of a morph skill). The vacuum slash cuts a 100-degree, 8-block crescent at
     * once and sends a harmless crescent flying after it; the stomp bursts three blocks wide at the
     * origin. roll tilts the crescent in degrees.
     */
    public static void castSelected(ServerLevel level, LivingEntity caster, Vec3 origin, float attack,
            Morphs.Skill skill, float roll, Element element) {
        if (level == null || caster == null || caster.level() != level || !caster.isAlive()) return;
        School school = element.school();
        // A negative attack clamps to zero, and vacuumCut then hurts nobody.
        float damage = Math.max(0F, attack) * InfusedArts.SPELL_GAIN;
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0F, false);
        switch (skill) {
            case VACUUM_SLASH -> {
                Vec3 start = origin.add(0, caster.getBbHeight() * 0.55, 0);
                // The cut hurts before any visual is sent.
                vacuumCut(level, caster, start, forward, damage);
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SLASH, visual(school), start, forward, 0,
                        SLASH_SWEEP, SLASH_REACH, 4, 8, 1.2F, 1));
                SelectedArc.cast(level, caster, school, EffectStageConfig.ArcSize.MEDIUM, start, forward, roll,
                        0F, null, 1.6F, VACUUM_REACH);
                ReviewedSkillSounds.play(level, start, school, "launch", EffectStageConfig.SizeClass.MEDIUM);
            }
            case STOMP -> {
                // The stomp bursts on the ground found half a block above origin, not at origin's
                // own height.
                Vec3 ground = new Vec3(origin.x, Bursts.groundNear(level, origin.add(0, 0.5, 0)), origin.z);
                ExplosionFx.burst(level, caster, SkillFx.spec(school, FlightSpec.Tier.MID, 1.1F, 12, 6), ground, UP,
                        ExplosionSize.fromLevel(1), damage);
                ReviewedIgnitionSounds.play(level, ground, school, "explosion");
            }
        }
    }

    /**
     * Hurts every target inside the crescent in front of start, each once, behind no wall. The
     * cast's enclosing profile, if any, staggers them.
     */
    private static void vacuumCut(ServerLevel level, LivingEntity caster, Vec3 start, Vec3 forward, float damage) {
        if (damage <= 0) return;
        // Null outside a run, in which case hits do no stagger.
        EffectCombatProfile profile = EffectCombatProfile.current();
        // Candidate box: 8 blocks each way on the ground plane and 2.5 up and down.
        AABB area = new AABB(start, start).inflate(VACUUM_REACH, 2.5, VACUUM_REACH);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, t -> canHit(caster, t))) {
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 offset = center.subtract(start);
            Vec3 flat = new Vec3(offset.x, 0, offset.z);
            // Inside: within reach on the ground plane, within 50 degrees of forward, and with the
            // body's centre no more than 2.5 blocks above or below the cut.
            if (flat.length() > VACUUM_REACH + target.getBbWidth() * 0.5 || Math.abs(offset.y) > 2.5) continue;
            // A target nearly straight above or below start skips the angle test; clamping keeps
            // acos inside its domain despite rounding.
            if (flat.lengthSqr() > 1.0E-6 && Math.acos(Math.max(-1.0, Math.min(1.0,
                    flat.normalize().dot(forward)))) > VACUUM_HALF_ANGLE) continue;
            // A block collider between start and the body's centre blocks the cut.
            if (level.clip(new ClipContext(start, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    caster)).getType() != HitResult.Type.MISS) continue;
            if (target.hurt(Bursts.damage(caster), damage) && profile != null) profile.hit(target, caster, center);
        }
    }

    /** Runs a hit inside the profile's scope, or plainly without one. */
    private static void strike(EffectCombatProfile profile, Runnable hit) {
        // Lets the path hit outside any cast profile.
        if (profile == null) hit.run();
        else profile.run(hit);
    }

    private static boolean canHit(LivingEntity caster, LivingEntity target) {
        return target != caster && target.isAlive() && !target.isSpectator()
                && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                && (!(caster instanceof Player owner) || !(target instanceof Player other)
                || owner.canHarmPlayer(other));
    }

    /**
     * Shared look for the slash and the path; the stomp builds its own at 1.1.
     */
    private static FlightSpec visual(School school) {
        return SkillFx.spec(school, FlightSpec.Tier.MID, 1.0F, 12, 6);
    }

    /** The rolling front of a ground path. */
    private static final class Path implements TickingEffect {
        final ServerLevel level;
        final LivingEntity caster;
        final School school;
        final Vec3 forward;
        final int ticks;
        final float damage;
        /** The profile the cast ran in, re-entered for every later hit; null outside one. */
        final EffectCombatProfile profile;
        /**
         * UUIDs of targets already hurt, so each target takes the path once.
         */
        final Set<UUID> hit = new HashSet<>();
        Vec3 front;
        int age;
        /**
         * Set after the first landed hit, so the impact sound plays once per path.
         */
        boolean impactSound;

        Path(ServerLevel level, LivingEntity caster, School school, Vec3 start, Vec3 forward, int ticks,
                float damage, EffectCombatProfile profile) {
            this.level = level;
            this.caster = caster;
            this.school = school;
            this.front = start;
            this.forward = forward;
            this.ticks = ticks;
            this.damage = damage;
            this.profile = profile;
        }

        @Override
        public boolean tick() {
            // The post-increment lets ages 0 to 14 advance, 15 ticks × 0.8 = 12 blocks, and the
            // sixteenth call ends.
            if (caster.isRemoved() || caster.level() != level || age++ >= ticks) return true;
            Vec3 ahead = front.add(forward.scale(PATH_SPEED));
            // The next ground is looked up from half a block above the next step.
            double ground = Bursts.groundNear(level, ahead.add(0, 0.5, 0));
            // A wall or a drop of more than a block and a half ends the path where it is.
            if (Math.abs(ground - front.y) > 1.5) return true;
            Vec3 next = new Vec3(ahead.x, ground, ahead.z);
            // A zero-damage path still rolls and stops at terrain, but sweeps nobody.
            if (damage > 0) sweep(front, next);
            front = next;
            return false;
        }

        /**
         * The front burns what it rolls over: targets within half the path's width of its centre
         * line, taken half a block above the ground.
         */
        private void sweep(Vec3 from, Vec3 to) {
            // Half the width: 1 block either side of the centre line.
            double half = PATH_WIDTH * 0.5;
            Vec3 low = from.add(0, 0.5, 0), high = to.add(0, 0.5, 0);
            // Covers the segment stepped this tick, widened by the half width and raised 2 blocks.
            AABB area = new AABB(from, to).inflate(half, 0, half).expandTowards(0, 2.0, 0);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                    t -> canHit(caster, t) && !hit.contains(t.getUUID()))) {
                // Tests the body against the segment half a block above ground, within the half
                // width.
                if (!FlamingStrikeFire.intersects(low, high, target.getBoundingBox(), half)) continue;
                Vec3 point = target.getBoundingBox().getCenter();
                strike(profile, () -> {
                    // Clearing invulnerability frames lets a target hurt moments ago still take
                    // this hit.
                    target.invulnerableTime = 0;
                    // A refused hurt is not recorded, so the target can be tried again on a later
                    // step.
                    if (!target.hurt(Bursts.damage(caster), damage)) return;
                    hit.add(target.getUUID());
                    if (profile != null) profile.hit(target, caster, point);
                    if (!impactSound) {
                        ReviewedIgnitionSounds.play(level, point, school, "impact");
                        impactSound = true;
                    }
                });
            }
        }
    }
}
