/*
 * Casts a horizontal fan of fire rays from in front of the caster, then burns along them tick by
 * tick. cast validates the input, sends the hand visual and launch sound, and hands a new instance
 * to EffectTicker. Each tick lengthens every ray, cuts it at the first collider block and burns
 * living targets near it. The UUID set and the impact-sound flag belong to one cast, so each
 * target is burned and the impact sounds at most once per cast.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flaming Strike's fan of fire: nine flame rays spread over 100 degrees in front of the caster
 * grow to 6 blocks over 6 ticks and burn for 10. Each ray stops at the first block, and each
 * target is hurt at most once per cast.
 */
public final class FlamingStrikeFire implements TickingEffect {
    private static final FlightSpec VISUAL = FlightSpec.fire(FlightSpec.Tier.MID, 1.2F, 0.2F, 0, 0F, 10, 6);
    private static final int RAYS = 9;
    /**
     * Half of the total spread, so the rays cover 50 degrees to each side of forward.
     */
    private static final double HALF_FAN = Math.toRadians(50.0);
    private static final double REACH = 6.0;
    private static final int GROWTH_TICKS = 6;
    private static final int LIFETIME = 10;
    /** Thickness of a flame ray, used for both the coarse query and the exact capsule test. */
    private static final double RADIUS = 0.5;
    /** HAND packets with this code draw the fire-strike variant of the hand burst. */
    private static final float FLAMING_STRIKE = 7;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    /**
     * Filled once in the constructor, so the fan keeps the aim it was cast with even if the caster
     * turns.
     */
    private final Vec3[] directions = new Vec3[RAYS];
    private final float damage;
    private final double poise;
    private final double stance;
    private final String reaction;
    /**
     * Only targets whose hurt landed are added here. canHit rejects them afterwards, which gives
     * one hurt per target per cast.
     */
    private final Set<UUID> hit = new HashSet<>();
    private int age;
    /**
     * Set after the first landed hurt, so later hits in this cast stay silent.
     */
    private boolean impactSound;

