/*
 * Draws one client-side sprite of a flight visual. The constructor fixes its motion, lifetime,
 * delay, random phase, spin, tilt and frame. Optional setters then bind it to a point, a target,
 * an orbit or a vortex; pool, shell, band and column place it at once. Each tick saves the last
 * position and waits out any delay. It then either jumps to a bound point or steers and runs
 * travel() for its course. Finally it picks the frame and opacity from the fraction of life used.
 * render() leaves billboards to the base class and builds every other mode from quads through
 * quad() and corner().
 */
package com.bk.arts.vfx.flight;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One flight sprite: a frame-animated particle that moves along a {@link Course}, fades by a
 * {@link Fade} and is drawn in a {@link Mode}. {@code scale} is the sprite's full width. A positive
 * {@code fadeOn} holds the particle back that many ticks before it shows (its age starts negative).
 * {@code frameSpan} picks the frame clock: 0 plays the frames over the lifetime, a positive value
 * plays them over that many ticks and then holds the last, a negative one keeps one random frame.
 */
@OnlyIn(Dist.CLIENT)
public class FlightParticle extends TextureSheetParticle {

    /** How the particle moves each tick. */
    public enum Course {
        /** straight drift at its launch speed */
        NONE,
        /** shed behind a moving body: slows quickly and hangs */
        TRAIL,
        /** a slow puff that rises a little and swells */
        CLOUD,
        /** a thrown chip: gravity, lands and slides to a stop */
        CHIP,
        /** a butterfly's wandering, bobbing flight */
        FLUTTER,
        /** a leaf settling to a slow, swaying fall */
        LEAF,
        /** a burst that brakes hard, rises and swells */
        FIREBALL,
        /** thrown up against a light gravity */
        GEYSER,
        /** smoke that gathers lift and spreads */
        SMOKE,
        /** a heavier lob that falls back to the ground */
        BOMB,
        /** drag and gravity set by {@link #thrown} */
        THROWN,
        /** rides a jet: placed by {@link #bind}, else it keeps its speed */
        JET,
        /** orbits a centre on the ground, spiralling in (see {@link #pool}) */
        POOL,
        /** sits on a sphere around a centre, turning and closing in (see {@link #shell}) */
        SHELL,
        /** rides a vortex column or band (see {@link #column} and {@link #band}) */
        COLUMN
    }

    /** How the opacity runs over the lifetime. */
    public enum Fade {
        /** stays opaque */
        NONE,
        /** fades out from the first tick */
        EARLY,
        /** stays opaque for 60% of its life, then fades out */
        LATE
    }

    /** How the sprite is drawn. */
    public enum Mode {
        /** faces the camera */
        BILLBOARD,
        /** stands upright, turned to the camera about the vertical, placed by its anchor */
        UPRIGHT,
        /** lies in the plane across its orientation (a decal; up when none is given) */
        FLAT,
        /** two crossed quads running out along its orientation from the particle */
        CROSS,
        /** a tumbling cube spinning about its orientation */
        CUBE
    }

    /** Fraction of life a LATE fade stays opaque. */
    private static final float LATE_HOLD = 0.6F;

