/*
 * Traces a blade's swing into a strip of quads and later erupts it as fire damage. emit registers
 * one Slice per level, caster, release generation and event, both in SLICES and with EffectTicker.
 * Each tick the slice samples the weapon path by clip time and sends a trace packet per quad.
 * Tracing stops when the window ends, the clip stops playing, or the release is cancelled. The
 * slice then counts down and erupts: eruption packets, a sound, and one hurt per target whose box
 * meets the strip with no block in between. clear empties the map, and each slice then ends itself
 * on its next tick.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterEffectHooks;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Cursed-Blood Slice's delayed eruption. While the selected source event's window plays, the blade
 * leaves a strip of blood flame along its path; 16 ticks after the swing the whole strip erupts
 * and burns every target it touches once.
 *
 * <p>FIRE_AFTERSLASH packets carry one strip quad each: at = a, dir = b, id = the slice, and
 * f = {stage, c.x, c.y, c.z, d.x, d.y, d.z, delay}: stage 0 is the lingering trace, which
 * erupts delay ticks after the swing ends; stage 1 is its eruption, with delay 0.</p>
 */
public final class CursedBloodSlice {
    /** Ticks between the end of the swing and the eruption. */
    private static final int DELAY = 16;
    /** Reach of the eruption around the traced strip. */
    private static final double ERUPTION_RADIUS = 0.8;
    private static final FlightSpec VISUAL = SkillFx.spec(School.FIRE, FlightSpec.Tier.MID, 1.0F, 12, 6);
    /**
     * Every packet carries the slice's id, so a slice's trace and eruption packets share it.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    /**
     * The map is also each slice's liveness check: a slice whose key no longer maps to it ends
     * itself.
     */
    private static final Map<Key, Slice> SLICES = new HashMap<>();

    private CursedBloodSlice() {}

    public static void clear() {
        SLICES.clear();
    }

    /**
     * Starts tracing the swing of this clip's source event. Refused in preview, where no swing
     * plays, for an unknown event, and for a repeat of the same event in one animation release.
     */
    public static boolean emit(ServerLevel level, LivingEntity caster, String clip, int event, float damage,
            EffectCombatProfile profile, boolean preview) {
        // Casters that are dead or in another level are refused too.
        if (preview || !caster.isAlive() || caster.level() != level) return false;
        var animation = RosterAnimations.byName(clip);
        RosterTimeline.Effect window = RosterEffectHooks.events(clip).stream()
                .filter(value -> value.sourceEvent() == event).findFirst().orElse(null);
        if (animation == null || window == null) return false;
        // The generation comes from AnimationRelease, so a later release of the same clip gets a
        // new key and can trace again.
        Key key = new Key(level, caster.getUUID(), AnimationRelease.generation(caster), event);
        if (SLICES.containsKey(key)) return false;
        Slice slice = new Slice(key, caster, animation.get(), window, damage, profile);
        SLICES.put(key, slice);
        EffectTicker.add(slice);
        // The launch sound plays at 60% of the caster's height.
        ReviewedIgnitionSounds.play(level, caster.position().add(0, caster.getBbHeight() * 0.6, 0),
                School.FIRE, "launch");
        return true;
    }

