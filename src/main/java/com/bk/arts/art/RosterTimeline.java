/*
 * Parses a schema-2 JSON roster into clips and arts and throws IllegalArgumentException on the
 * first rule a value breaks. Clips are read and validated first, because each art's stages and
 * connections look clips up by id. The stageByClip map spans all arts and must end up holding
 * every clip exactly once. Lookups such as stage(art, stage) go from art to stage to clip and
 * return null at any missing link. Connection.available and Connection.expired judge a time step
 * against a connection's windows or its source clip's end.
 */
package com.bk.arts.art;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable roster model of clips, stages and connections, read and validated from JSON.
 */
public final class RosterTimeline {
    /**
     * A window is tested against the step from previous to current time: it overlaps when the step
     * reaches start while previous is still below end. For window 0.4–0.6, the step 0.3→0.45
     * overlaps, 0.6→0.7 does not because previous is not below end, and 0.2→0.35 does not because
     * it never reaches start. Non-finite or backward steps never overlap.
     */
    public record Window(double start, double end) {
        public boolean overlaps(double previous, double current) {
            return Double.isFinite(previous) && Double.isFinite(current)
                    && previous <= current && current >= start && previous < end;
        }
    }
    /**
     * Hit open and close times must equal the pre-delay and contact of the clip's Tool_R phases,
     * in the same order, or validate rejects the clip.
     */
    public record Hit(double open, double close) {}
    /**
     * validate requires start ≤ antic ≤ preDelay < contact ≤ recovery ≤ end, with end no later
     * than the clip's scene duration.
     */
    public record Phase(double start, double antic, double preDelay, double contact,
            double recovery, double end, String joint, int sourceEvent) {}
    /**
     * An effect dispatches only when its start lies in [0, scheduleEnd), so effects that start
     * before zero never dispatch.
     */
    public record Effect(int sourceEvent, String kind, double start, double end) {
        public boolean dispatchable(double scheduleEnd) { return start >= 0 && start < scheduleEnd; }
    }
    public record Clip(String id, String skill, String stage, String path, double duration,
            double sceneDuration, double recovery, double chain, double transition,
            List<Hit> weaponHits, List<Phase> phases, List<Window> turnLocks,
            List<Window> chainWindows, List<Window> dodgeWindows, List<Effect> effects,
            List<Effect> auxiliaryContacts, List<Effect> incomingTransitions) {}
    public record Stage(String clip, String role) {}
    /**
     * Within one art, each (from, branch) pair names at most one connection, which read enforces.
     */
    public record Connection(String from, String to, String branch, String trigger,
            List<Window> windows) {
        /**
         * The guard rejects non-finite or backward steps. A clip_end connection opens once current
         * reaches the source clip's end; any other trigger opens when the step overlaps any of its
         * windows.
         */
        public boolean available(double previous, double current, double sourceEnd) {
            if (!Double.isFinite(previous) || !Double.isFinite(current) || previous > current) {
                return false;
            }
            return "clip_end".equals(trigger) ? current >= sourceEnd
                    : windows.stream().anyMatch(w -> w.overlaps(previous, current));
        }
        /**
         * Only source_combo_window connections can expire, once current has reached the end of
         * every window. For windows ending at 0.5 and 0.9, a connection is still live at 0.8 and
         * expired at 0.9. clip_end connections never expire.
         */
        public boolean expired(double current, double sourceEnd) {
            return "source_combo_window".equals(trigger) && windows.stream().noneMatch(w -> current < w.end());
        }
    }
    public record Art(String id, String entry, Map<String, Stage> stages,
            List<Connection> connections, List<String> existingRuntimeEntrypoints) {
        /**
         * Returns the first connection from the source stage on that branch, or null if none. read
         * allows at most one match.
         */
        public Connection connection(String source, String branch) {
            return connections.stream().filter(c -> c.from().equals(source)
                            && c.branch().equals(branch)).findFirst().orElse(null);
        }
    }
    private final Map<String, Clip> clips;
    private final Map<String, Art> arts;
    private final Map<String, String> stageByClip;
    /**
     * The maps are wrapped, not copied; read hands over fresh maps it no longer uses.
     */
    private RosterTimeline(Map<String, Clip> clips, Map<String, Art> arts,
            Map<String, String> stageByClip) { this.clips = Collections.unmodifiableMap(clips); this.arts = Collections.unmodifiableMap(arts); this.stageByClip = Collections.unmodifiableMap(stageByClip); }
    public Map<String, Clip> clips() { return clips; }
    public Map<String, Art> arts() { return arts; }
    public Clip clip(String id) { return clips.get(id); }
    public Art art(String id) { return arts.get(id); }
    /**
     * Returns the stage key that owns the clip, not the art id.
     */
    public String stageOf(String clip) { return stageByClip.get(clip); }
    public Clip stage(String art, String stage) {
        Art resolvedArt = art(art); Stage resolvedStage = resolvedArt == null ? null : resolvedArt.stages().get(stage);
        return resolvedStage == null ? null : clip(resolvedStage.clip());
    }

