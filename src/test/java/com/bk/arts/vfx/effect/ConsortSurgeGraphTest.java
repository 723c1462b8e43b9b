/*
 * Checks ConsortSurgeGraph: rows (Spec) keyed by id spawn nodes from timed Releases, and their
 * children are born at intervals, at expiry or on terrain contact. A Session for clip "c" is
 * advanced with pairs of clip time and world time, and reports births, ends and collisions through
 * the World callback that Log implements. Clip times between two advance calls are placed linearly
 * in world time, so births land at interpolated world times. AHEAD fixes the emitter frame at the
 * origin facing +x, so with no gravity a node's position along x is 10 times its age.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.vfx.effect.ConsortSurgeGraph.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class ConsortSurgeGraphTest {
    /**
     * Every clip time gets the same frame, at the origin facing +x.
     */
    private static final FrameAt AHEAD = t -> new Frame(new V(0, 0, 0), new V(1, 0, 0));

    /** Speed 10, no gravity, yawStep 90, intervalWait 0.5. */
    private static Spec spec(int id, double seconds, int count, int child, int interval, double every, boolean shared, boolean pierce, int launch) {
        return new Spec(id, seconds, 10, 0, 1, 0, 90, 0, count, child, interval, every, 0.5, 0, shared, pierce, launch);
    }

    /**
     * A one-second row with one node, the given end child, no interval child (-1) and no launch
     * condition.
     */
    private static Spec leaf(int id, int child) { return spec(id, 1, 1, child, -1, 0, false, false, 0); }

    private static ConsortSurgeGraph graph(List<Release> releases, Spec... specs) {
        var map = new HashMap<Integer, Spec>();
        for (Spec s : specs) map.put(s.id(), s);
        return new ConsortSurgeGraph(map, releases);
    }

    private static List<Release> at(double... seconds) {
        List<Release> out = new ArrayList<>();
        for (int i = 0; i < seconds.length; i++) out.add(new Release("c", i, seconds[i], 0));
        return out;
    }

    /** Records births and end times; spec 0 meets terrain in its first step when contact is set. */
    private static final class Log implements World {
        final List<Node> born = new ArrayList<>();
        final List<Double> ends = new ArrayList<>();
        Contact contact;
        /**
         * Contact is only reported for row 0, in the step that starts at its birth, so any contact
         * happens in its first step.
         */
        @Override public Contact collision(Node n, double from, double to) { return n.spec.id() == 0 && from == n.birth ? contact : null; }
        @Override public void born(Node n) { born.add(n); }
        @Override public void ended(Node n, double time, Contact c) { ends.add(time); }
    }

    private static Log run(Contact contact, Spec... specs) {
        Log log = new Log();
        log.contact = contact;
        Session s = graph(at(0), specs).session("c", log);
        // The first advance sets clip time 0 to world time 0; the second runs ten seconds, past
        // every lifetime in these graphs.
        s.advance(0, 0, AHEAD);
        s.advance(10, 10, AHEAD);
        assertTrue(s.done());
        return log;
    }

    @Test
    void rejectsInvalidRowsAndGraphs() {
        // A row with interval 1, or with launch condition 3, is refused when it has no child (-1).
        assertThrows(IllegalArgumentException.class, () -> spec(0, 1, 1, -1, 1, 0, false, false, 0));
        assertThrows(IllegalArgumentException.class, () -> spec(0, 1, 1, -1, -1, 0, false, false, 3));
        assertThrows(IllegalArgumentException.class, () -> new ConsortSurgeGraph(Map.of(1, leaf(0, -1)), at(0)));
        // A child id with no row fails with NullPointerException rather than
        // IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> graph(at(0), leaf(0, 5)));
        // Rows 0 and 1 naming each other form a cycle and are refused.
        assertThrows(IllegalArgumentException.class, () -> graph(at(0), leaf(0, 1), leaf(1, 0)));
        assertThrows(IllegalArgumentException.class, () -> graph(List.of(new Release("c", 0, 0, 7)), leaf(0, -1)));
        // Two releases with the same index on one clip are refused.
        assertThrows(IllegalArgumentException.class, () -> graph(List.of(new Release("c", 0, 0, 0), new Release("c", 0, 1, 0)), leaf(0, -1)));
        Spec[] chain = new Spec[33];
        // Rows 0 to 32 form a chain 33 rows long, one more than the depth allowed.
        for (int i = 0; i < 33; i++) chain[i] = leaf(i, i < 32 ? i + 1 : -1);
        assertThrows(IllegalArgumentException.class, () -> graph(at(0), chain), "deeper than 32");
        // Row 1 is both the interval child and the end child of row 0; reaching one row twice is
        // not a cycle.
        assertDoesNotThrow(() -> graph(at(0), spec(0, 1, 1, 1, 1, 0.1, false, false, 0), leaf(1, -1)), "two branches to one row");
    }

    @Test
    void releasesFireInTimeOrderAtInterpolatedBirth() {
        // Two-second life, speed 10, gravity 2, one node, no children.
        var heavy = new Spec(0, 2, 10, 2, 1, 0, 0, 0, 1, -1, -1, 0, 0, 0, false, false, 0);
        Log log = new Log();
        // The releases are given out of order; the one at clip time 0.5 is still born first.
        Session s = graph(List.of(new Release("c", 1, 1.5, 0), new Release("c", 2, 0.5, 0)), heavy).session("c", log);
        s.advance(1.0, 20.0, AHEAD);
        s.advance(2.0, 40.0, AHEAD);
        // From (0, 0) to (1.0, 20.0), clip time 0.5 maps to world time 10.
        assertEquals(10.0, log.born.get(0).birth, 1e-6);
        Node n = log.born.get(1);
        // Between (1.0, 20.0) and (2.0, 40.0), clip time 1.5 maps to world time 30.
        assertEquals(30.0, n.birth, 1e-9);
        // One second after birth: x = 10 * 1 = 10 and y = -0.5 * 2 * 1 * 1 = -1.
        assertEquals(new V(10, -1, 0), n.position(31));
        // Before its birth a node sits at its origin.
        assertEquals(new V(0, 0, 0), n.position(20));
        // At world time 100 the age is held at the two-second life: x = 20 and y = -0.5 * 2 * 4 =
        // -4.
        assertEquals(new V(20, -4, 0), n.position(100));
        // Clip time may not go backwards: 1.9 comes after 2.0.
        assertThrows(IllegalArgumentException.class, () -> s.advance(1.9, 41, AHEAD));
    }

    @Test
    void intervalChildrenThenEndChildAndExpiryBeatsIntervalDueSameMoment() {
        // Row 0 lives 1 second, with interval child 2 every 0.25 seconds after a 0.5 wait and end
        // child 1.
        Log log = run(null, spec(0, 1.0, 1, 1, 2, 0.25, false, false, 0), leaf(1, -1), leaf(2, -1));
        assertEquals(3, log.born.size());
        // The interval child is born 0.75 seconds in, at 10 * 0.75 = 7.5 along x.
        assertEquals(new V(7.5, 0, 0), log.born.get(1).origin);
        assertEquals(0.75, log.born.get(1).birth, 1e-9);
        // At 1.0 an interval is due just as row 0 expires; expiry wins, so the third birth is end
        // child 1 rather than another interval child.
        assertEquals(1, log.born.get(2).spec.id());
        assertEquals(1.0, log.born.get(2).birth, 1e-9);
    }

    @Test
    void terrainContactEndsNodeUnlessPiercingAndGatesLaunchConditionFive() {
        // Contact at time 0.5, at the point (7, 1, 0).
        Contact hit = new Contact(0.5, new V(7, 1, 0));
        // Without piercing, contact ends the node at 0.5 and launch condition 5 starts the child
        // at the contact point.
        Log stop = run(hit, spec(0, 1.0, 1, 1, -1, 0, false, false, 5), leaf(1, -1));
        assertEquals(0.5, stop.ends.get(0), 1e-9);
        assertEquals(new V(7, 1, 0), stop.born.get(1).origin);
        // A piercing node runs its full second, but the contact still launches the condition-5
        // child at expiry.
        Log through = run(hit, spec(0, 1.0, 1, 1, -1, 0, false, true, 5), leaf(1, -1));
        assertEquals(1.0, through.born.get(1).birth, 1e-9, "piercing contact still launches condition 5");
        // With no contact at all, condition 5 launches nothing, so only the root is born.
        assertEquals(1, run(null, spec(0, 1.0, 1, 1, -1, 0, false, false, 5), leaf(1, -1)).born.size());
    }

    @Test
    void hitsSharedPerEmitterOnlyForSharedSpecs() {
        UUID victim = UUID.randomUUID();
        Log shared = new Log();
        // Two releases at time 0, each with a count of 2 and shared hits; a single advance at time
        // 0 births all four nodes.
        graph(at(0, 0), spec(0, 1, 2, -1, -1, 0, true, false, 0)).session("c", shared).advance(0, 0, AHEAD);
        // The second node of a release is turned by the 90-degree yaw step, from +x to -z.
        assertEquals(-1.0, shared.born.get(1).heading.z(), 1e-12);
        assertTrue(shared.born.get(0).claim(victim));
        // Nodes of one release share their claims, so a victim claimed once cannot be claimed
        // again by its sibling.
        assertFalse(shared.born.get(1).claim(victim));
        assertTrue(shared.born.get(2).claim(victim), "each release is a fresh emitter");
        Log own = run(null, spec(0, 1, 2, -1, -1, 0, false, false, 0));
        // Without sharing, each node claims the same victim on its own.
        assertTrue(own.born.get(0).claim(victim) && own.born.get(1).claim(victim));
    }
}
