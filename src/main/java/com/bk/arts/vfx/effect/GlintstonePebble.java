/*
 * Fires a straight projectile entity that moves itself a fixed step each tick. cast validates the
 * input, spawns a Shot, and sends the launch visual and sound only if the spawn succeeded. Each
 * tick the Shot compares where the step first meets a block with where it first meets a target's
 * grown box, and stops at the nearest. It hurts the target through the combat profile, then sends
 * one landing effect and removes itself. Flight also ends when the caster dies or leaves, or when
 * the full range has been travelled.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A straight shot, the small Glintstone Pebble by default or a spear with its own visual. It
 * flies 1.8 blocks per tick for up to 36 blocks and stops at the first block or target it meets;
 * a target is hurt once, then the shot lands.
 */
public final class GlintstonePebble {
    /** The pebble preset: a small glintstone marble with a short trail. */
    private static final FlightSpec PEBBLE = FlightSpec.of(School.GLINT, FlightSpec.Tier.SMALL, 0.7F, 0.12F, 10,
            1.0F, 8, 4);
    private static final float SPEED = 1.8F;
    /**
     * The shot stops by its own travelled count. The entity lifetime set in the constructor is
     * RANGE over SPEED rounded up plus 2 ticks.
     */
    private static final double RANGE = 36.0;

    private GlintstonePebble() {}

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 direction, float damage,
            EffectCombatProfile profile) {
        // Uses the PEBBLE visual.
        cast(level, caster, from, direction, damage, profile, PEBBLE);
    }

    /** Positive damage needs a profile, since a hit hands the target to it. */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 direction, float damage,
            EffectCombatProfile profile, FlightSpec visual) {
        // A missing level or caster, or a caster in another level, is ignored quietly. The checks
        // below throw instead.
        if (level == null || caster == null || caster.level() != level) return;
        if (visual == null || !Double.isFinite(from.lengthSqr()) || !Double.isFinite(direction.lengthSqr())
                || direction.lengthSqr() < 1.0E-12 || !Float.isFinite(damage) || damage < 0
                || damage > 0 && profile == null) throw new IllegalArgumentException("Invalid pebble cast");
        // Normalized, so scaling by a step length moves exactly that many blocks.
        Vec3 unit = direction.normalize();
        Shot shot = new Shot(level, caster, from, unit, visual, damage, profile);
        // The launch flash and sound are sent only when the shot really spawned.
        if (level.addFreshEntity(shot)) {
            FlightPacket.launch(level, visual, from, unit);
            ReviewedSkillSounds.play(level, from, visual.school(), "launch", EffectStageConfig.SizeClass.SMALL);
        }
    }

    private static final class Shot extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final FlightSpec visual;
        private final float damage;
        private final EffectCombatProfile profile;
        /** The shot's body radius: a thin pebble 0.37, a big spear about 0.4. */
        private final double radius;
        /**
         * The sum of every step taken, compared against RANGE to trim the last step and end the
         * flight.
         */
        private double travelled;
        /**
         * Guards finish and tick so the landing effect is sent at most once.
         */
        private boolean ended;

        Shot(ServerLevel world, LivingEntity caster, Vec3 origin, Vec3 direction, FlightSpec visual, float damage,
                EffectCombatProfile profile) {
            super(WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = direction;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            // The visual's rw() plus 0.25.
            this.radius = 0.25 + visual.rw();
            this.setPos(origin.x, origin.y, origin.z);
            setOwner(caster);
            flight(visual).heading(direction, SPEED).lifetime((int) Math.ceil(RANGE / SPEED) + 2);
        }

        @Override
        public void tick() {
            if (ended || isRemoved()) return;
            // Runs the base entity tick before the caster check, even on the tick that discards
            // the shot.
            baseTick();
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != world) {
                // A shot whose caster is gone is discarded without a landing effect.
                ended = true;
                discard();
                return;
            }
            // The final step is trimmed to what range is left: at 35 travelled the step is 1.
            double step = Math.min(SPEED, RANGE - travelled);
            Vec3 start = position();
            Vec3 end = start.add(direction.scale(step));
            // Moves the entity by setPos below; the delta movement only records this tick's
            // motion.
            setDeltaMovement(end.subtract(start));
            this.hasImpulse = true;
            // The nearest of the first block and the first target along the step wins; a block at
            // the same distance as a target shields it.
            BlockHitResult wall = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            // The wall hit becomes a fraction of the step. A wall 0.9 blocks into a 1.8 step gives
            // 0.5. The 1e-9 floor avoids dividing by a zero-length step.
            double best = wall.getType() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY
                    : wall.getLocation().subtract(start).length() / Math.max(step, 1.0E-9);
            LivingEntity struck = null;
            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class,
                    new AABB(start, end).inflate(radius), this::canHit)) {
                // Growing the target box by the shot's radius lets a thin ray stand in for the
                // shot's body.
                double fraction = entry(start, end, target.getBoundingBox().inflate(radius));
                // Strict less-than keeps the wall on a tie, and among targets it keeps the first
                // one found.
                if (fraction < best) {
                    best = fraction;
                    struck = target;
                }
            }
            // A finite best means a block or target was met during this step.
            if (Double.isFinite(best)) {
                Vec3 point = start.add(end.subtract(start).scale(best));
                setPos(point.x, point.y, point.z);
                // Only a landed hurt reaches the profile. A refused hurt or zero damage still
                // lands the shot at the point.
                if (struck != null && damage > 0 && struck.hurt(Bursts.damage(caster), damage))
                    profile.hit(struck, caster, point);
                ReviewedSkillSounds.play(world, point, visual.school(), "impact", EffectStageConfig.SizeClass.SMALL);
                finish(point);
                return;
            }
            setPos(end.x, end.y, end.z);
            travelled += step;
            // Covering the full range lands the shot at the step end without any hit.
            if (travelled >= RANGE) finish(end);
        }

        /**
         * Fraction of the step at which it enters the box, by the slab method; 0 when it starts
         * inside, infinity when it misses.
         */
        private static double entry(Vec3 start, Vec3 end, AABB box) {
            // near and far start at the step's bounds, so a box met only beyond the step's end or
            // behind its start is a miss.
            double near = 0.0, far = 1.0;
            double[] origin = {start.x, start.y, start.z};
            double[] delta = {end.x - start.x, end.y - start.y, end.z - start.z};
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};
            for (int axis = 0; axis < 3; axis++) {
                if (Math.abs(delta[axis]) < 1.0E-12) {
                    // A segment parallel to this axis either stays inside the slab for the whole
                    // step or never enters it.
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) return Double.POSITIVE_INFINITY;
                    continue;
                }
                // Start x = 0, delta x = 2, and a box from 1 to 3 give t1 = 0.5 and t2 = 1.5. near
                // becomes 0.5 and far stays 1.
                double t1 = (min[axis] - origin[axis]) / delta[axis], t2 = (max[axis] - origin[axis]) / delta[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
                if (near > far) return Double.POSITIVE_INFINITY;
            }
            return near;
        }

        /**
         * There is no hit set here, because the first target met ends the shot.
         */
        private boolean canHit(LivingEntity candidate) {
            return candidate != caster && candidate.isAlive() && !candidate.isSpectator()
                    && !candidate.isAlliedTo(caster) && !caster.isAlliedTo(candidate)
                    && (!(caster instanceof Player owner) || !(candidate instanceof Player victim)
                    || owner.canHarmPlayer(victim));
        }

        /** One landing effect, then removal. */
        private void finish(Vec3 point) {
            if (ended) return;
            ended = true;
            FlightPacket.landing(world, visual, point, direction, false);
            discard();
        }
    }
}
