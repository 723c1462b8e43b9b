package com.bk.arts.vfx.flight;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class Flight {
    /**
     * Sprite sets by name. stormTick checks membership here before choosing a prefixed smoke.
     */
    static final Map<String, SpriteSet> SPRITES = new HashMap<>();

    /** Global asset scale for the effect currently being spawned; set per tick by the active
     *  script from its spec's size. */
    static float SIZE = 1.0F;

    /**
     * Shared up normal for flat ground rings and afterglow.
     */
    static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    // =========================================================================================
    // STRUCTURED SCRIPTS — procedural animations. Each runs a tick() that spawns one tick's
    // worth of particles and returns false when finished.
    // =========================================================================================
    public interface Script { boolean tick(); }

    /** Ground wave that rolls along dir, following the floor beneath it, and widens over its
     *  first ticks. Fire families use fixed fire sprites instead of the school's set. */
    public static final class Tide implements Script {
        final FlightSpec sp;
        final Vec3 dir, side;
        final int len;
        final float width, speed;
        double x, y, z; int t;

        public Tide(FlightSpec sp, Vec3 start, Vec3 dir, int len, float width, float speed) {
            this.sp = sp;
            // Only the horizontal part of dir counts. A purely vertical dir flattens to zero, so
            // the wave neither moves nor spreads sideways.
            this.dir = new Vec3(dir.x, 0, dir.z).normalize();
            // Horizontal perpendicular to dir. Every sideways offset across the front is measured
            // along it.
            this.side = new Vec3(-this.dir.z, 0, this.dir.x);
            this.x = start.x; this.y = start.y; this.z = start.z;
            this.len = len; this.width = width; this.speed = speed;
        }

        /** Sprite for a role: the school's own set (spew tiered by art), or a fixed fire sprite. */
        String fam(String role) {
            // For non-fire schools only the spew role is tiered through art. Every other role uses
            // the school's sprite as is.
            if (!sp.isFire()) return role.equals("spew") ? Flight.art(Flight.g(sp, role), sp.tier()) : Flight.g(sp, role);
            switch (role) {
                case "spew": return "flight_fire_spew";
                case "trail": return "fire_flame";
                case "ring": return "fire_ring24";
                case "cloud": return "fire_smoke";
                case "afterglow": return "fire_lava";
                default: return "fire_ember";
            }
        }

        @Override public boolean tick() {
            // SIZE is one shared static that other scripts also set, so it is reset every tick
            // before anything spawns, even on the tick that ends the run.
            Flight.SIZE = sp.size();
            if (t >= len) return false;
            RandomSource rng = Flight.rnd();
            // The first tick spawns at the start point. Later ticks step forward, then probe for
            // the floor from half a block up. A null result keeps the previous height.
            if (t > 0) {
                x += dir.x * speed; z += dir.z * speed;
                Double f = Flight.floorUnder(new Vec3(x, y + 0.5, z)); if (f != null) y = f;
            }
            Vec3 c = new Vec3(x, y, z);
            // the front grows to full width over the first ticks
            float w = width * Math.min(1.0F, 0.35F + t / 10.0F);
            // Width 2 example: at t = 0, w = 0.7 and count = round(10.2) = 10. From t = 7 on, w =
            // 2 and count = 18.
            int count = Math.round(6.0F + 6.0F * w);
            for (int i = 0; i < count; i++) {
                // The offset lies in [-w, w), so particles fill the current front width.
                double off = (rng.nextDouble() - 0.5) * 2.0 * w;
                Vec3 pos = c.add(side.scale(off)).add(0, 0.1 + rng.nextDouble() * 0.3, 0);
                Vec3 vel = dir.scale(speed * 0.9 + rng.nextDouble() * 0.05).add(side.scale(off * 0.02)).add(0, 0.08 + rng.nextDouble() * 0.08, 0);
                // Every third particle (i = 0, 3, 6 …) is a larger spew sprite. The rest are
                // trail.
                boolean spew = i % 3 == 0;
                Flight.schoolSpawn(sp, spew ? fam("spew") : fam("trail"), pos, vel, (spew ? 0.5F : 0.36F) * vary(), 14 + rng.nextInt(6), FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
            }
            if (t % 3 == 0) Flight.schoolOriented(sp, fam("ring"), c.add(0, 0.05, 0), Flight.UP, w * 1.6F, FlightParticle.Mode.FLAT, 14, 0);
            if (t % 2 == 0) Flight.schoolSpawn(sp, fam("afterglow"), c.add(side.scale((rng.nextDouble() - 0.5) * w * 1.4)).add(0, 0.03, 0), Vec3.ZERO, 0.8F + rng.nextFloat() * 0.6F, 40, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, 40, 0);
            for (int i = 0; i < 2; i++) {
                Flight.schoolSpawn(sp, fam("twinkle"), c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.4 + rng.nextDouble() * 0.8, 0), new Vec3(0, 0.01, 0), 0.3F * vary(), 12);
            }
            // Clouds come on odd ticks and afterglow on even ticks, so they alternate.
            if (t % 2 == 1) Flight.schoolSpawn(sp, fam("cloud"), c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.6, 0), dir.scale(speed * 0.5).add(0, 0.02, 0), 0.7F * vary(), 14, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
            // The dark and rot extras use fixed sprite names and also appear in fire families.
            if (sp.school().art == School.Art.DARK && t % 3 == 0) {
                Flight.schoolSpawn(sp, "dark_soul", c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.5, 0), dir.scale(speed * 0.6).add(0, 0.015, 0), 0.4F * vary(), 28, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
            if (sp.school().art == School.Art.ROT && t % 3 == 0) {
                Flight.schoolSpawn(sp, "rot_butterfly", c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.5, 0), dir.scale(speed * 0.5).add(0, 0.01, 0), 0.32F * vary(), 34, FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, 0);
            }
            t++;
            return true;
        }
    }

    /** Vortex: a spinning particle column about a centre that travels along dir, following the
     *  floor beneath it. Fire families get a burning column; storm mode and wind-field mode run
     *  their own patterns. */
    public static final class Vortex implements Script {
        final FlightSpec sp;
        final int len, density;
        final float height, radius, speed, turn;
        /** Storm mode: the reach ramps up over the first half of the run and stormTick drives the spawns. */
        public final boolean storm;

        final Vec3 dir; double x, z, floor; int t;

        /** Wind-field mode (wind school only): stationary, reach grows from an initial radius. */
        boolean windField;
        float windInitialRadius; int windGrowthTicks;

        public Vortex(FlightSpec sp, Vec3 start, Vec3 dir, int len, float height, float radius, float speed, int density, float turn) {
            this(sp, start, dir, len, height, radius, speed, density, turn, false);
        }
        public Vortex(FlightSpec sp, Vec3 start, Vec3 dir, int len, float height, float radius, float speed, int density, float turn, boolean storm) {
            this.storm = storm;
            this.sp = sp;
            // Only the horizontal part of dir counts. A purely vertical dir flattens to zero, so
            // the centre then stays in place.
            this.dir = new Vec3(dir.x, 0, dir.z).normalize();
            this.x = start.x; this.z = start.z; this.floor = start.y;
            this.len = len; this.height = height; this.radius = radius; this.speed = speed; this.density = density; this.turn = turn;
        }

        public Vortex windField(float initialRadius, int growthTicks) {
            // Wind-field mode turns on only for the wind school. Other schools keep the stored
            // radius and growth values but still run the travelling patterns, and a later call can
            // switch the mode back off.
            this.windField = sp.school() == School.WIND;
            this.windInitialRadius = Math.max(0f, Math.min(radius, initialRadius));
            this.windGrowthTicks = Math.max(0, growthTicks);
            return this;
        }

        private void windTick(Vec3 c) {
            if (t % 2 != 0) return;
            // Caps life at 6 and near the end at len - t + 2. For example, len 20 at t = 18 gives
            // 4, so late clouds outlive the run by at most two ticks.
            int life = Math.min(6, len - t + 2);
            for (int i = 0; i < density; i++) {
                // The i * 2π / density division only runs inside the loop, so density 0 spawns
                // nothing. Each tick rotates the ring by turn + 0.17 rad.
                float a = t * (turn + 0.17F) + (float) (i * Math.PI * 2.0 / density);
                float layer = (i % 2 == 0) ? 0.72F : 0.94F;
                // Three heights by i % 3: 0, 0.26 and 0.52 of the column height, each raised by
                // 0.08.
                float y = 0.08F + height * (i % 3) * 0.26F;
                // Grows with radius but stops at 0.8. For example, radius 2 gives 0.71.
                float size = Math.min(0.8F, 0.55F + radius * 0.08F);
                FlightParticle pfx = Flight.schoolSpawn(sp, "wind_cloud", c.add(Math.cos(a) * spread() * layer, 0.1 + y, Math.sin(a) * spread() * layer),
                        Vec3.ZERO, size, life, FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, FlightParticle.Mode.BILLBOARD, new Vec3(-Math.sin(a), 0, Math.cos(a)), 0, 0);
                if (pfx != null) pfx.band(a, this, layer, y, turn, 0.025F);
            }
        }

        /** Effective horizontal reach. A wind field grows from its initial radius over its
         *  growth ticks; storms ramp up over the first half of the run. */
        public float spread() {
            // Wind field example: initial radius 1, radius 4, 10 growth ticks, t = 5 gives 1 + 3 *
            // 0.5 = 2.5. Zero growth ticks gives full radius at once, with no division by zero.
            if (windField) return windGrowthTicks == 0 ? radius : windInitialRadius
                    + (radius - windInitialRadius) * Math.min(1f, t / (float) windGrowthTicks);
            // Storm example: len 40 starts at 0.35 * radius and reaches full radius from t = 20
            // on.
            return storm ? radius * (0.35F + 0.65F * Math.min(1F, t / (len * 0.5F))) : radius;
        }

        /** Storm funnel: a core band of flame/flake/twinkle particles and an outer band of smoke
         *  or cloud, both riding the column bands. Frost adds flakes, fire adds flame and embers. */
        void stormTick(Vec3 c, float spread, RandomSource rng) {
            boolean fire = sp.isFire();
            boolean frost = sp.school().art == School.Art.FROST;

            String flame = fire ? "fire_flame" : frost ? "frost_flake" : Flight.g(sp, "twinkle");
            String darkSmoke = sp.school().art.prefix + "_fire_smoke";
            // The art-prefixed smoke is used only when that sprite is registered and the school is
            // not frost. Otherwise the school's cloud is used.
            String smoke = fire ? "fire_smoke" : (!frost && Flight.SPRITES.containsKey(darkSmoke) ? darkSmoke : Flight.g(sp, "cloud"));

            // first tick: ground ring + flare
            if (t == 0) {
                Flight.schoolOriented(sp, fire ? "fire_ring24" : Flight.g(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, radius * 3.2F, FlightParticle.Mode.FLAT, 14, 0);
                Flight.schoolSpawn(sp, fire ? "fire_flare" : Flight.g(sp, "flare"), c.add(0, 0.8, 0), Vec3.ZERO, 1.6F, 6);
            }
            // Frost halves the core, with at least 2, and puts its full density into the outer
            // band. Other schools put a third, at least 2, into the outer band. So density 0 still
            // spawns two outer particles.
            int fanCount = frost ? Math.max(2, density / 2) : density;
            // inner core band
            for (int i = 0; i < fanCount; i++) {
                float ang = (float) (t * turn + i * Math.PI * 2 / fanCount);
                String particle = fire ? (i % 4 == 0 ? "fire_flame" : "flight_fire_spew") : flame;
                FlightParticle p = Flight.schoolSpawn(sp, particle, c.add(0, 0.1, 0), Vec3.ZERO, (fire ? (i % 4 == 0 ? 0.30F : 0.44F) : 0.30F) * vary(), 26 + rng.nextInt(8), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                if (p != null) p.band(ang, this, 0.72F + rng.nextFloat() * 0.28F, rng.nextFloat() * height * 0.4F, 0.22F + rng.nextFloat() * 0.06F, 0.018F + rng.nextFloat() * 0.012F);
            }
            // outer smoke/cloud band, slower and offset from the core
            int billowCount = frost ? density : Math.max(2, density / 3);
            for (int j = 0; j < billowCount; j++) {
                // The outer band turns at 0.6 of the core speed and starts 1.3 rad ahead, so the
                // two bands don't line up.
                float ang = (float) (t * turn * 0.6 + j * Math.PI * 2 / billowCount + 1.3);
                // The prefixed smoke is drawn larger, 0.85 against 0.6.
                FlightParticle p = Flight.schoolSpawn(sp, smoke, c.add(0, 0.1, 0), Vec3.ZERO, (smoke.equals(darkSmoke) ? 0.85F : 0.6F) * vary(), 28 + rng.nextInt(8), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                if (p != null) p.band(ang, this, frost ? 0.3F + rng.nextFloat() * 0.45F : 0.42F + rng.nextFloat() * 0.2F, rng.nextFloat() * height * 0.3F, 0.13F + rng.nextFloat() * 0.05F, 0.016F + rng.nextFloat() * 0.01F);
                if (frost && j % 2 == 0) {
                    FlightParticle crystal = Flight.schoolSpawn(sp, "frost_flake", c.add(0, 0.1, 0), Vec3.ZERO, 0.26F * vary(), 24 + rng.nextInt(6), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                    if (crystal != null) crystal.band(ang + 0.9F, this, 0.35F + rng.nextFloat() * 0.3F, rng.nextFloat() * height * 0.45F, 0.17F, 0.02F);
                }
                if (fire && j % 2 == 0) {
                    FlightParticle embers = Flight.schoolSpawn(sp, Flight.fire(sp, "fire_flame"), c.add(0, 0.1, 0), Vec3.ZERO, 0.28F * vary(), 22 + rng.nextInt(6), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                    if (embers != null) embers.band(ang + 0.7F, this, 0.42F + rng.nextFloat() * 0.2F, rng.nextFloat() * height * 0.35F, 0.15F, 0.02F);
                }
            }
            // Ring width follows the current spread, so storm rings widen as the reach ramps up.
            if (t % 6 == 0) Flight.schoolOriented(sp, fire ? "fire_ring24" : Flight.g(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, spread * 2.6F, FlightParticle.Mode.FLAT, 14, 0);
            if (fire && t % 2 == 0) Flight.embers(sp, c.add(0, 0.4 + rng.nextDouble() * height * 0.5, 0), 2, spread);
            if (!fire && t % 4 == 1) Flight.schoolSpawn(sp, Flight.g(sp, "twinkle"), c.add((rng.nextDouble() - 0.5) * spread * 2, 0.3 + rng.nextDouble() * height * 0.6, (rng.nextDouble() - 0.5) * spread * 2), new Vec3(0, 0.01, 0), 0.35F * vary(), 12);
        }

        @Override public boolean tick() {
            Flight.SIZE = sp.size();
            RandomSource rng = Flight.rnd();
            if (t >= len) return false;
            // Wind fields stay where they started. Other modes move from the second tick and probe
            // the floor from half a block above the current one, keeping it when the probe returns
            // null.
            if (t > 0 && !windField) { // travel along dir, snapping to the floor beneath
                x += dir.x * speed; z += dir.z * speed;
                Double f = floorUnder(new Vec3(x, floor + 0.5, z)); if (f != null) floor = f;
            }
            Vec3 c = new Vec3(x, floor, z);
            float spread = spread();

            // Mode precedence is wind field, then storm, then the plain or fire column. Each
            // branch advances t itself and returns, so only one pattern runs per tick.
            if (windField) {
                windTick(c);
                t++;
                return true;
            }

            if (storm) {
                stormTick(c, spread, rng);
                t++;
                return true;
            }

            if (!sp.isFire()) {
                // the column: alternating spew/trail streams of the school's sprites
                if (t == 0) {
                    Flight.schoolOriented(sp, Flight.g(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, radius * 3.2F, FlightParticle.Mode.FLAT, 14, 0);
                    Flight.schoolSpawn(sp, Flight.g(sp, "flare"), c.add(0, 1.5, 0), Vec3.ZERO, 1.6F, 6);
                }
                for (int i = 0; i < density; i++) {
                    float ang = (float) (t * turn + i * Math.PI * 2 / density);
                    FlightParticle p = Flight.schoolSpawn(sp, i % 2 == 0 ? Flight.g(sp, "spew") : Flight.g(sp, "trail"), c.add(0, 0.1, 0), Vec3.ZERO, (i % 2 == 0 ? 0.4F : 0.34F) * vary(), 24, FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                    if (p != null) p.column(ang, this);
                }
                if (t % 3 == 0) Flight.schoolSpawn(sp, Flight.g(sp, "cloud"), c.add(0, height + 0.3, 0), new Vec3(dir.x * speed, 0.03, dir.z * speed), 0.8F * vary(), 14, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
                if (t % 4 == 1) Flight.schoolSpawn(sp, Flight.g(sp, "twinkle"), c.add((rng.nextDouble() - 0.5) * radius * 2, 0.3 + rng.nextDouble() * height, (rng.nextDouble() - 0.5) * radius * 2), new Vec3(0, 0.01, 0), 0.4F * vary(), 12);
                if (t % 6 == 0) Flight.schoolOriented(sp, Flight.g(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, spread * 2.6F, FlightParticle.Mode.FLAT, 14, 0);
                if (storm && t % 2 == 0) {
                    double ang = rng.nextDouble() * Math.PI * 2;
                    Flight.schoolSpawn(sp, Flight.g(sp, "cloud"), c.add(Math.cos(ang) * spread, 0.3 + rng.nextDouble() * 0.6, Math.sin(ang) * spread),
                            new Vec3(Math.cos(ang) * 0.03, 0.01, Math.sin(ang) * 0.03), 0.9F * vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
                }
                t++;
                return true;
            }

            // fire: a column of flame and spew, embers, smoke, ground rings, cracks and pillars
            if (t == 0) {
                Flight.schoolOriented(sp, Flight.fire(sp, "fire_ring24"), c.add(0, 0.05, 0), Flight.UP, radius * 3.2F, FlightParticle.Mode.FLAT, 14, 0);
                Flight.schoolSpawn(sp, Flight.fire(sp, "fire_flare"), c.add(0, 1.5, 0), Vec3.ZERO, 1.6F, 6);
            }
            for (int i = 0; i < density; i++) {
                float ang = (float) (t * turn + i * Math.PI * 2 / density);
                boolean flame = i % 2 == 0;
                FlightParticle p = Flight.schoolSpawn(sp, flame ? "fire_flame" : "flight_fire_spew", c.add(0, 0.1, 0), Vec3.ZERO, (flame ? 0.38F : 0.46F) * vary(), 24, FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                if (p != null) p.column(ang, this);
            }
            if (t % 2 == 0) Flight.embers(sp, c.add(0, 0.5 + rng.nextDouble() * height, 0), 2, radius);
            if (t % 3 == 0) Flight.schoolSpawn(sp, Flight.fire(sp, "fire_smoke"), c.add(0, height + 0.3, 0), new Vec3(dir.x * speed, 0.035, dir.z * speed), 0.7F * vary(), 14, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
            if (t % 6 == 0) Flight.schoolOriented(sp, Flight.fire(sp, "fire_ring24"), c.add(0, 0.05, 0), Flight.UP, spread * 2.6F, FlightParticle.Mode.FLAT, 14, 0);
            // Cracks appear at t = 4, 12, 20 …, and pillars at t = 5, 15, 25 ….
            if (t % 8 == 4) Flight.schoolSpawn(sp, Flight.fire(sp, "fire_crack"), c.add(0, 0.02, 0), Vec3.ZERO, radius * 2.2F, 20, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, Flight.UP, 8, 0);
            if (!storm && t % 10 == 5) {
                double ang = rng.nextDouble() * Math.PI * 2, rr = radius * (0.6 + rng.nextDouble() * 0.6);
                // Below density 4 the pillar argument scales as density / 16. For example, density
                // 2 gives 0.125.
                Flight.pillar(sp, c.add(Math.cos(ang) * rr, 0, Math.sin(ang) * rr), 1.3F + rng.nextFloat() * 0.8F, density < 4 ? density / 16F : 1F, 1F);
            }
            t++;
            return true;
        }
    }

}
