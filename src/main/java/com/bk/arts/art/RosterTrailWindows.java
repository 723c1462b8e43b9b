/*
 * Turns source phases into client trail spans. Each Tool_R or Tool_L phase becomes a span from its
 * pre-delay to its contact, converted through AttackTickTiming. When paired visuals are on and the
 * clip has no left phase, right-hand spans are also copied to Tool_L. Spans are then sorted by
 * joint and start, and overlapping or touching spans of the same joint are merged into one.
 */
package com.bk.arts.art;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Builds client trail spans per joint, merging only overlapping spans of the same joint. */
public final class RosterTrailWindows {
    public record Span(double start, double end, String joint, String hand) {}
    private RosterTrailWindows() {}
    public static List<Span> spans(List<RosterTimeline.Phase> phases, boolean pairedVisuals) {
        List<Span> ordered = new ArrayList<>(); boolean hasLeftPhase = phases.stream().anyMatch(p -> "Tool_L".equals(p.joint()));
        for (RosterTimeline.Phase phase : phases) {
            if (!"Tool_R".equals(phase.joint()) && !"Tool_L".equals(phase.joint())) continue;
            double start = AttackTickTiming.open(phase.preDelay()), end = AttackTickTiming.close(phase.contact());
            // Drops phases whose converted span is empty or reversed.
            if (end <= start) continue;
            ordered.add(new Span(start, end, phase.joint(), "Tool_L".equals(phase.joint()) ? "OFF_HAND" : "MAIN_HAND"));
            // Paired visuals mirror right-hand spans onto the left when the clip has no left-hand phases.
            if (pairedVisuals && !hasLeftPhase && "Tool_R".equals(phase.joint())) ordered.add(new Span(start, end, "Tool_L", "OFF_HAND"));
        }
        // Sorting by joint first places each joint's spans next to each other, so the merge needs
        // to compare only with the last kept span.
        ordered.sort(Comparator.comparing(Span::joint).thenComparingDouble(Span::start));
        List<Span> merged = new ArrayList<>();
        for (Span next : ordered) {
            if (!merged.isEmpty()) {
                Span previous = merged.get(merged.size() - 1);
                // Spans within 1e-6 of touching are merged: Tool_R 0.2–0.4 and 0.4–0.5 become
                // 0.2–0.5, while a Tool_L span at the same time stays separate.
                if (previous.joint().equals(next.joint()) && next.start() <= previous.end() + 1e-6) {
                    merged.set(merged.size() - 1, new Span(previous.start(), Math.max(previous.end(), next.end()),
                            previous.joint(), previous.hand()));
                    continue;
                }
            }
            merged.add(next);
        }
        return List.copyOf(merged);
    }
}