    private final SpriteSet sprites;
    /**
     * Always at least 1, because the constructor clamps it. frame() uses it as an upper bound on
     * the frame index.
     */
    private final int frames;
    private final Course course;
    private final Fade fade;
    private final Mode mode;
    /**
     * Read only by frame(). It is not clamped, since its sign picks the frame clock.
     */
    private final int frameSpan;
    /** Half the sprite's width. */
    private final float size;
    /** Frame kept for a negative frameSpan, else -1. */
    private final int fixedFrame;
    /**
     * A random angle in [0, 2π) that offsets the FLUTTER and LEAF waves, so particles spawned
     * together do not move in step.
     */
    private final float phase;
    /**
     * The roll added each tick. It lies within ±0.35 for tumblers and ±0.025 for everything else.
     */
    private final float spin;
    /** The cube's resting tilt. */
    private final Quaternionf tilt;
    /** The orientation: a flat decal's normal, a cross's run, a cube's spin axis; null for none. */
    private Vec3 axis;
    /**
     * Set by grow(). getQuadSize adds it to the course's swell.
     */
    private float growth;
    /**
     * Where the UPRIGHT sprite is pinned. The default (0.5, 0.5) is the sprite's centre.
     */
    private float anchorU = 0.5F, anchorV = 0.5F;
    private boolean mirror;
    /**
     * A one-shot position: tick() jumps there once and clears it.
     */
    private Vec3 bound;
    /**
     * THROWN uses these: velocity is scaled by drag and falls by fall each tick. The defaults are
     * a drag of 0.9 and no gravity.
     */
    private float drag = 0.9F, fall;
    /**
     * Null means no steering. Set only through slowingTravel.
     */
    private Vec3 target;
    /**
     * Always at least 1. It divides the steering pull in tick().
     */
    private int steer = 1;
    // the orbit of POOL, SHELL and COLUMN
    private Vec3 centre, normal;
    /**
     * Angle is in radians. Speed is the POOL's distance along the rim per tick.
     */
    private float angle, radius, speed;
    /**
     * With no owner, a COLUMN particle just drifts at its own speed.
     */
    private Flight.Vortex owner;
    private boolean banded;
    /**
     * Band parameters: a multiple of the vortex spread, a height above its floor, and the turn and
     * climb per tick.
     */
    private float layer, bandY, bandTurn, rise;

    public FlightParticle(ClientLevel level, SpriteSet sprites, int frames, Vec3 at, Vec3 vel, float scale, int life,
                          Course course, Fade fade, Mode mode, Vec3 orientation, int frameSpan, int fadeOn) {
        super(level, at.x, at.y, at.z);
        this.sprites = sprites;
        this.frames = Math.max(1, frames);
        this.course = course;
        this.fade = fade;
        this.mode = mode;
        this.frameSpan = frameSpan;
        // The vanilla billboard renderer reads quadSize as the half-width, so the full scale
        // becomes half here.
        this.size = scale * 0.5F;
        this.quadSize = size;
        // Lifetime is at least 1, so the fraction age / lifetime never divides by zero.
        this.lifetime = Math.max(1, life);
        // A negative age is the delay. For example, fadeOn 5 starts age at -5, and the particle
        // first moves and shows five ticks later.
        this.age = -Math.max(0, fadeOn);
        // The speed is taken as given: the plain Particle constructor would jitter it.
        this.xd = vel.x;
        this.yd = vel.y;
        this.zd = vel.z;
        // A null or near-zero orientation leaves axis null. Each render mode then falls back to
        // its own default.
        this.axis = orientation == null || orientation.lengthSqr() < 1.0E-8 ? null : orientation.normalize();
        // Only these three courses collide with blocks and set onGround. Every other course passes
        // through the world.
        this.hasPhysics = course == Course.CHIP || course == Course.BOMB || course == Course.LEAF;
        this.phase = random.nextFloat() * Mth.TWO_PI;
        boolean tumbles = course == Course.CHIP || course == Course.BOMB || mode == Mode.CUBE;
        // Tumbling bodies get a fast random spin and everything else a slow drift. Both can turn
        // either way.
        this.spin = (random.nextFloat() - 0.5F) * (tumbles ? 0.7F : 0.05F);
        // Puffs and decals get a random turn so neighbours do not repeat one silhouette.
        if (mode == Mode.FLAT || mode == Mode.CUBE || mode == Mode.BILLBOARD && course != Course.NONE) {
            this.roll = this.oRoll = random.nextFloat() * Mth.TWO_PI;
        }
        // A random resting orientation. Only cube() uses it.
        this.tilt = new Quaternionf().rotationXYZ(random.nextFloat() * Mth.TWO_PI,
                random.nextFloat() * Mth.TWO_PI, random.nextFloat() * Mth.TWO_PI);
        // A negative span draws one frame in [0, frames) once and keeps it for the particle's
        // whole life.
        this.fixedFrame = frameSpan < 0 ? random.nextInt(this.frames) : -1;
        // Passing frames - 1 as the range makes the frame index select that sprite. The lower
        // bound of 1 keeps the range nonzero for a one-frame set.
        setSprite(sprites.get(frame(0), Math.max(1, this.frames - 1)));
        // A particle that starts faded already shows its k = 0 opacity before its first tick.
        this.alpha = opacity(0F);
    }

