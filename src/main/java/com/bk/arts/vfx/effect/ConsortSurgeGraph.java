/*
 * Simulates a tree of projectile nodes released by animation events. The constructor checks the
 * rows, then checks that every child chain exists, is acyclic and is at most 32 deep, and that
 * each clip:event pair is bound only once. A Session takes one clip's releases and, on each
 * advance, maps animation time onto world time to find each bullet's birth. It moves every node
 * forward through the World hooks, spawning children when a node ends and interval children on a
 * fixed period. Clocks passed to advance must never decrease.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class ConsortSurgeGraph {
    private static final double EPS = 1.0e-9;

    public record V(double x, double y, double z) {
        public V {
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) throw new IllegalArgumentException("Nonfinite source vector");
        }
        public V add(V b) { return new V(x + b.x, y + b.y, z + b.z); }
        public V scale(double k) { return new V(x * k, y * k, z * k); }
        /**
         * Flattens the vector onto the horizontal plane and scales it to unit length, so (3,5,4)
         * becomes (0.6,0,0.8). A nearly vertical vector throws.
         */
        public V level() {
            double n = Math.hypot(x, z);
            if (n < 1.0e-8) throw new IllegalArgumentException("Degenerate level source frame");
            return new V(x / n, 0, z / n);
        }
        /**
         * Rotates about the vertical axis, so (0,0,1) at 90 degrees becomes (1,0,0).
         */
        public V yaw(double degrees) {
            double a = Math.toRadians(degrees), s = Math.sin(a), c = Math.cos(a);
            return new V(x * c + z * s, y, z * c - x * s);
        }
    }

    /**
     * The heading is always flattened to a level unit vector, so a vertical forward is rejected
     * here.
     */
    public record Frame(V position, V forward) { public Frame { Objects.requireNonNull(position); forward = forward.level(); } }

    /** One bullet row; out-of-range or nonfinite values are rejected. */
    public record Spec(int id, double seconds, double speed, double gravity, double radius, double yaw, double yawStep, double elevation,
                       int count, int child, int intervalChild, double interval, double intervalWait, int attack,
                       boolean shared, boolean penetrateMap, int launchCondition) {
        public Spec {
            double[] f = {seconds, speed, gravity, radius, yaw, yawStep, elevation, interval, intervalWait};
            for (double v : f) if (!Double.isFinite(v)) throw new IllegalArgumentException("Nonfinite source row");
            if (id < 0 || seconds <= 0 || seconds > 30 || speed < 0 || speed > 600 || gravity < 0 || gravity > 1000
                    || radius <= 0 || radius > 16 || count < 1 || count > 9 || Math.abs(elevation) > 90 || interval < 0
                    || intervalWait < 0 || intervalChild >= 0 && interval <= 0 || launchCondition != 0 && launchCondition != 5) {
                throw new IllegalArgumentException("Invalid Consort source row " + id);
            }
        }
    }

    /** Binds an animation event at a given second of a clip to the bullet it releases. */
    public record Release(String clip, int event, double seconds, int bullet) {
        public Release {
            if (clip == null || clip.isBlank() || event < 0 || !Double.isFinite(seconds) || seconds < 0) throw new IllegalArgumentException("Invalid source release");
        }
    }

    /** Terrain hit as a fraction of the swept step plus the contact point. */
    public record Contact(double fraction, V at) {
        public Contact { if (!Double.isFinite(fraction) || fraction < 0 || fraction > 1 || at == null) throw new IllegalArgumentException("Invalid terrain contact"); }
    }

    /** Victims already hit, tracked per bullet id and shared across one emitter's nodes. */
    public static final class Hits {
        private final Map<Integer, Set<UUID>> byBullet = new HashMap<>();
        /**
         * Returns true only the first time a victim is claimed for that bullet id.
         */
        public boolean claim(int id, UUID victim) { return byBullet.computeIfAbsent(id, bullet -> new HashSet<>()).add(Objects.requireNonNull(victim)); }
    }

    public static final class Node {
        public final long emitter;
        public final Spec spec;
        public final double birth;
        public final V origin, heading, velocity;
        private final Hits hits;
        private final Set<UUID> localHits = new HashSet<>();
        /**
         * cursor is the world time the node has been swept up to. nextInterval is the time of the
         * next interval spawn.
         */
        private double cursor, nextInterval;
        private boolean ended;
        /**
         * Set on any collision, even one that penetrateMap then ignores, so launchCondition can
         * still see it.
         */
        private boolean mapContact;
        private Node(long emitter, Spec spec, double birth, Frame frame, Hits hits) {
            this.emitter = emitter; this.spec = spec; this.birth = birth;
            this.origin = frame.position; this.heading = frame.forward; this.hits = hits;
            this.cursor = birth;
            double e = Math.toRadians(spec.elevation);
            // Elevation splits speed between heading and vertical. Speed 10 at 30 degrees gives
            // 8.66 along the heading and 5 upward.
            this.velocity = heading.scale(spec.speed * Math.cos(e)).add(new V(0, spec.speed * Math.sin(e), 0));
            // With birth 2, wait 0.5 and interval 1, spawns happen at 3.5, 4.5, and so on. A
            // negative intervalChild never fires.
            this.nextInterval = spec.intervalChild < 0 ? Double.POSITIVE_INFINITY : birth + spec.intervalWait + spec.interval;
        }
        /**
         * Elapsed time is clamped to 0..seconds, and the path is ballistic: origin + v·d, minus
         * 0.5·g·d² on y.
         */
        public V position(double t) {
            double d = Math.max(0, Math.min(spec.seconds, t - birth));
            return origin.add(velocity.scale(d)).add(new V(0, -0.5 * spec.gravity * d * d, 0));
        }
        /**
         * Shared bullets claim through the emitter-wide Hits keyed by spec id. The others use this
         * node's own set.
         */
        public boolean claim(UUID victim) { return spec.shared ? hits.claim(spec.id, victim) : localHits.add(Objects.requireNonNull(victim)); }
        public boolean ended() { return ended; }
    }

    /** Hooks called while nodes advance; times are world time. */
    public interface World {
        default Contact collision(Node node, double from, double to) { return null; }
        default void born(Node node) {}
        default void sweep(Node node, double from, double to, V start, V end) {}
        default void ended(Node node, double time, Contact contact) {}
        default boolean allowChild(Node parent, Spec child, double time, Contact contact) { return true; }
        /**
         * By default a child starts at the contact point, or at the parent's position at that
         * time, and keeps the parent's heading.
         */
        default Frame childFrame(Node parent, Spec child, double time, Contact contact) { return new Frame(contact == null ? parent.position(time) : contact.at, parent.heading); }
    }

    @FunctionalInterface public interface FrameAt { Frame at(double animationSeconds); }

    private final Map<Integer, Spec> specs;
    private final List<Release> releases;

    public ConsortSurgeGraph(Map<Integer, Spec> specs, List<Release> releases) {
        this.specs = Map.copyOf(specs);
        this.releases = List.copyOf(releases);
        if (this.specs.isEmpty() || this.specs.size() > 64 || this.releases.isEmpty()) throw new IllegalArgumentException("Empty graph");
        for (var row : this.specs.entrySet()) {
            // A map key must equal its row id. depth throws on a missing child, a cycle or a chain
            // over 32.
            if (row.getKey() != row.getValue().id) throw new IllegalArgumentException("Source ID mismatch");
            depth(row.getKey(), new HashSet<>());
        }
        Set<String> stages = new HashSet<>();
        for (Release r : this.releases) if (!this.specs.containsKey(r.bullet) || !stages.add(r.clip + ":" + r.event)) throw new IllegalArgumentException("Invalid release binding");
    }

    /**
     * Returns the longest chain length from id, where a negative id means no child and counts 0.
     * The path is copied for each branch, so two branches reaching the same row are not taken for
     * a cycle.
     */
    private int depth(int id, Set<Integer> path) {
        if (id < 0) return 0;
        Spec s = Objects.requireNonNull(specs.get(id), "Missing child " + id);
        if (!path.add(id)) throw new IllegalArgumentException("Cyclic source graph");
        int d = 1 + Math.max(depth(s.child, new HashSet<>(path)), depth(s.intervalChild, new HashSet<>(path)));
        if (d > 32) throw new IllegalArgumentException("Unbounded source graph");
        return d;
    }

    public Session session(String clip, World world) {
        // Releases run in order of seconds, with ties broken by event number.
        List<Release> rows = releases.stream().filter(r -> r.clip.equals(clip)).sorted(
                Comparator.comparingDouble(Release::seconds).thenComparingInt(Release::event)).toList();
        if (rows.isEmpty()) throw new IllegalArgumentException("Unknown Consort stage");
        return new Session(rows, Objects.requireNonNull(world));
    }

    public Session eventSession(String clip, int event, World world) {
        List<Release> rows = releases.stream().filter(r -> r.clip.equals(clip) && r.event == event).toList();
        // Because the constructor makes clip:event pairs unique, only zero matches can fail here.
        if (rows.size() != 1) throw new IllegalArgumentException("Unknown Consort source event");
        return new Session(rows, Objects.requireNonNull(world));
    }

    public final class Session {
        private final List<Release> stage;
        private final World world;
        private final List<Node> active = new ArrayList<>();
        private double animationTime = -EPS, worldTime;
        private int nextRelease, spawned;
        private long emitters;
        private boolean interrupted;

        private Session(List<Release> stage, World world) { this.stage = stage; this.world = world; }
        public void interrupt() { interrupted = true; }

        public void advance(double toAnimation, double toWorld, FrameAt frames) {
            if (!Double.isFinite(toAnimation) || !Double.isFinite(toWorld) || toAnimation < animationTime || toWorld < worldTime) {
                throw new IllegalArgumentException("Backward/nonfinite clock");
            }
            // After interrupt no new releases fire, but nodes already active keep advancing.
            if (!interrupted) while (nextRelease < stage.size() && stage.get(nextRelease).seconds <= toAnimation + EPS) {
                Release r = stage.get(nextRelease++);
                // f is where the release falls within this animation step. Animation 1.0→1.5 with
                // world 20→30 and a release at 1.2 gives f=0.4 and birth 24. A step of EPS or less
                // gives f=1.
                double f = toAnimation - animationTime <= EPS ? 1 : (r.seconds - animationTime) / (toAnimation - animationTime);
                double birth = worldTime + (toWorld - worldTime) * Math.max(0, Math.min(1, f));
                // Existing nodes are brought up to the birth time first, so the sweeps stay in
                // time order. Each release then gets a new emitter id and its own Hits.
                advanceNodes(birth);
                spawn(++emitters, r.bullet, birth, frames.at(r.seconds), new Hits());
            }
            advanceNodes(toWorld);
            animationTime = toAnimation; worldTime = toWorld;
        }

        private void spawn(long emitter, int id, double time, Frame frame, Hits hits) {
            if (id < 0) return;
            Spec s = specs.get(id);
            for (int i = 0; i < s.count; i++) {
                // The cap counts every node spawned during the session, children included.
                if (++spawned > 512) throw new IllegalStateException("Consort exceeded finite source-node budget");
                // Copies fan out by yaw + i·yawStep. yaw -20, step 20 and count 3 give -20, 0 and
                // 20.
                Node n = new Node(emitter, s, time, new Frame(frame.position, frame.forward.yaw(s.yaw + i * s.yawStep)), hits);
                active.add(n); world.born(n);
            }
        }

        private void advanceNodes(double until) {
            // An index loop is used because spawn appends to active during the loop. Appended
            // nodes are reached later in the same pass and advanced to until.
            for (int index = 0; index < active.size(); index++) {
                Node n = active.get(index);
                while (!n.ended && n.cursor < until - EPS) {
                    double expire = n.birth + n.spec.seconds;
                    // Each step stops at the earliest of until, expiry or the next interval, so
                    // interval spawns land exactly on schedule.
                    double end = Math.min(until, Math.min(expire, n.nextInterval));
                    Contact hit = world.collision(n, n.cursor, end);
                    if (hit != null) n.mapContact = true;
                    if (n.spec.penetrateMap) hit = null;
                    // The swept end is cut to the contact fraction. Cursor 10, end 11 and fraction
                    // 0.25 give 10.25.
                    double realEnd = hit == null ? end : n.cursor + (end - n.cursor) * hit.fraction;
                    V start = n.position(n.cursor), finish = hit == null ? n.position(realEnd) : hit.at;
                    // Zero-length steps are not reported as sweeps.
                    if (realEnd > n.cursor + EPS) world.sweep(n, n.cursor, realEnd, start, finish);
                    n.cursor = realEnd;
                    // Contact or expiry ends the node. Its end child inherits the emitter and
                    // Hits, and break stops further stepping.
                    if (hit != null || realEnd >= expire - EPS) {
                        n.ended = true; world.ended(n, realEnd, hit);
                        if (n.spec.child >= 0 && (n.spec.launchCondition == 0 || n.mapContact)
                                && world.allowChild(n, specs.get(n.spec.child), realEnd, hit)) spawn(n.emitter, n.spec.child,
                                        realEnd, world.childFrame(n, specs.get(n.spec.child), realEnd, hit), n.hits);
                        break;
                    }
                    // Interval children start from the parent's position with no contact. The
                    // period then moves forward by interval.
                    if (realEnd >= n.nextInterval - EPS) {
                        spawn(n.emitter, n.spec.intervalChild, realEnd, world.childFrame(n, specs.get(n.spec.intervalChild), realEnd, null), n.hits);
                        n.nextInterval += n.spec.interval;
                    }
                }
            }
            // Ended nodes are removed only after the loop, so the indices stay valid while it
            // runs.
            active.removeIf(Node::ended);
        }

        public int spawned() { return spawned; }
        public long emitters() { return emitters; }
        public int active() { return active.size(); }
        /**
         * Done once no release can still fire and every node has ended.
         */
        public boolean done() { return (interrupted || nextRelease == stage.size()) && active.isEmpty(); }
    }
}