    private FlamingStrikeFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, float damage,
            double poise, double stance, String reaction) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.poise = poise;
        this.stance = stance;
        this.reaction = reaction;
        // forward is horizontal, so side is its horizontal perpendicular and every ray stays
        // level.
        Vec3 side = forward.cross(new Vec3(0, 1, 0));
        for (int i = 0; i < RAYS; i++) {
            // With 9 rays and a 50-degree half fan, i = 0 gives -50 degrees, i = 4 gives 0 and i =
            // 8 gives +50, in steps of 12.5 degrees.
            double yaw = -HALF_FAN + 2.0 * HALF_FAN * i / (RAYS - 1);
            // Mixing forward by cos and side by sin rotates forward by yaw within the horizontal
            // plane.
            directions[i] = forward.scale(Math.cos(yaw)).add(side.scale(Math.sin(yaw)));
        }
    }

    /**
     * Casts from the front of the caster along the flattened aim. Zero damage still shows and
     * sounds the fan; poise, stance and reaction go to each target the fan burns.
     */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 aim, float damage,
            double poise, double stance, String reaction) {
        // A missing level or caster, or a caster in another level, is ignored quietly. Bad numbers
        // throw on the next line instead.
        if (level == null || caster == null || caster.level() != level) return;
        if (!Double.isFinite(origin.lengthSqr()) || !Double.isFinite(aim.lengthSqr()) || aim.lengthSqr() < 1.0E-12
                || !Float.isFinite(damage) || damage < 0) throw new IllegalArgumentException("Invalid Flaming Strike cast");
        Vec3 forward = WeaponDirection.planar(caster, aim);
        Vec3 start = ForwardArcAim.frontOrigin(caster, origin);
        // The visual and sound use start, the front position, not the origin that was passed in.
        // The ticking effect also measures every ray from start.
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.HAND, VISUAL, start, forward, 0, FLAMING_STRIKE));
        ReviewedIgnitionSounds.play(level, start, School.FIRE, "launch");
        EffectTicker.add(new FlamingStrikeFire(level, caster, start, forward, damage, poise, stance, reaction));
    }

    @Override
    public boolean tick() {
        // Ends early without burning when the caster is removed or has changed level.
        if (caster.isRemoved() || caster.level() != level) return true;
        age++;
        // The front grows linearly: 1 block after the first tick, the full 6 from tick 6 on.
        double reach = REACH * Math.min(1.0, age / (double) GROWTH_TICKS);
        // With zero damage no rays are traced. The effect still lives for LIFETIME ticks, so the
        // cast only shows and sounds.
        if (damage > 0) {
            for (Vec3 direction : directions) {
                Vec3 to = origin.add(direction.scale(reach));
                BlockHitResult wall = level.clip(new ClipContext(origin, to, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster));
                // A blocked ray is cut at the block surface, so nothing beyond the wall is burned.
                if (wall.getType() != HitResult.Type.MISS) to = wall.getLocation();
                burn(origin, to);
            }
        }
        // Reach is full from tick 6, so ticks 6 to 10 burn at the full 6 blocks before the effect
        // ends.
        return age >= LIFETIME;
    }

    private void burn(Vec3 from, Vec3 to) {
        // The box spanning the ray, grown by RADIUS, is a cheap first filter. canHit also drops
        // targets already hit this cast.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(RADIUS),
                this::canHit)) {
            if (!intersects(from, to, target.getBoundingBox(), RADIUS)) continue;
            Vec3 center = target.getBoundingBox().getCenter();
            // The ray's start must also see the target's centre through blocks. A target that
            // touches the capsule only past a corner is spared.
            if (level.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    caster)).getType() != HitResult.Type.MISS) continue;
            // Only a hurt that lands marks the target, so a refused hurt can burn on a later tick.
            if (target.hurt(Bursts.damage(caster), damage)) {
                hit.add(target.getUUID());
                // Knockback-style reactions use the fan origin, not the target's hit point.
                VfxPoise.fixedHit(target, caster, poise, stance, reaction, origin);
                if (!impactSound) {
                    ReviewedIgnitionSounds.play(level, center, School.FIRE, "impact");
                    impactSound = true;
                }
            }
        }
    }

    private boolean canHit(LivingEntity target) {
        // Excludes the caster, dead targets, spectators and targets already hit. It also excludes
        // allies in either direction, and players the attacking player may not harm.
        return target != caster && target.isAlive() && !target.isSpectator() && !hit.contains(target.getUUID())
                && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                && (!(caster instanceof Player attacker) || !(target instanceof Player player)
                || attacker.canHarmPlayer(player));
    }

    /**
     * Capsule test: true when some point of the segment from..to lies within radius of the box. A
     * segment entering the box counts at distance 0; a zero-length segment is a sphere test.
     */
    public static boolean intersects(Vec3 from, Vec3 to, AABB box, double radius) {
        Vec3 delta = to.subtract(from);
        // The distance from the segment to a convex box is convex along the segment, so a ternary
        // search finds its minimum; 60 rounds shrink the interval below 1e-10.
        double low = 0.0, high = 1.0;
        // A segment shorter than 1e-8 skips the search. The test then runs at t = 0.5 of an almost
        // zero delta, which is the sphere test around from.
        for (int i = 0; i < 60 && delta.lengthSqr() > 1.0E-16; i++) {
            double a = low + (high - low) / 3.0, b = high - (high - low) / 3.0;
            // When a is no worse than b, the minimum cannot lie past b, so the upper third is
            // dropped. Otherwise the lower third before a is dropped.
            if (distanceSqr(from, delta, a, box) <= distanceSqr(from, delta, b, box)) high = b;
            else low = a;
        }
        return distanceSqr(from, delta, (low + high) * 0.5, box) <= radius * radius;
    }

    private static double distanceSqr(Vec3 from, Vec3 delta, double t, AABB box) {
        double x = from.x + delta.x * t, y = from.y + delta.y * t, z = from.z + delta.z * t;
        // The distance outside the box on each axis, and 0 inside it. With x = 2 and a box from 0
        // to 1, dx = max(max(-2, 0), 1) = 1.
        double dx = Math.max(Math.max(box.minX - x, 0.0), x - box.maxX);
        double dy = Math.max(Math.max(box.minY - y, 0.0), y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - z, 0.0), z - box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }
}
