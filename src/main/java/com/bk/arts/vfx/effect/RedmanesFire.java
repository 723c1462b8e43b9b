/*
 * Runs a server-side fan of sixteen fire rays that spread outward from a point in front of the
 * caster over 1.22 seconds. cast checks its input and hands a new instance to EffectTicker. Each
 * tick call then advances every ray by one twentieth of a second along RedmanesBallistics'
 * distance and lift curves. Each step cuts the ray at blocks, damages eligible living entities it
 * crosses, and on odd ticks sends a visual segment. All rays share one hit set, so a target is
 * damaged at most once per cast.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedFireSounds;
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

public final class RedmanesFire implements TickingEffect {

    private static final FlightSpec VISUAL = FlightSpec.of(School.FIRE, FlightSpec.Tier.MID, 1, 1, 0, 0, 0, 0);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    /**
     * Per-ray state indexed 0 to 15: the unit direction, whether the ray has struck a block, and
     * the last point sent as visuals.
     */
    private final Vec3[] directions = new Vec3[16];
    private final boolean[] blocked = new boolean[16];
    private final Vec3[] visualPrevious = new Vec3[16];
    /**
     * UUIDs damaged by any ray of this cast; canHit rejects them so no target is hurt twice.
     */
    private final Set<UUID> hit = new HashSet<>();
    private final float damage;
    private final EffectCombatProfile profile;
    /**
     * Ticks elapsed; age / 20.0 is the flight time in seconds passed to RedmanesBallistics.
     */
    private int age;
    private boolean impactSound;
    private FlightSpec visual;

    private RedmanesFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, float damage,
            EffectCombatProfile profile) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.profile = profile;
        Vec3 planar = new Vec3(direction.x, 0, direction.z).normalize();
        Vec3 side = planar.cross(new Vec3(0, 1, 0));
        double tilt = Math.toRadians(-3.0);
        for (int i = 0; i < directions.length; i++) {
            double yaw = RedmanesBallistics.yaw(i);
            visualPrevious[i] = origin;
            directions[i] = planar.scale(Math.cos(yaw) * Math.cos(tilt))
                    .add(side.scale(Math.sin(yaw) * Math.cos(tilt))).add(0, Math.sin(tilt), 0);
        }
        ReviewedFireSounds.swing(level, origin);
    }

    private RedmanesFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, float damage,
            EffectCombatProfile profile, School school) {
        visual = FlightSpec.of(school, FlightSpec.Tier.MID, 1, 1, 0, 0, 0, 0);
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.profile = profile;
        // Each ray mixes the horizontal aim and its right-angle side vector by its yaw, then tilts
        // 3 degrees down; because both vectors are unit and perpendicular, every direction stays
        // unit length.
        Vec3 planar = new Vec3(direction.x, 0, direction.z).normalize();
        Vec3 side = planar.cross(new Vec3(0, 1, 0));
        double tilt = Math.toRadians(-3.0);
        for (int i = 0; i < directions.length; i++) {
            double yaw = RedmanesBallistics.yaw(i);
            visualPrevious[i] = origin;
            directions[i] = planar.scale(Math.cos(yaw) * Math.cos(tilt))
                    .add(side.scale(Math.sin(yaw) * Math.cos(tilt))).add(0, Math.sin(tilt), 0);
        }
        ReviewedIgnitionSounds.play(level, origin, school, "launch");
    }

    private Vec3 point(int i, double age) {
        // Position of ray i after age seconds: travel along its direction plus a vertical lift,
        // both from RedmanesBallistics.
        return origin.add(directions[i].scale(RedmanesBallistics.distance(age)))
                .add(0, RedmanesBallistics.lift(age), 0);
    }

    private boolean canHit(LivingEntity target) {
        // Excludes the caster, dead or spectating targets, anything already hit this cast, allies
        // in either direction, and players the casting player may not harm.
        return target != caster && target.isAlive() && !target.isSpectator() && !hit.contains(target.getUUID())
                && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                && (!(caster instanceof Player attacker) || !(target instanceof Player player)
                || attacker.canHarmPlayer(player));
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 offset, Vec3 aim, float damage,
            EffectCombatProfile profile) {
        cast(level, caster, offset, aim, damage, profile, School.FIRE);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 offset, Vec3 aim, float damage,
            EffectCombatProfile profile, School school) {
        // A missing level or caster, or a caster in another level, cancels quietly; malformed
        // vectors or negative or non-finite damage throw, while zero damage gives visuals only.
        if (level == null || caster == null || caster.level() != level) return;
        if (!Double.isFinite(offset.lengthSqr())
                || !Double.isFinite(aim.lengthSqr()) || aim.lengthSqr() < 1.0E-12
                || !Float.isFinite(damage) || damage < 0) throw new IllegalArgumentException("Invalid Redmanes cast");
        Vec3 direction = WeaponDirection.planar(caster, aim);
        Vec3 start = ForwardArcAim.frontOrigin(caster, offset);
        EffectTicker.add(new RedmanesFire(level, caster, start, direction, damage, profile, school));
    }

    @Override
    public boolean tick() {
        if (caster.isRemoved() || caster.level() != level) return true;
        // Each tick sweeps one 1/20 s slice clamped at 1.22 s: at age 24 the slice is 1.2 to 1.22
        // and the return below ends the effect, so a full cast lasts 25 ticks.
        double start = age / 20.0;
        double end = Math.min(++age / 20.0, 1.22);
        if (start >= 1.22) return true;
        for (int i = 0; i < directions.length; i++) {
            if (blocked[i]) continue;
            Vec3 from = point(i, start), to = point(i, end);
            // A block inside the slice cuts the segment at the hit point and retires this ray for
            // later ticks.
            BlockHitResult ground = level.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            if (ground.getType() != HitResult.Type.MISS) {
                to = ground.getLocation();
                blocked[i] = true;
            }
            if (damage > 0) {
                // A broad box around the segment first, then an exact segment-versus-box test with
                // the same 0.4 margin.
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(from, to).inflate(0.4), this::canHit)) {
                    if (!FlamingStrikeFire.intersects(from, to, target.getBoundingBox(), 0.4)) continue;
                    Vec3 aim = target.getBoundingBox().getCenter();
                    // Skips targets whose centre is hidden behind a block as seen from the segment
                    // start.
                    if (level.clip(new ClipContext(from, aim, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                    // Only a hurt call that reports success records the target, so a refused hit
                    // leaves it eligible for later slices and rays.
                    if (target.hurt(Bursts.damage(caster), damage)) {
                        hit.add(target.getUUID());
                        if (profile != null) VfxPoise.fixedHit(target, caster, profile.poise(), profile.stance(),
                                profile.reaction(), origin);
                        if (!impactSound) {
                            ReviewedIgnitionSounds.play(level, to, visual.school(), "impact");
                            impactSound = true;
                        }
                    }
                }
            }
            // Packets go out on odd ages only, each joining the last sent point to the current
            // end; a ray's final block-cut segment is not sent because blocked is already set.
            if (!blocked[i] && (age & 1) == 1) {
                FlightPacket.redmanes(level, visual, visualPrevious[i], to, directions[i]);
                visualPrevious[i] = to;
            }
        }
        return end >= 1.22;
    }
}
