/*
 * Pads the visible and sampled edge lists of an Epic Fight trail particle with copies, in place,
 * so building a curve never reads before the start of a short history. The caller supplies the
 * particle's two live lists and a copier for edges.
 */
package com.bk.arts.client;

import java.util.List;
import java.util.function.UnaryOperator;

import yesman.epicfight.client.particle.AbstractTrailParticle;

/**
 * Keeps a trail's edge history long enough for Epic Fight's curve step. Building the next curve
 * reads the edge interpolateCount / 2 + 1 places from the end of the visible edges and the last of
 * the invisible (sampled) edges; a trail whose history was cut short, by expiry or by a late first
 * sample, would read before the start of a list.
 */
public final class TrailCurveHistory {
    private TrailCurveHistory() {
    }

    /**
     * Pads the lists with copies: an empty sampled list gets a copy of the newest visible edge, an
     * empty visible list a copy of the newest sample, and a short visible list copies of its oldest
     * edge at the front, so the newest edges keep their places. Lists that are both empty stay
     * empty: there is no edge to copy yet.
     */
    public static void repairShortHistory(List<AbstractTrailParticle.TrailEdge> edges,
            List<AbstractTrailParticle.TrailEdge> invisible, int interpolateCount,
            UnaryOperator<AbstractTrailParticle.TrailEdge> copier) {
        if (edges == null || invisible == null || edges.isEmpty() && invisible.isEmpty()) return;
        // The sampled list is filled first, so a trail with only visible edges still has a last
        // sample to read.
        if (invisible.isEmpty()) invisible.add(copier.apply(edges.get(edges.size() - 1)));
        if (edges.isEmpty()) edges.add(copier.apply(invisible.get(invisible.size() - 1)));
        // With interpolateCount 7 the curve needs 7 / 2 + 1 = 4 visible edges, so a list of one
        // gets three copies of its oldest edge in front; a negative count is treated as 0 and
        // needs one edge.
        int needed = Math.max(0, interpolateCount) / 2 + 1;
        while (edges.size() < needed) edges.add(0, copier.apply(edges.get(0)));
    }
}
