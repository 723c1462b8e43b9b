/*
 * A channelled beam run as a ticking effect. The three static factories differ only in whether the
 * muzzle and direction are fixed and whether each target is hit once; all go through start, which
 * runs the first tick at once and registers the beam with EffectTicker only if that tick did not
 * already end it. Each tick resolves the segment, trims it at the first block collider, re-sends
 * it under the beam's id and pulses on schedule, and when the beam ends for any reason, it sends
 * BEAM_END once.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A channelled beam: each tick it is re-aimed on the clients (BEAM packets under one id, at = the
 * muzzle, dir = the end point, f = {width}) and stops at the first block within its reach; its
 * pulses hurt everything within half its width of the column. A live beam belongs to the playing
 * animation and ends with it; a preview beam runs its full duration. BEAM_END fades it out.
 */
public final class SelectedBeam implements TickingEffect {
    /**
     * Shared by every beam; incrementAndGet gives each beam a distinct id starting at 1, so the
     * clients can keep concurrent beams apart.
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    private final ServerLevel level;
    private final LivingEntity caster;
    private final FlightSpec visual;
    private final float damage;
    private final int duration;
    private final int every;
    private final EffectCombatProfile profile;
    private final float width;
    private final double reach;
    /** Null unless live: the animation release the beam belongs to. */
    private final AnimationRelease.Token release;
    /** Fixed muzzle and direction; both null when the beam follows the caster's aim. */
    private final Vec3 fixedOrigin;
    private final Vec3 fixedDirection;
    /** Set when each target may be hit only once over the whole beam. */
    private final Set<UUID> once;
    private final int id = IDS.incrementAndGet();
    /**
     * Ticks already run, the cast tick included; it both schedules pulses and ends the beam.
     */
    private int age;
    /**
     * Set by the first successful hurt, so one beam plays the impact sound at most once.
     */
    private boolean impactSound;

    private SelectedBeam(ServerLevel level, LivingEntity caster, School school, float damage, int duration, int every,
            EffectCombatProfile profile, float width, double reach, boolean live, Vec3 origin, Vec3 direction,
            boolean hitOnce) {
        this.level = level;
        this.caster = caster;
        this.visual = FlightSpec.of(school, FlightSpec.Tier.MID, 1.0F, width, 0, 1.0F, 10, 6);
        this.damage = damage;
        this.duration = duration;
        this.every = every;
        this.profile = profile;
        this.width = width;
        this.reach = reach;
        this.release = live ? AnimationRelease.capture(caster) : null;
        this.fixedOrigin = origin;
        // Normalised so that reach scales it to exactly that many blocks.
        this.fixedDirection = direction == null ? null : direction.normalize();
        this.once = hitOnce ? new HashSet<>() : null;
    }

    /** A beam from the caster's cast origin along its current aim, pulsing every `every` ticks. */
    public static void cast(ServerLevel level, LivingEntity caster, Element element, float damage, int duration,
            int every, EffectCombatProfile profile, float width, double reach, boolean live) {
        start(new SelectedBeam(level, caster, element.school(), damage, duration, every, profile, width, reach, live,
                null, null, false));
    }

    /** A beam held on the given muzzle and direction, pulsing every `every` ticks. */
    public static void castFixedStage(ServerLevel level, LivingEntity caster, School school, float damage,
            int duration, int every, EffectCombatProfile profile, float width, double reach, boolean live,
            Vec3 origin, Vec3 direction) {
        start(new SelectedBeam(level, caster, school, damage, duration, every, profile, width, reach, live,
                origin, direction, false));
    }

    /** A beam held on the given muzzle and direction for `ticks` ticks that hits each target once. */
    public static void castForwardOnce(ServerLevel level, LivingEntity caster, Element element, float damage,
            int ticks, EffectCombatProfile profile, float width, double reach, boolean live, Vec3 start,
            Vec3 direction) {
        // every is 1, so the beam pulses on each tick, and the once set keeps a target from being
        // hurt twice.
        start(new SelectedBeam(level, caster, element.school(), damage, ticks, 1, profile, width, reach, live,
                start, direction, true));
    }