    /** Places an UPRIGHT sprite: the sprite point (u, v), v down, sits on the particle; mirror flips it. */
    void anchor(float u, float v, boolean mirror) {
        this.anchorU = u;
        this.anchorV = v;
        this.mirror = mirror;
    }

    /** Grows the sprite by this fraction of its size over its life (0.3 ends 30% larger). */
    void grow(float by) {
        this.growth = by;
    }

    /** Puts the particle at this point on its next tick instead of moving it. */
    void bind(Vec3 at) {
        this.bound = at;
    }

    /** Turns the orientation; a near-zero direction keeps the old one. */
    public void reaim(Vec3 direction) {
        if (direction.lengthSqr() > 1.0E-8) axis = direction.normalize();
    }

    /** A THROWN course: velocity is multiplied by drag and loses gravity every tick. */
    void thrown(float drag, float gravity) {
        this.drag = drag;
        this.fall = gravity;
    }

    /**
     * Steers toward the target, slowing as it arrives; k stretches the approach (k = 2 covers
     * about two thirds of the way in 8 ticks). Vec3.ZERO is the callers' "no target".
     */
    void slowingTravel(Vec3 target, int k) {
        this.target = target.equals(Vec3.ZERO) ? null : target;
        // Clamped to at least 1, so the steering share in tick() never exceeds a quarter of the
        // remaining offset.
        this.steer = Math.max(1, k);
    }

    /** A POOL orbit at the radius around the centre, from the angle, at a ground speed per tick. */
    void pool(Vec3 centre, float angle, float radius, float speed) {
        this.centre = centre;
        this.angle = angle;
        this.radius = radius;
        this.speed = speed;
        // At k = 0 the angle does not advance, so the particle starts on the rim at the given
        // angle.
        place(poolPoint(0F));
    }

    /** A SHELL point: the centre plus the normal times the radius. */
    void shell(Vec3 centre, Vec3 normal, float radius) {
        this.centre = centre;
        this.normal = normal.normalize();
        this.radius = radius;
        // Resetting the angle makes the shell start exactly along the given normal.
        this.angle = 0F;
        place(shellPoint(0F));
    }

    /**
     * Rides a vortex band: layer × the vortex's spread out from its centre, y above its floor,
     * turning by turn and climbing by rise each tick.
     */
    void band(float angle, Flight.Vortex owner, float layer, float y, float turn, float rise) {
        this.owner = owner;
        this.banded = true;
        this.angle = angle;
        this.layer = layer;
        this.bandY = y;
        this.bandTurn = turn;
        this.rise = rise;
        // The particle is placed at once, so its first frame is already on the band and not at its
        // spawn point.
        place(bandPoint());
    }

    /** Rides the vortex column: climbs its height over the particle's life, widening as it goes. */
    void column(float angle, Flight.Vortex owner) {
        this.owner = owner;
        this.banded = false;
        this.angle = angle;
        // At k = 0 the particle sits at 35% of the spread, on the vortex floor.
        place(columnPoint(0F));
    }

    @Override
    public void tick() {
        // The previous position and roll are saved before anything moves, so render() can
        // interpolate between ticks.
        xo = x;
        yo = y;
        zo = z;
        oRoll = roll;
        // Held back by fadeOn: nothing moves or shows until the age reaches 0.
        if (age < 0) {
            // While delayed, only the age counts up. The particle neither moves nor changes frame.
            age++;
            return;
        }
        // The test uses the age before the increment. A lifetime of 20 therefore gives 20 moving
        // ticks, with k running from 0.05 to 1, before removal.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float k = age / (float) lifetime;
        if (bound != null) {
            // The bound point replaces all motion for this tick and leaves the velocity as it was.
            // A JET without a new bind then keeps moving at its old speed.
            setPos(bound.x, bound.y, bound.z);
            bound = null;
        } else {
            if (target != null) {
                // Blend the speed toward the remaining way, so the approach slows near the target.
                double w = 0.35, share = 1.0 / (4.0 * steer);
                xd = xd * (1 - w) + (target.x - x) * share * w;
                yd = yd * (1 - w) + (target.y - y) * share * w;
                zd = zd * (1 - w) + (target.z - z) * share * w;
            }
            travel(k);
        }
        // The frame follows the age after the increment, and opacity follows the matching fraction
        // k.
        setSprite(sprites.get(frame(age), Math.max(1, frames - 1)));
        alpha = opacity(k);
    }

