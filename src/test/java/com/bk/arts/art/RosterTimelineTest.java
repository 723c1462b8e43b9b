/*
 * Exercises RosterTimeline's JSON reader and its Window and Connection records. Each rejection
 * case parses the VALID roster into a Gson tree, applies one edit, serialises it and expects an
 * IllegalArgumentException whose message starts with a fixed prefix. Every bad case therefore
 * differs from a known-good document by exactly one field. The other tests check lookups on the
 * unedited roster and the time arithmetic of windows and connections directly.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.StringReader;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class RosterTimelineTest {
    /**
     * One art with two clips. Stage s1 (clip a1) is the start and s2 (clip a2) is the end. s1
     * reaches s2 either through the [0.5, 0.8] combo window, which equals a1's
     * source_chain_windows entry, or on clip_end. a1's recovery of 1.0 stays under the 1.1 limit,
     * and its weapon hit [0.3, 0.4] is one the weapon-phase check accepts.
     */
    private static final String VALID = """
        {"schema": 2, "clips": [
          {"id": "a1", "skill": "art", "stage": "s1", "animation_path": "p", "duration": 1.2, "scene_duration": 1.2,
           "recovery": 1.0, "chain": 0.8, "transition": 0.1, "weapon_hits": [[0.3, 0.4]],
           "phases": [{"start": 0.1, "antic": 0.2, "pre_delay": 0.3, "contact": 0.4, "recovery": 0.8, "end": 1.0,
                       "joint": "Tool_R", "source_event": 1}],
           "turn_lock_windows": [], "source_chain_windows": [[0.5, 0.8]], "source_dodge_windows": [],
           "effect_events": [], "auxiliary_contact_events": [], "incoming_transition_events": []},
          {"id": "a2", "skill": "art", "stage": "s2", "animation_path": "p", "duration": 1.0, "scene_duration": 1.0,
           "recovery": 0.8, "chain": 0, "transition": 0, "weapon_hits": [], "phases": [], "turn_lock_windows": [],
           "source_chain_windows": [], "source_dodge_windows": [], "effect_events": [],
           "auxiliary_contact_events": [], "incoming_transition_events": []}],
         "arts": [{"id": "art", "entry": "s1", "existing_runtime_entrypoints": [], "replacement_enabled": false,
           "stages": {"s1": {"clip": "a1", "role": "start"}, "s2": {"clip": "a2", "role": "end"}},
           "connections": [
             {"from": "s1", "to": "s2", "branch": "followup", "trigger": "source_combo_window", "windows": [[0.5, 0.8]]},
             {"from": "s1", "to": "s2", "branch": "finish", "trigger": "clip_end", "windows": []}]}]}
        """;

    /**
     * The edited tree is turned back into text so the reader parses a string exactly as it would a
     * file, and each call starts from a fresh copy of VALID.
     */
    private static RosterTimeline read(Consumer<JsonObject> change) {
        JsonObject root = JsonParser.parseString(VALID).getAsJsonObject();
        change.accept(root);
        return RosterTimeline.read(new StringReader(root.toString()));
    }

    private static JsonObject clip(JsonObject r, int i) { return r.getAsJsonArray("clips").get(i).getAsJsonObject(); }
    private static JsonObject art(JsonObject r) { return r.getAsJsonArray("arts").get(0).getAsJsonObject(); }
    private static JsonObject stage(JsonObject r, String s) { return art(r).getAsJsonObject("stages").getAsJsonObject(s); }
    private static JsonObject edge(JsonObject r, int i) { return art(r).getAsJsonArray("connections").get(i).getAsJsonObject(); }
    private static JsonArray pair(double a, double b) { JsonArray p = new JsonArray(); p.add(a); p.add(b); return p; }

    /** The change must fail with a message starting with the given text. */
    private static void rejects(String message, Consumer<JsonObject> change) {
        var e = assertThrows(IllegalArgumentException.class, () -> read(change), message);
        // Only the prefix is compared, so any wording after it may change without breaking these
        // cases.
        assertTrue(e.getMessage().startsWith(message), () -> message + " <> " + e.getMessage());
    }

    @Test
    void rejectsEachKindOfBadRoster() {
        rejects("Unsupported", r -> r.addProperty("schema", 3));
        // Non-assembled clips must recover 0.1 before their end (1.2 - 0.1 = 1.1).
        rejects("Invalid clock", r -> clip(r, 0).addProperty("recovery", 1.15));
        rejects("Weapon phases", r -> clip(r, 0).getAsJsonArray("weapon_hits").set(0, pair(0.3, 0.45)));
        // Both a clip moved to another skill and a stage pointing at a nonexistent clip count as
        // cross-art references.
        rejects("Cross-art", r -> clip(r, 1).addProperty("skill", "other_art"));
        rejects("Cross-art", r -> stage(r, "s2").addProperty("clip", "nope"));
        // a1 already serves s1, so giving it to s2 as well is rejected; the roster maps each clip
        // to one stage, as stageOf relies on.
        rejects("Clip belongs", r -> stage(r, "s2").addProperty("clip", "a1"));
        rejects("Missing entry", r -> art(r).addProperty("entry", "s9"));
        // An edge back to its own source stage and an edge to an unknown stage fail with the same
        // error.
        rejects("Invalid stage", r -> edge(r, 1).addProperty("to", "s1"));
        rejects("Invalid stage", r -> edge(r, 1).addProperty("to", "s9"));
        // Two edges from s1 with one branch name would make connection("s1", "followup")
        // ambiguous.
        rejects("Ambiguous", r -> edge(r, 1).addProperty("branch", "followup"));
        // A combo window must equal the source clip's chain window, and [0.5, 0.7] does not match
        // [0.5, 0.8].
        rejects("Connection must", r -> edge(r, 0).getAsJsonArray("windows").set(0, pair(0.5, 0.7)));
        // A clip_end edge must carry no windows, so adding one is rejected.
        rejects("Unknown connection", r -> edge(r, 1).getAsJsonArray("windows").add(pair(0.5, 0.8)));
        rejects("End route", r -> stage(r, "s2").addProperty("role", "middle"));
        rejects("Unreviewed", r -> art(r).addProperty("replacement_enabled", true));
        // a3 is listed among the clips but no stage uses it.
        rejects("Every roster clip", r -> {
            JsonObject extra = clip(r, 1).deepCopy();
            extra.addProperty("id", "a3");
            r.getAsJsonArray("clips").add(extra);
        });
    }

    @Test
    void acceptsValidRosterAndAssembledClips() {
        RosterTimeline roster = read(r -> {});
        assertEquals("s1", roster.stageOf("a1"));
        assertEquals("a2", roster.stage("art", "s2").id());
        assertEquals("s2", roster.art("art").connection("s1", "followup").to());
        // s2 has no outgoing edges, so the lookup returns null instead of throwing.
        assertNull(roster.art("art").connection("s2", "followup"));
        // Assembled clips may recover up to the full duration and use Tool_L phases, which need no hit.
        assertDoesNotThrow(() -> read(r -> {
            JsonObject c = clip(r, 0);
            // The presence of this key marks the clip as assembled. That lifts the recovery cap
            // from 1.1 to the full 1.2 and lets a Tool_L phase stand without any weapon hit.
            c.addProperty("assembled_native_sha256", "x");
            c.addProperty("recovery", 1.2);
            c.getAsJsonArray("phases").get(0).getAsJsonObject().addProperty("joint", "Tool_L");
            c.add("weapon_hits", new JsonArray());
        }));
    }

    @Test
    void windowOverlapsStepMeetingHalfOpenWindow() {
        var w = new RosterTimeline.Window(0.5, 0.8);
        // A step ending exactly at 0.5 counts and one starting at 0.8 does not, so the window
        // includes its start but not its end. A step covering the whole window also counts.
        assertTrue(w.overlaps(0.4, 0.5));
        assertFalse(w.overlaps(0.8, 0.9));
        assertTrue(w.overlaps(0.4, 0.9));
        assertFalse(w.overlaps(0.3, 0.4));
        // A backwards step (0.6 to 0.55) and a NaN bound never overlap.
        assertFalse(w.overlaps(0.6, 0.55));
        assertFalse(w.overlaps(Double.NaN, 0.6));
    }

    @Test
    void connectionAvailabilityAndExpiry() {
        var combo = new RosterTimeline.Connection("s1", "s2", "b", "source_combo_window",
                List.of(new RosterTimeline.Window(0.2, 0.3), new RosterTimeline.Window(0.5, 0.8)));
        var end = new RosterTimeline.Connection("s1", "s2", "f", "clip_end", List.of());
        // 0.55 to 0.6 falls in the second window, while 0.35 to 0.45 lies in the gap between the
        // two windows.
        assertTrue(combo.available(0.55, 0.6, 1.2));
        assertFalse(combo.available(0.35, 0.45, 1.2));
        // clip_end is available only on a step that reaches the 1.2 duration: 1.0 to 1.1 falls
        // short and 1.1 to 1.2 reaches it. Reversed or NaN steps never qualify.
        assertFalse(end.available(1.0, 1.1, 1.2));
        assertTrue(end.available(1.1, 1.2, 1.2));
        assertFalse(end.available(1.3, 1.2, 1.2));
        assertFalse(end.available(Double.NaN, 1.3, 1.2));
        // Expired only once past every window's end; clip_end routes never expire.
        assertFalse(combo.expired(0.79, 1.2));
        // 0.8 is the later window's end, so expiry starts exactly there, while 0.79 is still live.
        assertTrue(combo.expired(0.8, 1.2));
        assertFalse(end.expired(5.0, 1.2));
    }
}