    private static void start(SelectedBeam beam) {
        // Nothing is sent in this case, not even BEAM_END, since no tick ran.
        if (beam.level == null || beam.caster == null || beam.caster.level() != beam.level) return;
        // The first pulse lands on the cast tick, so a one-tick beam still hits.
        if (beam.tick()) return;
        EffectTicker.add(beam);
    }

    @Override
    public boolean tick() {
        if (caster.isRemoved() || !caster.isAlive() || caster.level() != level
                || release != null && release.cancelled()) return end();
        Vec3 from = fixedOrigin != null ? fixedOrigin : ElementalArts.origin(caster);
        Vec3 direction = fixedDirection != null ? fixedDirection : ForwardArcAim.direction(caster, false);
        Vec3 to = from.add(direction.scale(reach));
        BlockHitResult wall = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // A block hit shortens the beam, so both the packet and the pulse stop at the wall.
        if (wall.getType() != HitResult.Type.MISS) to = wall.getLocation();
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.BEAM, visual, from, to, id, width));
        // The modulo runs only when damage is positive, so every must be nonzero just then; every
        // 5 over duration 12 pulses at ages 0, 5 and 10.
        if (damage > 0 && age % every == 0) pulse(from, to);
        // end always returns true, so this is true exactly when age reaches duration, and only
        // then does BEAM_END go out; duration 3 ends on the third call, and duration 0 or 1 ends
        // on the cast tick.
        return ++age >= duration && end();
    }

    private boolean end() {
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.BEAM_END, visual, Vec3.ZERO, Vec3.ZERO, id));
        return true;
    }

    private void pulse(Vec3 from, Vec3 to) {
        double radius = width * 0.5;
        // A coarse box around the segment, widened by the radius, gathers candidates; canHit
        // filters them before the exact segment-against-box test below.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(radius),
                this::canHit)) {
            AABB body = target.getBoundingBox();
            if (!FlamingStrikeFire.intersects(from, to, body, radius)) continue;
            Vec3 point = nearest(from, to, body.getCenter());
            Runnable strike = () -> {
                // Pulses repeat faster than the usual hurt cooldown, so it is cleared first.
                target.invulnerableTime = 0;
                // A failed hurt records nothing, so the target stays eligible for later pulses.
                if (!target.hurt(Bursts.damage(caster), damage)) return;
                if (once != null) once.add(target.getUUID());
                if (profile != null) profile.hit(target, caster, point);
                if (!impactSound) {
                    impactSound = true;
                    ReviewedSkillSounds.play(level, point, visual.school(), "impact", EffectStageConfig.SizeClass.SMALL);
                }
            };
            if (profile == null) strike.run();
            else profile.run(strike);
        }
    }

    private static Vec3 nearest(Vec3 from, Vec3 to, Vec3 point) {
        Vec3 line = to.subtract(from);
        double length = line.lengthSqr();
        // A segment shorter than 1e-6 has no direction, so its start is returned for every point.
        if (length < 1.0E-12) return from;
        // Projects the point onto the segment and clamps it to the ends: from (0,0,0) to (10,0,0)
        // with point (4,3,0) gives 40 / 100 = 0.4 and so (4,0,0), while a point behind from clamps
        // to from.
        return from.add(line.scale(Math.max(0.0, Math.min(1.0, point.subtract(from).dot(line) / length))));
    }

    private boolean canHit(LivingEntity target) {
        // Excludes the caster, dead entities, spectators, targets already in the once set, allies
        // in either direction, and players the owning player may not harm.
        return target != caster && target.isAlive() && !target.isSpectator()
                && (once == null || !once.contains(target.getUUID()))
                && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                && (!(caster instanceof Player owner) || !(target instanceof Player other)
                || owner.canHarmPlayer(other));
    }
}