    private void travel(float k) {
        switch (course) {
            case NONE, JET -> move(xd, yd, zd);
            // drift(keep, lift) damps every component by keep after adding lift. TRAIL loses 12% a
            // tick with no lift, while SMOKE loses only 5% and keeps rising.
            case TRAIL -> drift(0.88, 0.0);
            case CLOUD -> drift(0.94, 0.0015);
            case SMOKE -> drift(0.95, 0.0025);
            case FIREBALL -> drift(0.84, 0.003);
            case GEYSER -> {
                // The geyser's vertical speed is never damped, so it always arcs back down. Only
                // its sideways speed decays, by 8% a tick.
                yd -= 0.012;
                move(xd, yd, zd);
                xd *= 0.92;
                zd *= 0.92;
            }
            case CHIP -> ballistic(0.035, 0.98);
            case BOMB -> ballistic(0.03, 0.985);
            case THROWN -> {
                // Gravity is taken off before the move. Drag then scales all three components,
                // including the fall.
                yd -= fall;
                move(xd, yd, zd);
                xd *= drag;
                yd *= drag;
                zd *= drag;
            }
            case FLUTTER -> {
                // The heading wanders from side to side while the body bobs with the wing beat.
                double turn = Math.sin(phase + age * 0.35) * 0.25;
                double c = Math.cos(turn), s = Math.sin(turn);
                double nx = xd * c - zd * s, nz = xd * s + zd * c;
                double h = Math.sqrt(nx * nx + nz * nz);
                // Below a horizontal speed of 0.012, a new slow heading that circles with age
                // replaces the old one, so the butterfly never hovers still.
                if (h < 0.012) {
                    nx = Math.cos(phase + age * 0.1) * 0.012;
                    nz = Math.sin(phase + age * 0.1) * 0.012;
                }
                xd = nx * 0.97;
                zd = nz * 0.97;
                // The vertical speed decays by 10% a tick while a bob of amplitude 0.01 is added,
                // so the height wanders around a level.
                yd = yd * 0.9 + Math.sin(phase * 2 + age * 0.8) * 0.01;
                move(xd, yd, zd);
                roll = (float) Math.sin(age * 1.3) * 0.3F;
            }
            case LEAF -> {
                // Settles to a slow fall and swings across it.
                yd += (-0.018 - yd) * 0.08;
                double sway = Math.cos(phase + age * 0.22) * 0.02;
                // The sway acts along one fixed horizontal direction chosen by phase, and it is
                // not kept in the velocity.
                move(xd + sway * Math.cos(phase), yd, zd + sway * Math.sin(phase));
                xd *= 0.96;
                zd *= 0.96;
                roll = (float) Math.sin(phase + age * 0.22) * 0.6F;
            }
            case POOL -> {
                // Without a centre from pool(), the course falls back to a straight drift.
                if (centre == null) move(xd, yd, zd);
                else place(poolPoint(k));
            }
            case SHELL -> {
                if (centre == null) move(xd, yd, zd);
                else place(shellPoint(k));
            }
            case COLUMN -> {
                if (owner == null) move(xd, yd, zd);
                else if (banded) {
                    // Band angle and height grow by fixed steps each tick, not by k. A long-lived
                    // band can therefore climb past the vortex height.
                    angle += bandTurn;
                    bandY += rise;
                    place(bandPoint());
                } else {
                    // The turn is read from the vortex on every tick, so every column particle
                    // follows the owner's current rate.
                    angle += owner.turn;
                    place(columnPoint(k));
                }
            }
        }
        // CUBE, CHIP and BOMB stop spinning while onGround is set. A CUBE on a course without
        // physics never lands, so it always spins.
        if (mode == Mode.CUBE || course == Course.CHIP || course == Course.BOMB) {
            // Tumbles while airborne and rests once it lies on the ground.
            if (!onGround) roll += spin;
        } else if (mode == Mode.BILLBOARD && course != Course.FLUTTER && course != Course.LEAF) {
            // Puffs turn slowly; decals, rays and upright sprites keep their set turn.
            roll += spin;
        }
    }