    public static RosterTimeline read(Reader source) {
        JsonObject root = JsonParser.parseReader(source).getAsJsonObject();
        require(root.get("schema").getAsInt() == 2, "Unsupported roster schema");
        Map<String, Clip> clips = new LinkedHashMap<>();
        for (JsonElement value : root.getAsJsonArray("clips")) {
            JsonObject item = value.getAsJsonObject();
            List<Hit> hits = new ArrayList<>(); for (JsonElement raw : item.getAsJsonArray("weapon_hits")) { JsonArray p = raw.getAsJsonArray(); hits.add(new Hit(p.get(0).getAsDouble(), p.get(1).getAsDouble())); }
            List<Phase> phases = new ArrayList<>(); for (JsonElement raw : item.getAsJsonArray("phases")) { JsonObject p = raw.getAsJsonObject(); phases.add(new Phase(number(p,"start"), number(p,"antic"), number(p,"pre_delay"), number(p,"contact"), number(p,"recovery"), number(p,"end"), string(p,"joint"), p.get("source_event").getAsInt())); }
            Clip clip = new Clip(string(item, "id"), string(item, "skill"), string(item, "stage"), string(item, "animation_path"), number(item, "duration"), number(item, "scene_duration"), number(item, "recovery"), number(item, "chain"), number(item, "transition"), List.copyOf(hits), List.copyOf(phases), windows(item, "turn_lock_windows"), windows(item, "source_chain_windows"), windows(item, "source_dodge_windows"), effects(item, "effect_events"), effects(item, "auxiliary_contact_events"), effects(item, "incoming_transition_events"));
            // The assembled flag, set when either native hash key is present, relaxes several
            // checks in validate.
            validate(clip, item.has("approved_native_sha256") || item.has("assembled_native_sha256"));
            // putIfAbsent returns the earlier clip on a repeated id, so a duplicate fails here
            // instead of overwriting.
            require(clips.putIfAbsent(clip.id(), clip) == null, "Duplicate clip: " + clip.id());
        }
        Map<String, Art> arts = new LinkedHashMap<>(); Map<String, String> byClip = new LinkedHashMap<>();
        for (JsonElement value : root.getAsJsonArray("arts")) {
            JsonObject item = value.getAsJsonObject(); String id = string(item, "id");
            Map<String, Stage> stages = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> raw : item.getAsJsonObject("stages").entrySet()) {
                JsonObject s = raw.getValue().getAsJsonObject(); Stage stage = new Stage(string(s, "clip"), string(s, "role"));
                // The stage's clip must exist and its skill must equal this art's id, so an art
                // cannot borrow another art's clip.
                Clip clip = clips.get(stage.clip()); require(clip != null && clip.skill().equals(id), "Cross-art/missing stage: " + id);
                // byClip is shared across all arts, so a clip used by two stages fails even when
                // the stages belong to different arts.
                require(byClip.putIfAbsent(stage.clip(), raw.getKey()) == null, "Clip belongs to multiple stages: " + stage.clip());
                stages.put(raw.getKey(), stage);
            }
            String entry = string(item, "entry"); require(stages.containsKey(entry), "Missing entry stage: " + id);
            List<Connection> connections = new ArrayList<>(); Set<String> keys = new HashSet<>();
            for (JsonElement raw : item.getAsJsonArray("connections")) {
                JsonObject edge = raw.getAsJsonObject(); Connection connection = new Connection(string(edge,"from"), string(edge,"to"), string(edge,"branch"), string(edge,"trigger"), windows(edge,"windows"));
                // Both ends must be stage keys of this art, and a stage may not connect to itself.
                require(stages.containsKey(connection.from()) && stages.containsKey(connection.to()) && !connection.from().equals(connection.to()), "Invalid stage connection: " + id);
                // Keeping (from, branch) unique lets Art.connection return a single edge.
                require(keys.add(connection.from() + ":" + connection.branch()), "Ambiguous stage connection: " + id);
                Clip sourceClip = clips.get(stages.get(connection.from()).clip());
                if ("source_combo_window".equals(connection.trigger())) {
                    // A combo-window connection must carry exactly the source clip's chain
                    // windows, in the same order, and must carry at least one.
                    require(!connection.windows().isEmpty() && connection.windows().equals(sourceClip.chainWindows()), "Connection must retain all source combo windows: " + id);
                } else {
                    // clip_end is the only other trigger accepted, and it must have no windows.
                    require("clip_end".equals(connection.trigger()) && connection.windows().isEmpty(), "Unknown connection trigger: " + id);
                    // A clip_end route must lead to a stage whose role is "end".
                    require("end".equals(stages.get(connection.to()).role()), "End route targets non-end stage");
                }
                connections.add(connection);
            }
            List<String> legacy = new ArrayList<>(); for (JsonElement raw : item.getAsJsonArray("existing_runtime_entrypoints")) legacy.add(raw.getAsString());
            // The file is rejected when replacement_enabled is true.
            require(!item.get("replacement_enabled").getAsBoolean(), "Unreviewed production replacement cannot be enabled by a roster file: " + id);
            Art art = new Art(id, entry, Collections.unmodifiableMap(stages), List.copyOf(connections), List.copyOf(legacy)); require(arts.putIfAbsent(id, art) == null, "Duplicate art: " + id);
        }
        // Every byClip key is a clip id that exists and is unique, so equal sizes mean every clip
        // belongs to exactly one stage.
        require(byClip.size() == clips.size(), "Every roster clip must belong to exactly one stage");
        return new RosterTimeline(clips, arts, byClip);
    }
    /**
     * Each entry is a two-element [start, end] array. This method does not check the windows;
     * validate and the combo-window rule in read do.
     */
    private static List<Window> windows(JsonObject item, String key) { List<Window> out = new ArrayList<>(); for (JsonElement raw : item.getAsJsonArray(key)) { JsonArray p = raw.getAsJsonArray(); out.add(new Window(p.get(0).getAsDouble(), p.get(1).getAsDouble())); } return List.copyOf(out); }
    /**
     * Each effect needs finite start < end, and its source_event must be unique within this list;
     * the same event number may appear in another list.
     */
    private static List<Effect> effects(JsonObject item, String key) { List<Effect> out = new ArrayList<>(); Set<Integer> seen = new HashSet<>(); for (JsonElement raw : item.getAsJsonArray(key)) { JsonObject e = raw.getAsJsonObject(); Effect effect = new Effect(e.get("source_event").getAsInt(), string(e, "kind"), number(e, "start"), number(e, "end")); require(Double.isFinite(effect.start()) && Double.isFinite(effect.end()) && effect.start() < effect.end() && seen.add(effect.sourceEvent()), "Invalid or duplicate source event: " + key); out.add(effect); } return List.copyOf(out); }
    /**
     * Checks one clip's clocks and timings. An assembled clip may keep recovery up to its full
     * duration instead of duration minus 0.1, need not have ordered hits, and may use the Tool_L
     * joint. For duration 1.0 unassembled, recovery may be at most 0.9, plus a 1e-7 tolerance.
     */
    private static void validate(Clip clip, boolean assembled) {
        require(Double.isFinite(clip.duration()) && clip.duration()>0 && Double.isFinite(clip.sceneDuration()) && clip.sceneDuration()>0
                && clip.recovery()>=0 && clip.recovery()<=clip.duration()-(assembled ? 0 : 0.1)+1e-07
                && clip.chain()>=0 && clip.chain()<=clip.duration()
                && Double.isFinite(clip.transition()) && clip.transition()>=0, "Invalid clock: " + clip.id());
        // Each hit must close after it opens and no later than recovery. Unassembled hits must
        // also not open before the previous hit closed.
        double previous=0.0; for(Hit hit:clip.weaponHits()) { require((assembled || hit.open()>=previous) && hit.close()>hit.open() && hit.close()<=clip.recovery(), "Invalid weapon phase: " + clip.id()); previous=hit.close(); }
        for(Phase phase:clip.phases()) require(0<=phase.start()&&phase.start()<=phase.antic()&&phase.antic()<=phase.preDelay()&&phase.preDelay()<phase.contact()&&phase.contact()<=phase.recovery()&&phase.recovery()<=phase.end()&&phase.end()<=clip.sceneDuration()+1e-07&&("Tool_R".equals(phase.joint())||"Root".equals(phase.joint())||(assembled&&"Tool_L".equals(phase.joint()))), "Invalid source phase: " + clip.id());
        // Turn-lock, chain and dodge windows must be non-empty and fit within the longer of
        // duration and scene duration.
        for(List<Window> list:List.of(clip.turnLocks(),clip.chainWindows(),clip.dodgeWindows())) for(Window window:list) require(window.start()>=0&&window.end()>window.start()&&window.end()<=Math.max(clip.duration(),clip.sceneDuration())+1e-07, "Invalid source window: " + clip.id());
        // Rebuilds the expected hits from the Tool_R phases, so every weapon hit must match one
        // right-hand phase in order and no Tool_R phase may lack a hit.
        List<Hit> rightPhases=clip.phases().stream().filter(p -> "Tool_R".equals(p.joint())).map(p -> new Hit(p.preDelay(), p.contact())).toList();
        require(clip.weaponHits().equals(rightPhases), "Weapon phases differ from source contact: " + clip.id());
    }
    private static String string(JsonObject o, String key) { return o.get(key).getAsString(); }
    private static double number(JsonObject o, String key) { return o.get(key).getAsDouble(); }
    private static void require(boolean condition, String message) { if(!condition) throw new IllegalArgumentException(message); }
}
