/*
 * Builds server-side skill effects for a caster: ground fields, rings of spike entities, surge and
 * pillar rings, forward storms and surge lines, and flying SurgeEntity shots used for spears and
 * crescent arcs. Most entry points snap a point to the ground with Bursts.groundNear and send
 * visuals through FlightPacket. They schedule damage and sounds on a Spectacle builder, whose
 * callbacks run at tick offsets once play() is called. Every shot goes through shotAt, which
 * builds the entity, sends a launch packet and adds the entity to the level. School keys resolve
 * through schoolByKey, and sound families through family.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.HorizontalHeavyArc;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.CrescentGeometry;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.ForwardArcAim;
import com.bk.arts.vfx.effect.Spectacle;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;

import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SkillFx {
    private SkillFx() {}

    public static FlightSpec spec(School s, FlightSpec.Tier t, float len, int burst, int rays) {
        return FlightSpec.of(s, t, len, 0.2f, 0, 0f, burst, rays);
    }

    /**
     * Anchors the field at the owner's x and z, at the ground height found half a block above the
     * feet, then sends the field packet. kind chooses the hit schedule. size, refreshFrac and
     * density are reused as counts, intervals or damage depending on kind. Any other kind value
     * schedules nothing, but the packet and launch sound are still sent.
     */
    public static void field(ServerLevel level, LivingEntity owner, FlightSpec spec, int kind, int life,
                             float density, float spin, float size, float refreshFrac, float scale,
                             double burstTotal, boolean landingTremor) {
        Vec3 cast = owner.position();
        Vec3 point = new Vec3(cast.x, Bursts.groundNear(level, cast.add(0, 0.5, 0)), cast.z);
        FlightPacket.field(level, spec, point, kind, life, density, spin, size, refreshFrac, landingTremor);
        Spectacle.Builder fx = Spectacle.at(level, owner, point, scale);
        switch (kind) {
            case 0 -> {
                // size is the hit count for kind 0, rounded and at least 1. For example, size 3
                // gives hits at ticks 0, 14 and 28, scaled 1.0, 1.35 and 1.7 times burstTotal.
                int ticks = Math.max(1, Math.round(size));
                for (int i = 0; i < ticks; i++) {
                    float f = 1.0f + 0.35f * i;
                    int at = i * 14;
                    fx.on(at, c -> { Bursts.hit(level, owner, point.add(0, 0.6, 0), burstTotal * f, scale);
                        sounds(level, spec, point, true);
                        // With landingTremor, each hit also raises seven deepslate slabs at a
                        // radius that grows with the same multiplier f, plus a low-pitched break
                        // sound.
                        if (landingTremor) { slabRing(level, point, 7, density * 0.65 * f, 1.5f, 12);
                            Sfx.play(level, point.x, point.y, point.z,
                                SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.6f, 0.6f); } });
                }
            }
            case 1 -> {
                // Pull-ins run every 4 ticks until the finishing hit at life - 8. For example,
                // life 40 gives (40 - 8) / 4 = 8 pulls at ticks 0 to 28 and the hit at tick 32.
                int numTicks = Math.max(1, (life - 8) / 4);
                fx.repeat(0, numTicks, 4, (c, i) ->
                    Bursts.pullIn(level, owner, point, density * 1.5, 0.22));
                fx.on(life - 8, c -> { Bursts.hit(level, owner, point.add(0, 0.6, 0), burstTotal, scale);
                    sounds(level, spec, point, true);
                    if (landingTremor) { slabRing(level, point, 7, density * 0.65, 1.5f, 12);
                        Sfx.play(level, point.x, point.y, point.z,
                            SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.6f, 0.6f); } });
            }
            // One delayed hit a block above the point: at round(size) if size is positive,
            // otherwise at 60% of life. For example, life 50 and size 0 fire at tick 30.
            case 2 -> fx.on(size > 0 ? Math.round(size) : Math.round(life * 0.6f), c -> {
                Bursts.hit(level, owner, point.add(0, 1.0, 0), burstTotal, scale);
                sounds(level, spec, point, true); });
            case 3 -> {
                // Interval and count fall back when size or refreshFrac is not positive. For
                // example, life 40 with both at 0 gives every 8 and n 5, so hits at 0, 8, 16, 24
                // and 32 with multipliers 1.0, 1.4, 1.8, 2.2 and 2.6.
                int every = size > 0 ? Math.round(size) : 8;
                int n = refreshFrac > 0 ? Math.round(refreshFrac) : Math.max(1, life / every);
                fx.repeat(0, n, every, (c, i) -> {
                    Bursts.hit(level, owner, point.add(0, 0.6, 0), burstTotal * (1.0 + i * 0.4), scale);
                    // Only the last repeat plays the landing sound; the earlier ones play the
                    // launch sound.
                    sounds(level, spec, point, i == n - 1); });
            }
            case 4 -> {
                // Small beats use density as damage and 35% of scale, from tick 4 every 6 ticks,
                // followed by a full hit at life - 10. For example, life 40 gives 5 beats at ticks
                // 4 to 28 and the finisher at 30.
                int beats = Math.max(1, (life - 10) / 6);
                fx.repeat(4, beats, 6, (c, i) ->
                    Bursts.hit(level, owner, point.add(0, 0.6, 0), density, scale * 0.35f));
                fx.on(life - 10, c -> { Bursts.hit(level, owner, point.add(0, 0.6, 0), burstTotal, scale);
                    sounds(level, spec, point, true); });
            }
            default -> { }
        }
        // Plays the launch sound right away, before any scheduled callback, for every kind.
        sounds(level, spec, point, false);
        // Nothing added with on or repeat runs until play is called, so this must stay last.
        fx.play();
    }

    /**
     * Places count spike entities evenly around center. Each angle is jittered by up to ±0.2 rad
     * and each radius lies between 85% and 115% of radius. Every spike is snapped to the ground
     * and half buried. A count of 0 or less spawns nothing, and the division is never reached.
     */
    public static void shardRing(ServerLevel level, Vec3 center, int count, double radius, float yScale,
                                 int lifetime, String blockId, boolean needle) {
        for (int i = 0; i < count; i++) {
            double a = (i / (double) count) * Math.PI * 2 + (level.random.nextDouble() - 0.5) * 0.4;
            double r = radius * (0.85 + level.random.nextDouble() * 0.30);
            Vec3 p = center.add(Math.cos(a) * r, 0, Math.sin(a) * r);
            double y = Bursts.groundNear(level, p.add(0, 0.5, 0));
            // Chosen so that the direction (-sin yaw, cos yaw) equals the outward radial (cos a,
            // sin a). For example, a = 0 gives yaw -90.
            float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
            // Height is 0.8 to 1.4 times yScale with a random 0 to 360 spin. The next two values
            // are drawn from 12 to 26 and from -8 to 8.
            SpikeEntity eff = new SpikeEntity(level, p.x, y, p.z,
                yScale * (0.80f + level.random.nextFloat() * 0.60f), level.random.nextFloat() * 360f, yaw,
                12f + level.random.nextFloat() * 14f, (level.random.nextFloat() - 0.5f) * 16f,
                2, lifetime, 6);
            eff.setBlockId(blockId);
            eff.setNeedle(needle);
            eff.setBuried(0.50f);
            level.addFreshEntity(eff);
        }
    }

    /**
     * Uses the same ring layout as shardRing with wider angle jitter (±0.25 rad) and a narrower
     * height range (0.85 to 1.15 times yScale). The two drawn values come from 55 to 70 and from
     * -5 to 5. The block is always deepslate and never a needle.
     */
    public static void slabRing(ServerLevel level, Vec3 center, int count, double radius, float yScale,
                                int lifetime) {
        for (int i = 0; i < count; i++) {
            double a = (i / (double) count) * Math.PI * 2 + (level.random.nextDouble() - 0.5) * 0.5;
            double r = radius * (0.85 + level.random.nextDouble() * 0.30);
            Vec3 p = center.add(Math.cos(a) * r, 0, Math.sin(a) * r);
            double y = Bursts.groundNear(level, p.add(0, 0.5, 0));
            float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
            SpikeEntity eff = new SpikeEntity(level, p.x, y, p.z,
                yScale * (0.85f + level.random.nextFloat() * 0.30f), level.random.nextFloat() * 360f, yaw,
                55f + level.random.nextFloat() * 15f, (level.random.nextFloat() - 0.5f) * 10f,
                2, lifetime, 6);
            eff.setBlockId("minecraft:deepslate");
            eff.setNeedle(false);
            eff.setBuried(0.50f);
            level.addFreshEntity(eff);
        }
    }

    /**
     * Captures the owner's position at call time as the ring centre, so later movement does not
     * shift the ring.
     */
    public static void surgeRing(ServerLevel level, LivingEntity owner, FlightSpec spec, int life, int count,
                                 double radius, float amp, float wind, double dmg) {
        surgeRingAt(level, owner, spec, owner.position(), life, count, radius, amp, wind, dmg);
    }

    /**
     * Everything happens together at tick life. Each of count points sits exactly at radius, with
     * ±0.15 rad angle jitter. The ground is sampled when the callback fires, not at call time.
     * Each point gets a surge packet and a hit 0.6 above the ground. One landing sound plays for
     * the whole ring.
     */
    public static void surgeRingAt(ServerLevel level, LivingEntity owner, FlightSpec spec, Vec3 center,
                                   int life, int count, double radius, float amp, float wind, double dmg) {
        Spectacle.at(level, owner, center, wind).on(life, c -> {
            for (int i = 0; i < count; i++) {
                double a = (i / (double) count) * Math.PI * 2 + (level.random.nextDouble() - 0.5) * 0.3;
                Vec3 src = center.add(Math.cos(a) * radius, 0, Math.sin(a) * radius);
                Vec3 g = new Vec3(src.x, Bursts.groundNear(level, src.add(0, 0.5, 0)), src.z);
                FlightPacket.surge(level, spec, g, 2, 6, 4, amp);
                Bursts.hit(level, owner, g.add(0, 0.6, 0), dmg, wind);
            }
            sounds(level, spec, center, true);
        }).play();
    }

    /**
     * Like surgeRingAt, but it sends pillar packets and places each hit at 40% of peak above the
     * ground; peak 5 puts hits 2 blocks up. The explosion sound plays at the unsnapped centre.
     */
    public static void pillarRing(ServerLevel level, LivingEntity owner, int life, int count, double radius,
                                  float peak, float wind, double dmg) {
        Vec3 center = owner.position();
        Spectacle.at(level, owner, center, wind).on(life, c -> {
            for (int i = 0; i < count; i++) {
                double a = (i / (double) count) * Math.PI * 2 + (level.random.nextDouble() - 0.5) * 0.3;
                Vec3 src = center.add(Math.cos(a) * radius, 0, Math.sin(a) * radius);
                Vec3 g = new Vec3(src.x, Bursts.groundNear(level, src.add(0, 0.5, 0)), src.z);
                FlightPacket.pillar(level, g, peak);
                Bursts.hit(level, owner, g.add(0, peak * 0.4, 0), dmg, wind);
            }
            Sfx.play(level, center.x, center.y, center.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.4f, 0.8f);
        }).play();
    }

    /**
     * Uses the owner's position at call time as the centre.
     */
    public static void shardRingAt(ServerLevel level, LivingEntity owner, int delay, int count, double radius,
                                   float yScale, int lifetime, String blockId, boolean needle) {
        shardRingAt(level, owner, owner.position(), delay, count, radius, yScale, lifetime, blockId, needle);
    }

    /**
     * Defers shardRing by delay ticks and resolves the ground height of the centre only when it
     * fires.
     */
    public static void shardRingAt(ServerLevel level, LivingEntity owner, Vec3 center, int delay, int count,
                                   double radius, float yScale, int lifetime, String blockId, boolean needle) {
        Spectacle.at(level, owner, center, 0f).on(delay, c ->
            shardRing(level, new Vec3(center.x, Bursts.groundNear(level, center.add(0, 0.5, 0)), center.z),
                count, radius, yScale, lifetime, blockId, needle)).play();
    }

    /**
     * The look source depends on ramp: ramp 0 uses AimLock.placementLook, and any other ramp uses
     * AimLock.lookOr. The look is flattened to the horizontal plane, and the source is 1.5 blocks
     * ahead of the owner, snapped to the ground.
     */
    public static void storm(ServerLevel level, LivingEntity owner, FlightSpec spec, int count,
                             float ySize, float damage, float ramp, int life, float spread, float wind) {
        WeaponDirection.run(owner, () -> {
            Vec3 look = ramp == 0 ? AimLock.placementLook(owner) : AimLock.lookOr(owner);
            Vec3 fwd = new Vec3(look.x, 0, look.z).normalize();
            Vec3 srcP = owner.position().add(fwd.scale(1.5));
            Vec3 g = new Vec3(srcP.x, Bursts.groundNear(level, srcP.add(0, 0.5, 0)), srcP.z);
            FlightPacket.storm(level, spec, g, fwd, count, ySize, damage, ramp, life, spread);
            // Spawns count / 8 hits (at least 1), 8 ticks apart from tick 4. Each hit is advanced
            // ramp * i * 8 along fwd; for example, ramp 0.25 and i = 2 gives 4 blocks. damage is
            // passed to each hit.
            Spectacle.at(level, owner, g, wind)
                .repeat(4, Math.max(1, count / 8), 8, (c, i) ->
                    Bursts.hit(level, owner, g.add(fwd.scale(ramp * i * 8)).add(0, 0.6, 0), damage, wind))
                .play();
            // The launch sound plays once, immediately, and is not tied to the scheduled hits.
            sounds(level, spec, g, false);
        });
    }

    /**
     * The direction is fixed when the call runs, but owner.position() is read again at each
     * firing, so the line follows the owner's movement. Surge i lands 1.5 + i * step ahead, with
     * up to ±0.4 blocks of sideways jitter; step 2 gives 1.5, 3.5 and 5.5. An every value below 1
     * is raised to 1.
     */
    public static void surgeLine(ServerLevel level, LivingEntity owner, FlightSpec spec, int count,
                                 int every, double step, float amp, float wind, double dmg) {
        WeaponDirection.run(owner, () -> {
            Vec3 look = AimLock.lookOr(owner);
            Vec3 along = new Vec3(look.x, 0, look.z).normalize();
            Vec3 side = new Vec3(-along.z, 0, along.x);
            Spectacle.at(level, owner, owner.position(), wind).repeat(0, count, Math.max(1, every), (c, i) -> {
                Vec3 at = owner.position().add(along.scale(1.5 + i * step))
                    .add(side.scale((level.random.nextDouble() - 0.5) * 0.8));
                Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at), at.z);
                FlightPacket.surge(level, spec, g, 2, 5, 4, amp);
                Bursts.hit(level, owner, g.add(0, 0.6, 0), dmg, wind);
                sounds(level, spec, g, true);
            }).play();
        });
    }

    /**
     * Adapts a plain impact consumer to the two-argument form and drops the entity argument. A
     * null onImpact is allowed. The start goes through ForwardArcAim.frontOrigin in
     * shotWithImpact.
     */
    public static SurgeEntity shot(ServerLevel level, LivingEntity owner, FlightSpec spec,
                                   Vec3 start, Vec3 dir, float speed, double maxDist, float width,
                                   Consumer<Vec3> onImpact) {
        return shotWithImpact(level, owner, spec, start, dir, speed, maxDist, width, (surge, hit) -> {
            if (onImpact != null) onImpact.accept(hit);
        });
    }

    private static SurgeEntity shotWithImpact(ServerLevel level, LivingEntity owner, FlightSpec spec,
                                              Vec3 start, Vec3 dir, float speed, double maxDist, float width,
                                              BiConsumer<SurgeEntity, Vec3> onImpact) {
        return shotAt(level, owner, spec, ForwardArcAim.frontOrigin(owner, start), dir, speed, maxDist, width, onImpact);
    }

    /**
     * Same as shot, but start is used exactly as given, with no frontOrigin adjustment.
     */
    public static SurgeEntity shotAtWorldOrigin(ServerLevel level, LivingEntity owner, FlightSpec spec,
                                                Vec3 start, Vec3 dir, float speed, double maxDist, float width,
                                                Consumer<Vec3> onImpact) {
        return shotAt(level, owner, spec, start, dir, speed, maxDist, width, (surge, hit) -> {
            if (onImpact != null) onImpact.accept(hit);
        });
    }

    /**
     * Every shot uses shape NONE and the FIRE palette; the school travels only inside spec.
     * Lifetime is ceil(maxDist / speed), with speed floored at 0.1. For example, range 24 at speed
     * 1.0 gives 24 ticks, and speed 0.05 counts as 0.1 and gives 240.
     */
    private static SurgeEntity shotAt(ServerLevel level, LivingEntity owner, FlightSpec spec,
                                      Vec3 start, Vec3 dir, float speed, double maxDist, float width,
                                      BiConsumer<SurgeEntity, Vec3> onImpact) {
        SurgeEntity eff = SurgeEntity.of(level, start, SurgeShape.NONE, SurgePalette.FIRE)
            .flight(spec)
            .heading(dir, speed)
            .lifetime((int) Math.ceil(maxDist / Math.max(0.1f, speed)))
            .hits(owner, width)
            .stopOnHit();
        eff.onImpact(p -> {
            Vec3 along = p.subtract(start);
            // The landing normal is the travel direction from start to the impact. It falls back
            // to dir when the impact is within 0.001 blocks of start, because normalizing a
            // near-zero vector has no usable direction.
            FlightPacket.landing(level, spec, p, along.lengthSqr() < 1e-6 ? dir : along.normalize(), false);
            if (onImpact != null) onImpact.accept(eff, p);
        });
        // The launch packet is sent before the entity is added, and the entity is returned so
        // callers can set more flags on it.
        FlightPacket.launch(level, spec, start, dir);
        level.addFreshEntity(eff);
        return eff;
    }

    public static FlightSpec spear(School s) {
        return FlightSpec.of(s, FlightSpec.Tier.MID, 0.9f, 0.09f, 20, 1.0f, 12, 6);
    }

    public static FlightSpec spearBig(School s) {
        return FlightSpec.of(s, FlightSpec.Tier.MID, 1.2f, 0.12f, 26, 1.0f, 14, 6);
    }

    /**
     * Matches case-insensitively under Locale.ROOT, so a key such as "ICE" maps to FROST whatever
     * the default locale is. Null and any key not listed map to WIND.
     */
    public static School schoolByKey(String key) {
        if (key == null) return School.WIND;
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> School.FIRE;
            case "frost", "frosty", "ice", "moonlight" -> School.FROST;
            case "holy" -> School.HOLY;
            case "magic", "meteoric", "gravity" -> School.GRAVITY;
            case "glint", "glintstone" -> School.GLINT;
            case "lightning", "storm", "bolt" -> School.LIGHTNING;
            case "dark", "occult" -> School.DARK;
            case "blood", "bloody" -> School.BLOOD;
            case "death", "destined_death" -> School.DEATH;
            case "poison", "poisonous" -> School.POISON;
            case "rot" -> School.ROT;
            default -> School.WIND;
        };
    }

    public static boolean arcFor(ServerLevel level, LivingEntity owner, String key,
                                 Vec3 start, Vec3 dir, float arcDeg, float width) {
        return arcFor(level, owner, schoolByKey(key), start, dir, arcDeg, width);
    }

    /**
     * Rejects bad arguments before resolving the school, then launches at 1.4 scale. The School
     * overload below defaults to 1.0 instead.
     */
    public static boolean spearFor(ServerLevel level, LivingEntity owner, String key,
                                   Vec3 start, Vec3 dir, float speed, double range,
                                   float blastRadius, double directDmg, boolean big) {
        if (level == null || owner == null || start == null || dir == null
            || dir.lengthSqr() < 1.0E-6) {
            return false;
        }
        return spearFor(level, owner, schoolByKey(key), start, dir, speed, range,
            blastRadius, directDmg, big, 1.4f);
    }

    public static boolean spearFor(ServerLevel level, LivingEntity owner, School school,
                                   Vec3 start, Vec3 dir, float speed, double range,
                                   float blastRadius, double directDmg, boolean big) {
        return spearFor(level, owner, school, start, dir, speed, range, blastRadius, directDmg, big, 1.0f);
    }

    /**
     * Returns false only when the argument checks fail; otherwise it launches and returns true.
     * The direction is normalized here. blastRadius serves as the hit width, and half of it is the
     * splash: blastRadius 3 gives width 3 and splash 1.5.
     */
    public static boolean spearFor(ServerLevel level, LivingEntity owner, School school,
                                   Vec3 start, Vec3 dir, float speed, double range,
                                   float blastRadius, double directDmg, boolean big, float scale) {
        if (level == null || owner == null || start == null || dir == null
            || dir.lengthSqr() < 1.0E-6) {
            return false;
        }
        FlightSpec spec = big ? spearBig(school) : spear(school);
        // When scaled, the copy multiplies L, bodyL, rw and size by scale and carries every other
        // field over unchanged. Exactly 1 skips the copy.
        if (scale != 1f) {
            spec = new FlightSpec(spec.school(), spec.tier(), spec.L() * scale, spec.bodyL() * scale,
                spec.rw() * scale, spec.ribbon(), spec.trail(), spec.burst(), spec.rays(),
                spec.smokeMul(), spec.pool(), spec.pillar(), spec.after(), spec.afterburn(),
                spec.shatter(), spec.figure(), spec.tilt(), spec.roll(), spec.sx(),
                spec.streak(), spec.fxFire(), spec.size() * scale);
        }
        shot(level, owner, spec, start, dir.normalize(), speed, range, blastRadius,
            hit -> Bursts.hit(level, owner, hit, directDmg, blastRadius * 0.5f));
        Sfx.moment(level, start, family(school), Sfx.Moment.THRUST, big ? 1.3f : 1.1f);
        return true;
    }

    /**
     * Passes through the three-flag weaponArc, so flatHeavy is false and jumpable is true.
     */
    public static boolean weaponArcFor(ServerLevel level, LivingEntity owner, String key,
                                       Vec3 start, Vec3 dir, float arcDeg, float width) {
        return weaponArc(level, owner, key, start, dir, arcDeg, width, false);
    }

    /**
     * Applies the same field scaling as spearFor, fixed at 1.4.
     */
    public static FlightSpec weaponSpearSpec(School s, boolean big) {
        FlightSpec base = big ? spearBig(s) : spear(s);
        float k = 1.4f;
        return new FlightSpec(base.school(), base.tier(), base.L() * k, base.bodyL() * k,
            base.rw() * k, base.ribbon(), base.trail(), base.burst(), base.rays(),
            base.smokeMul(), base.pool(), base.pillar(), base.after(), base.afterburn(),
            base.shatter(), base.figure(), base.tilt(), base.roll(), base.sx(),
            base.streak(), base.fxFire(), base.size() * k);
    }

    /**
     * Differs from spearFor in that it goes through shotWithImpact, so the impact handler receives
     * the surge itself and weaponLanding can filter by it.
     */
    public static boolean weaponSpearFor(ServerLevel level, LivingEntity owner, String key,
                                         Vec3 start, Vec3 dir, float speed, double range,
                                         float blastRadius, double directDmg, boolean big) {
        if (level == null || owner == null || start == null || dir == null
            || dir.lengthSqr() < 1.0E-6) {
            return false;
        }
        School school = schoolByKey(key);
        shotWithImpact(level, owner, weaponSpearSpec(school, big), start, dir.normalize(),
            speed, range, blastRadius,
            (surge, hit) -> weaponLanding(level, owner, school, surge, hit, directDmg, blastRadius * 0.5f));
        Sfx.moment(level, start, family(school), Sfx.Moment.THRUST, big ? 1.3f : 1.1f);
        return true;
    }

    /**
     * Passes surge::hasCut as the exclusion filter to Bursts.hitExcept. GRAVITY shots add a
     * pull-in at the impact point, with 4.0 and 0.6 as arguments.
     */
    private static void weaponLanding(ServerLevel level, LivingEntity owner, School school,
                                      SurgeEntity surge, Vec3 hit, double directDmg, float splash) {
        Bursts.hitExcept(level, owner, hit, directDmg, splash, surge::hasCut);
        if (school == School.GRAVITY) {
            Bursts.pullIn(level, owner, hit, 4.0, 0.6);
        }
    }

    /**
     * Sends a landing packet directly, with no entity and no damage.
     */
    public static void burst(ServerLevel level, FlightSpec spec, Vec3 pos, Vec3 n) {
        FlightPacket.landing(level, spec, pos, n, false);
    }

    public static void sounds(ServerLevel level, FlightSpec spec, Vec3 pos, boolean land) {
        Sfx.moment(level, pos, family(spec.school()),
            land ? Sfx.Moment.LAND : Sfx.Moment.LAUNCH);
    }

    /**
     * Switches on the school's art value, not on the School constant. POISON and ROT share one
     * family, and any art not listed falls back to GLINT.
     */
    public static Sfx.Family family(School s) {
        return switch (s.art) {
            case FIRE -> Sfx.Family.FIRE;
            case FROST -> Sfx.Family.FROST;
            case HOLY -> Sfx.Family.HOLY;
            case DARK -> Sfx.Family.DARK;
            case BLOOD -> Sfx.Family.BLOOD;
            case POISON, ROT -> Sfx.Family.POISON;
            case GRAVITY -> Sfx.Family.GRAVITY;
            case LIGHTNING -> Sfx.Family.LIGHTNING;
            default -> Sfx.Family.GLINT;
        };
    }

    /**
     * Never jumpable. flatHeavy is set only when HorizontalHeavyArc.isFlatRoll accepts arcDeg.
     */
    public static boolean flatHeavyArcFor(ServerLevel level, LivingEntity owner, String key,
                                          Vec3 start, Vec3 dir, float arcDeg, float width) {
        return weaponArc(level, owner, key, start, dir, arcDeg, width,
            HorizontalHeavyArc.isFlatRoll(arcDeg), false);
    }

    private static boolean weaponArc(ServerLevel level, LivingEntity owner, String key,
                                     Vec3 start, Vec3 dir, float arcDeg, float width,
                                     boolean flatHeavy) {
        return weaponArc(level, owner, key, start, dir, arcDeg, width, flatHeavy, true);
    }

    /**
     * An airborne owner keeps start unchanged. On the ground, only the height changes, by the
     * offset CrescentGeometry computes from the body length, tilt, direction, start and the
     * owner's feet height.
     */
    private static Vec3 groundedArtArcOrigin(LivingEntity owner, FlightSpec spec, Vec3 start, Vec3 dir) {
        if (!owner.onGround()) {
            return start;
        }
        return start.add(0.0, CrescentGeometry.groundedOffset(spec.bodyL(),
            new CrescentGeometry.V(dir.x, dir.y, dir.z), spec.tilt(),
            new CrescentGeometry.V(start.x, start.y, start.z), owner.getY()), 0.0);
    }

    /**
     * A NaN arcDeg counts as 0. rot is -(90 - arcDeg) in radians, so 0 gives -π/2, 90 gives 0 and
     * 180 gives π/2. The shot flies at speed 1.0 for range 24, so it lives 24 ticks. Each impact
     * deals 2.4 with splash equal to 60% of width; width 2 gives 1.2.
     */
    public static boolean arcFor(ServerLevel level, LivingEntity owner, School school,
                                 Vec3 start, Vec3 dir, float arcDeg, float width) {
        if (level == null || owner == null || start == null || dir == null
            || dir.lengthSqr() < 1.0E-6) {
            return false;
        }
        float rotDeg = Float.isNaN(arcDeg) ? 0f : arcDeg;
        float rot = (float) -Math.toRadians(90.0 - rotDeg);
        FlightSpec spec = FlightSpec.arc(school, FlightSpec.Tier.MID, 2.2f, 4.4f,
            3.5f, 9, 3.0f, 12, 6, rot);
        Vec3 arcDir = ForwardArcAim.crescentDirection(owner, dir, false);
        Vec3 arcStart = groundedArtArcOrigin(owner, spec,
            ForwardArcAim.frontOrigin(owner, start), arcDir);
        shot(level, owner, spec, arcStart, arcDir, 1.0f, 24.0, width,
            hit -> Bursts.hit(level, owner, hit, 2.4, width * 0.6f));
        // The launch sound plays at the adjusted arc start with the SMALL size class.
        ReviewedSkillSounds.play(level, arcStart, school, "launch",
            EffectStageConfig.SizeClass.SMALL);
        return true;
    }

    /**
     * When jumpable is false, the raw normalized dir is used with no crescent direction and no
     * grounded offset, and no launch sound plays. Otherwise it matches arcFor, except that impacts
     * go through weaponLanding.
     */
    private static boolean weaponArc(ServerLevel level, LivingEntity owner, String key,
                                     Vec3 start, Vec3 dir, float arcDeg, float width,
                                     boolean flatHeavy, boolean jumpable) {
        if (level == null || owner == null || start == null || dir == null
            || dir.lengthSqr() < 1.0E-6) {
            return false;
        }
        School school = schoolByKey(key);
        float rotDeg = Float.isNaN(arcDeg) ? 0f : arcDeg;
        float rot = (float) -Math.toRadians(90.0 - rotDeg);
        FlightSpec spec = FlightSpec.arc(school, FlightSpec.Tier.MID, 2.2f, 4.4f,
            3.5f, 9, 3.0f, 12, 6, rot);
        Vec3 arcDir = jumpable ? ForwardArcAim.crescentDirection(owner, dir, false) : dir.normalize();
        Vec3 arcStart = ForwardArcAim.frontOrigin(owner, start);
        if (jumpable) {
            arcStart = groundedArtArcOrigin(owner, spec, arcStart, arcDir);
        }
        SurgeEntity surge = shotWithImpact(level, owner, spec, arcStart, arcDir, 1.0f, 24.0, width,
            (surge1, hit) -> weaponLanding(level, owner, school, surge1, hit, 2.4, width * 0.6f));
        // The heavy-arc flag is set on the entity after shotAt has already added it to the level.
        if (flatHeavy) {
            surge.withJumpableHeavyArc();
        }
        if (jumpable) {
            ReviewedSkillSounds.play(level, arcStart, school, "launch",
                EffectStageConfig.SizeClass.SMALL);
        }
        return true;
    }
}