    private void drift(double keep, double lift) {
        yd += lift;
        move(xd, yd, zd);
        xd *= keep;
        yd *= keep;
        zd *= keep;
    }

    private void ballistic(double gravity, double keep) {
        yd -= gravity;
        move(xd, yd, zd);
        xd *= keep;
        yd *= keep;
        zd *= keep;
        // Landed bodies lose a further 30% of their horizontal speed each tick, so they slide to a
        // stop.
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    private Vec3 poolPoint(float k) {
        // The radius shrinks to 65% by the end of life. For example, radius 2 at k = 0.5 gives r =
        // 1.65, and speed 0.1 then turns the angle by about 0.061 rad.
        float r = radius * (1F - 0.35F * k);
        // The speed is along the rim, so small orbits turn faster.
        if (k > 0F) angle += speed / Math.max(0.25F, r);
        // The height rises from 0.08 to 0.33 above the centre over the particle's life.
        return centre.add(Math.cos(angle) * r, 0.08 + 0.25 * k, Math.sin(angle) * r);
    }

    private Vec3 shellPoint(float k) {
        // The shell turns about the vertical by a fixed 0.045 rad a tick. Its radius closes slowly
        // at first and ends at 55%.
        if (k > 0F) angle += 0.045F;
        return centre.add(normal.yRot(angle).scale(radius * (1F - 0.45F * k * k)));
    }

    private Vec3 bandPoint() {
        // Reads the vortex's current position and floor, so the band follows the vortex as it
        // moves.
        double r = owner.spread() * layer;
        return new Vec3(owner.x + Math.cos(angle) * r, owner.floor + 0.1 + bandY, owner.z + Math.sin(angle) * r);
    }

    private Vec3 columnPoint(float k) {
        // The radius widens from 35% to 100% of the spread as the height climbs from floor + 0.1
        // to floor + 0.1 + height.
        double r = owner.spread() * (0.35 + 0.65 * k);
        return new Vec3(owner.x + Math.cos(angle) * r, owner.floor + 0.1 + owner.height * k, owner.z + Math.sin(angle) * r);
    }

    /** Moves to the point; on the first placement the previous position follows, so nothing streaks. */
    private void place(Vec3 at) {
        // Age is at most 0 only during setup calls. Placements from tick() come after the age
        // increment, so they interpolate normally.
        boolean first = age <= 0;
        setPos(at.x, at.y, at.z);
        if (first) {
            xo = x;
            yo = y;
            zo = z;
        }
    }

    private int frame(float at) {
        if (fixedFrame >= 0) return fixedFrame;
        // For example, 8 frames over a span of 16 shows frame 2 at age 4. From age 14 on, the
        // index is held at the last frame, 7.
        int span = frameSpan > 0 ? frameSpan : lifetime;
        // A negative age during the delay counts as 0, so the first frame is shown.
        return Math.min(frames - 1, (int) (Math.max(0F, at) * frames / span));
    }

    private float opacity(float k) {
        return switch (fade) {
            case NONE -> 1F;
            case EARLY -> Mth.clamp(1F - k, 0F, 1F);
            // The LATE fade is linear over the last 40% of life. For example, k = 0.8 gives (0.2 /
            // 0.4) = 0.5.
            case LATE -> k < LATE_HOLD ? 1F : Mth.clamp((1F - k) / (1F - LATE_HOLD), 0F, 1F);
        };
    }

    /** How much the course swells the sprite over its life. */
    private float swell() {
        return switch (course) {
            case CLOUD -> 0.35F;
            case SMOKE -> 0.8F;
            case FIREBALL -> 0.4F;
            default -> 0F;
        };
    }

    @Override
    public float getQuadSize(float partialTick) {
        float k = Mth.clamp((age + partialTick) / lifetime, 0F, 1F);
        // For example, a half-size of 0.5 with growth 0.3 on SMOKE (0.8) reaches 0.5 × 2.1 = 1.05
        // at the end of life.
        return size * (1F + (growth + swell()) * k);
    }

    /** Flames, glows and magic light themselves; rocks, chips and smoke take the world's light. */
    @Override
    protected int getLightColor(float partialTick) {
        // Only these courses and CUBE sample the world's light. Every other particle draws at full
        // brightness.
        boolean lit = course == Course.CHIP || course == Course.BOMB || course == Course.SMOKE || mode == Mode.CUBE;
        return lit ? super.getLightColor(partialTick) : LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet blends the alpha that opacity() sets.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // During the fadeOn delay the particle draws nothing in any mode.
        if (age < 0) return;
        if (mode == Mode.BILLBOARD) {
            // The base class draws a camera-facing quad sized by getQuadSize and turned by roll.
            super.render(buffer, camera, partialTick);
            return;
        }
        Vec3 cam = camera.getPosition();
        // Vertices are given relative to the camera, from the position interpolated between the
        // last two ticks.
        Vector3f at = new Vector3f((float) (Mth.lerp(partialTick, xo, x) - cam.x),
                (float) (Mth.lerp(partialTick, yo, y) - cam.y), (float) (Mth.lerp(partialTick, zo, z) - cam.z));
        float h = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        float turn = Mth.lerp(partialTick, oRoll, roll);
        switch (mode) {
            case UPRIGHT -> upright(buffer, camera, at, h, light);
            case FLAT -> {
                Vector3f n = axis == null ? new Vector3f(0, 1, 0) : vec(axis);
                Vector3f[] e = across(n);
                // The two in-plane vectors are turned by the interpolated roll and scaled to the
                // half-width.
                Vector3f u = new Vector3f(e[0]).mul(Mth.cos(turn)).add(new Vector3f(e[1]).mul(Mth.sin(turn))).mul(h);
                Vector3f v = new Vector3f(e[1]).mul(Mth.cos(turn)).sub(new Vector3f(e[0]).mul(Mth.sin(turn))).mul(h);
                quad(buffer, at, u, v, getU0(), getU1(), light, true);
            }
            case CROSS -> {
                // The run direction is the axis if set, otherwise the current velocity direction,
                // and straight up if the particle is still.
                Vec3 run = axis != null ? axis : new Vec3(xd, yd, zd).lengthSqr() > 1.0E-8
                        ? new Vec3(xd, yd, zd).normalize() : new Vec3(0, 1, 0);
                Vector3f along = vec(run);
                Vector3f[] e = across(along);
                // The quads start at the particle and run out along the orientation, U with them.
                Vector3f mid = new Vector3f(along).mul(h).add(at);
                Vector3f u = new Vector3f(along).mul(h);
                quad(buffer, mid, u, new Vector3f(e[0]).mul(h), getU0(), getU1(), light, true);
                quad(buffer, mid, u, new Vector3f(e[1]).mul(h), getU0(), getU1(), light, true);
            }
            case CUBE -> cube(buffer, at, h, turn, light);
            // BILLBOARD has already returned, so no other mode reaches this branch.
            default -> {}
        }
    }

    private void upright(VertexConsumer buffer, Camera camera, Vector3f at, float h, int light) {
        // Right, as the viewer sees it, is the horizontal across the line from the camera.
        Vector3f right = new Vector3f(-at.z, 0, at.x);
        // When the particle is straight above or below the camera, that vector vanishes, so the
        // camera's flattened right is used instead, then the world x axis.
        if (right.lengthSquared() < 1.0E-8F) right = camera.getLeftVector().negate().mul(1, 0, 1);
        if (right.lengthSquared() < 1.0E-8F) right.set(1, 0, 0);
        right.normalize();
        float au = mirror ? 1F - anchorU : anchorU;
        // The centre is shifted so the anchor point lands on the particle. Anchor (0.5, 1), the
        // bottom centre, moves the centre up by h, so the sprite stands on the point.
        Vector3f mid = new Vector3f(right).mul((0.5F - au) * 2F * h).add(0, (anchorV - 0.5F) * 2F * h, 0).add(at);
        // Mirroring swaps the U ends, which flips the texture without moving the quad.
        quad(buffer, mid, right.mul(h), new Vector3f(0, h, 0), mirror ? getU1() : getU0(), mirror ? getU0() : getU1(),
                light, true);
    }

    private void cube(VertexConsumer buffer, Vector3f at, float h, float turn, int light) {
        // Without an axis, the resting tilt is turned by roll about its z axis. With an axis, the
        // tilted cube spins about that world direction.
        Quaternionf q = axis == null ? new Quaternionf(tilt).rotateZ(turn)
                : new Quaternionf().rotationAxis(turn, vec(axis)).mul(tilt);
        // Each row gives a face's outward normal first, then its two edge directions.
        Vector3f[][] faces = {
                {new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1)},
                {new Vector3f(-1, 0, 0), new Vector3f(0, 0, 1), new Vector3f(0, 1, 0)},
                {new Vector3f(0, 1, 0), new Vector3f(0, 0, 1), new Vector3f(1, 0, 0)},
                {new Vector3f(0, -1, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1)},
                {new Vector3f(0, 0, 1), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0)},
                {new Vector3f(0, 0, -1), new Vector3f(0, 1, 0), new Vector3f(1, 0, 0)}};
        // Each face centre is pushed out by h along the rotated normal, so the cube has side 2h.
        for (Vector3f[] face : faces) {
            Vector3f mid = q.transform(new Vector3f(face[0])).mul(h).add(at);
            quad(buffer, mid, q.transform(new Vector3f(face[1])).mul(h), q.transform(new Vector3f(face[2])).mul(h),
                    getU0(), getU1(), light, false);
        }
    }

    /** A quad around mid spanning ±u and ±v; U runs with u (u0 at -u), V down against v. */
    private void quad(VertexConsumer buffer, Vector3f mid, Vector3f u, Vector3f v, float u0, float u1, int light,
                      boolean twoSided) {
        // The corners go counter-clockwise from (-u, -v). V runs from v1 at -v to v0 at +v, so the
        // texture stands upright along v.
        float v0 = getV0(), v1 = getV1();
        corner(buffer, mid, u, v, -1, -1, u0, v1, light);
        corner(buffer, mid, u, v, 1, -1, u1, v1, light);
        corner(buffer, mid, u, v, 1, 1, u1, v0, light);
        corner(buffer, mid, u, v, -1, 1, u0, v0, light);
        // The second pass lists the same corners in reverse order. It faces the other way, so the
        // quad shows from behind too. Cube faces skip it because they close on themselves.
        if (!twoSided) return;
        corner(buffer, mid, u, v, -1, 1, u0, v0, light);
        corner(buffer, mid, u, v, 1, 1, u1, v0, light);
        corner(buffer, mid, u, v, 1, -1, u1, v1, light);
        corner(buffer, mid, u, v, -1, -1, u0, v1, light);
    }

    private void corner(VertexConsumer buffer, Vector3f mid, Vector3f u, Vector3f v, int su, int sv,
                        float tu, float tv, int light) {
        // Each vertex carries position, texture coordinate, the particle's colour with its current
        // alpha, and the light.
        buffer.addVertex(mid.x + u.x * su + v.x * sv, mid.y + u.y * su + v.y * sv, mid.z + u.z * su + v.z * sv)
                .setUv(tu, tv).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }

    /** Two unit vectors across the direction, at right angles to it and to each other. */
    private static Vector3f[] across(Vector3f n) {
        // When n is nearly vertical, z is used as the reference, so the cross product never
        // degenerates to zero.
        Vector3f ref = Math.abs(n.y) > 0.95F ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
        Vector3f a = new Vector3f(n).cross(ref).normalize();
        // b completes a right-angled pair with a and n. It is normalised again to keep float drift
        // from building up.
        Vector3f b = new Vector3f(a).cross(n).normalize();
        return new Vector3f[] {a, b};
    }

    private static Vector3f vec(Vec3 v) {
        return new Vector3f((float) v.x, (float) v.y, (float) v.z);
    }
}