    /**
     * The clip time of the entity's current server animation, or NaN unless that animation is the
     * given clip played outside a transition.
     */
    static float clipTime(LivingEntity entity, StaticAnimation clip) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getServerAnimator() == null) return Float.NaN;
        // Both the real animation and the one now playing are checked: the real one must be this
        // clip, and the playing one must not be a link animation.
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getAnimation() == null || player.getRealAnimation() == null
                || player.getRealAnimation().get() != clip
                || player.getAnimation().get().isLinkAnimation())
            return Float.NaN;
        return player.getElapsedTime();
    }

    private record Key(ServerLevel level, UUID caster, long generation, int event) {}

    private static final class Slice implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final StaticAnimation clip;
        final RosterTimeline.Effect window;
        final float damage;
        final EffectCombatProfile profile;
        final AnimationRelease.Token release;
        final int id = IDS.incrementAndGet();
        final List<Quad> strip = new ArrayList<>();
        /**
         * Blade sample at time traced; null until the first sample is taken.
         */
        WeaponPathSample.Segment previous;
        /**
         * Starts at window.start() and only moves forward, in steps of at most 1/60 s.
         */
        double traced;
        boolean tracing = true;
        /**
         * Stage-0 packets are sent while the countdown is still 16, so every trace carries the
         * full delay. The eruption is sent after it has reached 0.
         */
        int countdown = DELAY;

        Slice(Key key, LivingEntity caster, StaticAnimation clip, RosterTimeline.Effect window, float damage,
                EffectCombatProfile profile) {
            this.key = key;
            this.caster = caster;
            this.clip = clip;
            this.window = window;
            this.damage = damage;
            this.profile = profile;
            // Captured at construction, so a later cancellation of this release stops the tracing.
            this.release = AnimationRelease.capture(caster);
            this.traced = window.start();
        }

        @Override
        public boolean tick() {
            // remove(key, this) deletes the entry only while it still maps to this slice, so a
            // newer slice under the same key is not dropped.
            if (SLICES.get(key) != this || caster.isRemoved() || caster.level() != key.level) {
                SLICES.remove(key, this);
                return true;
            }
            // Tracing ticks always return false, so the countdown starts on the tick after tracing
            // stops.
            if (tracing) {
                trace();
                return false;
            }
            // A swing cut before it traced anything leaves nothing to erupt.
            if (strip.isEmpty() || --countdown <= 0) {
                // With DELAY 16, the countdown reaches 0 on the 16th tick after tracing ends, and
                // the eruption lands then.
                if (!strip.isEmpty()) erupt();
                SLICES.remove(key, this);
                return true;
            }
            return false;
        }

        /**
         * Samples the blade at 60 Hz from the last traced time up to the clip's current time,
         * capped at the window's end. The strip runs from 18% along the blade out to the tip.
         */
        private void trace() {
            float now = clipTime(caster, clip);
            if (Float.isNaN(now) || release.cancelled()) {
                tracing = false;
                return;
            }
            // Clipped to the window's end. A clip time still before traced samples nothing this
            // tick.
            double until = Math.min(now, window.end());
            try {
                // The first sample is taken only once the clip has reached traced; before that the
                // loop cannot run either.
                if (previous == null && until >= traced)
                    previous = WeaponPathSample.sample(caster, clip, (float) traced);
                while (previous != null && traced < until) {
                    // The last step is shortened to land on until: from 0.10 to 0.13 the steps end
                    // near 0.1167 and at 0.13.
                    double next = Math.min(until, traced + 1.0 / 60.0);
                    WeaponPathSample.Segment current = WeaponPathSample.sample(caster, clip, (float) next);
                    // a and b come from the earlier sample and c and d from the later one. Each
                    // inner point lies 18% of the way from grip to tip.
                    Quad quad = new Quad(previous.grip().lerp(previous.tip(), 0.18), previous.tip(),
                            current.grip().lerp(current.tip(), 0.18), current.tip());
                    strip.add(quad);
                    send(quad, 0);
                    previous = current;
                    traced = next;
                }
            } catch (RuntimeException unavailable) {
                // The pose can no longer be sampled, so the strip ends where it is.
                tracing = false;
                return;
            }
            // The test uses now rather than until, so tracing stops only after the final step up
            // to window.end() has been sampled.
            if (now >= window.end()) tracing = false;
        }

        private void erupt() {
            for (Quad quad : strip) send(quad, 1);
            // The query area is the union of every quad's bounds grown by 0.8, so targets outside
            // it are never examined.
            AABB area = strip.get(0).bounds(ERUPTION_RADIUS);
            for (Quad quad : strip) area = area.minmax(quad.bounds(ERUPTION_RADIUS));
            Vec3 center = area.getCenter();
            ReviewedIgnitionSounds.play(key.level, center, School.FIRE, "explosion");
            // The eruption packets and sound still go out when damage is zero.
            if (damage <= 0) return;
            // canHit applies the same eligibility as Bursts.targets, but with no distance check.
            for (LivingEntity target : key.level.getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
                AABB body = target.getBoundingBox();
                // Only the first touching quad in strip order is used, both for the shielding ray
                // and for the contact point.
                Quad touching = strip.stream().filter(quad -> quad.intersects(body, ERUPTION_RADIUS))
                        .findFirst().orElse(null);
                if (touching == null) continue;
                Vec3 closest = touching.closest(body.getCenter());
                // A block between the flame and the target's centre shields it.
                if (key.level.clip(new ClipContext(closest, body.getCenter(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                Runnable burn = () -> {
                    // Each target is hurt at most once per eruption, and its invulnerability timer
                    // is not cleared here, unlike in Bursts.hitExcept. profile.hit runs only when
                    // hurt returned true, and with a profile the burn runs inside profile.run.
                    if (target.hurt(Bursts.damage(caster), damage) && profile != null)
                        profile.hit(target, caster, closest);
                };
                if (profile == null) burn.run();
                else profile.run(burn);
            }
        }

        private void send(Quad quad, int stage) {
            // The floats follow the layout in the class comment, with the current countdown last
            // as the delay.
            FlightPacket.send(key.level, new FlightPacket(FlightPacket.Kind.FIRE_AFTERSLASH, VISUAL, quad.a(), quad.b(),
                    id, stage, (float) quad.c().x, (float) quad.c().y, (float) quad.c().z,
                    (float) quad.d().x, (float) quad.d().y, (float) quad.d().z, countdown));
        }

        private boolean canHit(LivingEntity target) {
            return target != caster && target.isAlive() && !target.isSpectator()
                    && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                    && (!(caster instanceof Player owner) || !(target instanceof Player other)
                    || owner.canHarmPlayer(other));
        }
    }

    /**
     * A blade strip between two samples: a-b is the earlier blade segment (inner point, tip) and
     * c-d the later one. The surface is the two triangles a-b-d and a-d-c; a strip whose samples
     * coincide degenerates to a line and is still tested as one.
     */
    public record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        /** The box around the four corners, grown by r on every side. */
        public AABB bounds(double r) {
            // Min and max of the four corners on each axis, pushed outward by r.
            return new AABB(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)) - r,
                    Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)) - r,
                    Math.min(Math.min(a.z, b.z), Math.min(c.z, d.z)) - r,
                    Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)) + r,
                    Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)) + r,
                    Math.max(Math.max(a.z, b.z), Math.max(c.z, d.z)) + r);
        }

        /**
         * Separating-axis test of both triangles against the box grown by r. Growing the box
         * rather than the surface errs on the generous side only near the box's corners and edges.
         */
        public boolean intersects(AABB box, double r) {
            AABB grown = box.inflate(r);
            // The two triangles share the diagonal a-d, so together they cover the whole quad.
            return overlaps(a, b, d, grown) || overlaps(a, d, c, grown);
        }

        /** The point of the strip nearest to the given point. */
        public Vec3 closest(Vec3 point) {
            Vec3 first = closestOnTriangle(point, a, b, d);
            Vec3 second = closestOnTriangle(point, a, d, c);
            return first.distanceToSqr(point) <= second.distanceToSqr(point) ? first : second;
        }

        private static boolean overlaps(Vec3 p0, Vec3 p1, Vec3 p2, AABB box) {
            Vec3 center = box.getCenter();
            // Half-extents of the box, which sits at the origin once the vertices are shifted by
            // its center.
            double hx = (box.maxX - box.minX) * 0.5, hy = (box.maxY - box.minY) * 0.5, hz = (box.maxZ - box.minZ) * 0.5;
            Vec3 v0 = p0.subtract(center), v1 = p1.subtract(center), v2 = p2.subtract(center);
            // The box's own axes first: the triangle's extent along each must meet the box's.
            if (Math.min(v0.x, Math.min(v1.x, v2.x)) > hx || Math.max(v0.x, Math.max(v1.x, v2.x)) < -hx) return false;
            if (Math.min(v0.y, Math.min(v1.y, v2.y)) > hy || Math.max(v0.y, Math.max(v1.y, v2.y)) < -hy) return false;
            if (Math.min(v0.z, Math.min(v1.z, v2.z)) > hz || Math.max(v0.z, Math.max(v1.z, v2.z)) < -hz) return false;
            // Nine more axes, each a box axis crossed with a triangle edge. A parallel pair gives
            // a zero axis, which separates then ignores.
            Vec3[] edges = {v1.subtract(v0), v2.subtract(v1), v0.subtract(v2)};
            Vec3[] units = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
            for (Vec3 edge : edges)
                for (Vec3 unit : units)
                    if (separates(unit.cross(edge), v0, v1, v2, hx, hy, hz)) return false;
            // Last the triangle's plane, skipped when the triangle has collapsed to a line.
            return !separates(edges[0].cross(edges[1]), v0, v1, v2, hx, hy, hz);
        }

        private static boolean separates(Vec3 axis, Vec3 v0, Vec3 v1, Vec3 v2, double hx, double hy, double hz) {
            // A near-zero axis cannot separate anything, so it counts as overlapping.
            if (axis.lengthSqr() < 1.0E-18) return false;
            double p0 = v0.dot(axis), p1 = v1.dot(axis), p2 = v2.dot(axis);
            // The box's projected half-length on the axis: half-extents 1, 1, 1 on axis (1, 1, 0)
            // give 2.
            double radius = hx * Math.abs(axis.x) + hy * Math.abs(axis.y) + hz * Math.abs(axis.z);
            return Math.min(p0, Math.min(p1, p2)) > radius || Math.max(p0, Math.max(p1, p2)) < -radius;
        }

        /** Closest point on a triangle by its Voronoi regions; a collapsed one uses its edges. */
        private static Vec3 closestOnTriangle(Vec3 p, Vec3 a, Vec3 b, Vec3 c) {
            Vec3 ab = b.subtract(a), ac = c.subtract(a);
            // A near-zero cross product means the three points are collinear or coincide, so there
            // are no regions to use.
            if (ab.cross(ac).lengthSqr() < 1.0E-18) {
                Vec3 best = closestOnSegment(p, a, b);
                for (Vec3 other : new Vec3[]{closestOnSegment(p, b, c), closestOnSegment(p, c, a)})
                    if (other.distanceToSqr(p) < best.distanceToSqr(p)) best = other;
                return best;
            }
            Vec3 ap = p.subtract(a);
            double d1 = ab.dot(ap), d2 = ac.dot(ap);
            // The tests go through the regions in order: vertex a, vertex b, edge ab, vertex c,
            // edge ac, edge bc, and finally the interior.
            if (d1 <= 0 && d2 <= 0) return a;
            Vec3 bp = p.subtract(b);
            double d3 = ab.dot(bp), d4 = ac.dot(bp);
            if (d3 >= 0 && d4 <= d3) return b;
            double vc = d1 * d4 - d3 * d2;
            // vc <= 0 puts the point beyond edge ab, away from c. It then projects onto ab at the
            // fraction d1 / (d1 - d3).
            if (vc <= 0 && d1 >= 0 && d3 <= 0) return a.add(ab.scale(d1 / (d1 - d3)));
            Vec3 cp = p.subtract(c);
            double d5 = ab.dot(cp), d6 = ac.dot(cp);
            if (d6 >= 0 && d5 <= d6) return c;
            double vb = d5 * d2 - d1 * d6;
            if (vb <= 0 && d2 >= 0 && d6 <= 0) return a.add(ac.scale(d2 / (d2 - d6)));
            double va = d3 * d6 - d5 * d4;
            if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
                return b.add(c.subtract(b).scale((d4 - d3) / ((d4 - d3) + (d5 - d6))));
            // Interior case: vb and vc over their sum with va are the weights of b and c.
            double denominator = 1.0 / (va + vb + vc);
            return a.add(ab.scale(vb * denominator)).add(ac.scale(vc * denominator));
        }

        private static Vec3 closestOnSegment(Vec3 p, Vec3 a, Vec3 b) {
            Vec3 ab = b.subtract(a);
            double length = ab.lengthSqr();
            // A segment whose ends coincide returns its start.
            if (length < 1.0E-18) return a;
            // The projection fraction is clamped to 0..1. For a (0,0,0), b (2,0,0) and p (3,1,0),
            // 6/4 is clamped to 1, which gives b.
            return a.add(ab.scale(Math.max(0.0, Math.min(1.0, p.subtract(a).dot(ab) / length))));
        }
    }
}
