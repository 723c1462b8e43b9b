/*
 * Derives a clip's swing windows from its Tool_R and Tool_L phases and merges overlapping windows
 * per hand. Only when that yields nothing does it fall back to one short main-hand window at the
 * clip's cast contact. The cast contacts are read once from a bundled JSON resource when the class
 * initializes.
 */
package com.bk.arts.art;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Swing windows from a clip's tool phases, falling back to the cast contacts of the visual trail profiles. */
public final class ArtSwingTimeline {
    /**
     * The contacts load during class initialization, so a missing or malformed resource makes the
     * first use of this class fail.
     */
    private static final Map<String, Double> CAST_CONTACTS = loadContacts();

    private ArtSwingTimeline() {}

    private static Map<String, Double> loadContacts() {
        try (InputStream input = ArtSwingTimeline.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_visual_trails.json")) {
            if (input == null) throw new IllegalStateException("Missing weapon visual contacts");
            JsonObject profiles = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("profiles");
            Map<String, Double> out = new HashMap<>();
            for (var entry : profiles.entrySet()) {
                String id = entry.getKey();
                // Profiles whose id contains "stomp" or "waterfowl" are skipped, so those clips
                // never get a fallback window. Every other profile must carry a numeric "contact".
                if (id.contains("stomp") || id.contains("waterfowl")) continue;
                out.put(id, entry.getValue().getAsJsonObject().get("contact").getAsDouble());
            }
            // The copy is immutable, so the shared static map cannot be changed after loading.
            return Map.copyOf(out);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Explicit tool phases win over the cast contact. A contact at or past the clip's duration
     * gives no window.
     */
    public static List<RosterTrailWindows.Span> forClip(RosterTimeline.Clip clip, boolean explicitFallbackPair) {
        var explicit = contacts(clip.phases(), explicitFallbackPair);
        if (!explicit.isEmpty()) return explicit;
        Double contact = CAST_CONTACTS.get(clip.id());
        if (contact == null || contact >= clip.duration()) return List.of();
        double open = AttackTickTiming.open(contact);
        // The fallback window lasts 0.05 s, clipped to the clip. An opening at 0.98 s in a 1.0 s
        // clip ends at 1.0 s.
        return List.of(new RosterTrailWindows.Span(open, Math.min(clip.duration(), open + 0.05),
                "Tool_R", "MAIN_HAND"));
    }

    public static List<RosterTrailWindows.Span> contacts(List<RosterTimeline.Phase> phases,
                                                         boolean explicitFallbackPair) {
        List<RosterTrailWindows.Span> raw = new ArrayList<>();
        // If any phase already uses Tool_L, the off hand has its own phases and the mirrored pair
        // is not added.
        boolean explicitOff = phases.stream().anyMatch(phase -> "Tool_L".equals(phase.joint()));
        for (RosterTimeline.Phase phase : phases) {
            if (!"Tool_R".equals(phase.joint()) && !"Tool_L".equals(phase.joint())) continue;
            double start = AttackTickTiming.open(phase.preDelay());
            double end = AttackTickTiming.close(phase.contact());
            // A window is dropped when its close time is at or before its open time.
            if (end <= start) continue;
            raw.add(new RosterTrailWindows.Span(start, end, phase.joint(),
                    "Tool_L".equals(phase.joint()) ? "OFF_HAND" : "MAIN_HAND"));
            if (explicitFallbackPair && !explicitOff && "Tool_R".equals(phase.joint())) {
                raw.add(new RosterTrailWindows.Span(start, end, "Tool_L", "OFF_HAND"));
            }
        }
        // Spans are sorted by hand name, then by start, so each hand's spans are adjacent and in
        // order. "MAIN_HAND" sorts before "OFF_HAND".
        raw.sort(Comparator.comparing(RosterTrailWindows.Span::hand)
                .thenComparingDouble(RosterTrailWindows.Span::start));
        List<RosterTrailWindows.Span> out = new ArrayList<>();
        for (RosterTrailWindows.Span next : raw) {
            RosterTrailWindows.Span last = out.isEmpty() ? null : out.get(out.size() - 1);
            // Spans merge only when the next one starts before the last one ends, within 1e-6. For
            // example, [0.2, 0.5] and [0.4, 0.7] become [0.2, 0.7], while [0.2, 0.5] and [0.5,
            // 0.8] stay separate. A merged span keeps the first span's joint.
            if (last != null && last.hand().equals(next.hand())
                    && next.start() < last.end() - 1.0e-6) {
                out.set(out.size() - 1, new RosterTrailWindows.Span(last.start(),
                        Math.max(last.end(), next.end()), last.joint(), last.hand()));
            } else {
                out.add(next);
            }
        }
        return List.copyOf(out);
    }
}
