/*
 * Loads a bundled JSON resource once, when the class initializes, into immutable per-clip
 * particle-school profiles and an alias map from clip names to profile keys. Queries then answer
 * which school, wake name or strength applies to a clip at a given time and hand. Every lookup
 * goes through the aliases, so a profile key resolves only if some alias points at it. Both
 * strength methods first ask SourceVisualWindows and use the profile windows only when that call
 * returns a negative value.
 */
package com.bk.arts.client;

import com.bk.arts.art.SourceVisualWindows;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ParticleSchoolProfiles {
    /**
     * A time span in seconds within a clip; load guarantees that both ends are finite, that start
     * is at least 0 and that end is greater than start.
     */
    public record Window(double start, double end, String hand, EffectStageConfig.SchoolChoice school) {}
    public record Profile(EffectStageConfig.SchoolChoice school, boolean weaponVariant,
                          List<Window> windows, Map<String, EffectStageConfig.SchoolChoice> handSchools) {
        /**
         * A hand without its own entry in handSchools falls back to the profile-wide school.
         */
        public EffectStageConfig.SchoolChoice forHand(String hand) {
            return handSchools.getOrDefault(hand, school);
        }
    }

    private record Data(Map<String, Profile> profiles, Map<String, String> aliases) {}
    /**
     * Any failure in load is thrown during class initialization, so a bad or missing resource
     * leaves the whole class unusable rather than only one lookup.
     */
    private static final Data DATA = load();

    private ParticleSchoolProfiles() {}

    /**
     * Matching ignores case because the text is upper-cased with the ROOT locale; an unknown name
     * makes valueOf throw IllegalArgumentException and aborts loading.
     */
    private static EffectStageConfig.SchoolChoice school(String value) {
        return EffectStageConfig.SchoolChoice.valueOf(value.toUpperCase(Locale.ROOT));
    }

    private static Data load() {
        try (InputStream stream = ParticleSchoolProfiles.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_particle_schools.json")) {
            if (stream == null) throw new IllegalStateException("Missing weapon-art particle schools");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) throw new IllegalStateException("Unknown particle-school schema");
            Map<String, Profile> profiles = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("profiles").entrySet()) {
                JsonObject row = entry.getValue().getAsJsonObject();
                List<Window> windows = new ArrayList<>();
                for (JsonElement element : row.getAsJsonArray("windows")) {
                    JsonObject w = element.getAsJsonObject();
                    double start = w.get("start").getAsDouble(), end = w.get("end").getAsDouble();
                    // A window of zero length is rejected, so start 0.4 with end 0.4 fails, while
                    // 0.4 to 0.41 is accepted.
                    if (!Double.isFinite(start) || !Double.isFinite(end) || start < 0 || end <= start)
                        throw new IllegalStateException("Invalid particle contact: " + entry.getKey());
                    windows.add(new Window(start, end, w.get("hand").getAsString(),
                            school(w.get("school").getAsString())));
                }
                Map<String, EffectStageConfig.SchoolChoice> hands = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> hand : row.getAsJsonObject("handSchools").entrySet())
                    hands.put(hand.getKey(), school(hand.getValue().getAsString()));
                profiles.put(entry.getKey(), new Profile(school(row.get("school").getAsString()),
                        row.get("weaponVariant").getAsBoolean(), List.copyOf(windows), Map.copyOf(hands)));
            }
            Map<String, String> aliases = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("aliases").entrySet()) {
                String key = entry.getValue().getAsString();
                // An alias must target an existing profile key, so every alias resolves to a
                // profile when profile or wake looks it up later.
                if (!profiles.containsKey(key)) throw new IllegalStateException("Unknown particle clip: " + key);
                aliases.put(entry.getKey(), key);
            }
            return new Data(Map.copyOf(profiles), Map.copyOf(aliases));
        } catch (IOException invalid) {
            throw new IllegalStateException("Cannot read weapon-art particle schools", invalid);
        }
    }

    /**
     * Returns the profile key that the clip is an alias for, or null when the clip is not an
     * alias.
     */
    public static String canonicalClip(String clip) { return DATA.aliases().get(clip); }
    public static Profile profile(String clip) {
        if (clip == null) return null;
        String key = DATA.aliases().get(clip);
        return key == null ? null : DATA.profiles().get(key);
    }
    /**
     * NONE has no wake and returns null; any constant not listed here falls back to its
     * lower-cased enum name.
     */
    public static String wake(EffectStageConfig.SchoolChoice school) {
        return switch (school) {
            case NONE -> null;
            case GLINTSTONE -> "glintstone";
            case LIGHTNING -> "storm";
            case FIRE -> "fiery";
            case FROST -> "frosty";
            case BLOOD -> "bloody";
            case GRAVITY -> "magic";
            case DEATH -> "destined_death";
            case POISON -> "poisonous";
            default -> school.name().toLowerCase(Locale.ROOT);
        };
    }
    public static String wake(String clip, String hand) {
        Profile p = profile(clip);
        return p == null ? null : wake(p.forHand(hand));
    }
    /**
     * The hand is ignored here. For example, with a window from 0.5 to 0.8, seconds of 0.8000005
     * still returns 1 because of the 1e-6 tolerance at both ends, while 0.81 returns 0. A clip
     * with no profile, or one whose school is NONE, returns full strength.
     */
    public static float strength(String clip, double seconds) {
        float authored = SourceVisualWindows.strength(clip, seconds, null);
        if (authored >= 0F) return authored;
        Profile p = profile(clip);
        if (p == null || p.school() == EffectStageConfig.SchoolChoice.NONE) return 1F;
        for (Window w : p.windows()) if (seconds >= w.start() - 1.0e-6D && seconds <= w.end() + 1.0e-6D) return 1F;
        return 0F;
    }
    public static float strength(String clip, double seconds, String hand) {
        float authored = SourceVisualWindows.strength(clip, seconds, hand);
        if (authored >= 0F) return authored;
        Profile p = profile(clip);
        if (p == null || p.school() == EffectStageConfig.SchoolChoice.NONE) return 1F;
        // Any other hand value, including null, gets no strength once a profile with a real school
        // exists.
        if (!"MAIN_HAND".equals(hand) && !"OFF_HAND".equals(hand)) return 0F;
        boolean authoredHand = p.windows().stream().anyMatch(window -> hand.equals(window.hand()));
        // An off hand with no windows of its own borrows the main-hand windows, but only when
        // handSchools names both hands. For example, if the windows are all MAIN_HAND and both
        // hands have schools, OFF_HAND lights up inside those windows; if only MAIN_HAND has a
        // school, OFF_HAND stays at 0.
        boolean pairedFallback = !authoredHand && "OFF_HAND".equals(hand)
                && p.handSchools().containsKey("MAIN_HAND") && p.handSchools().containsKey("OFF_HAND");
        String sourceHand = pairedFallback ? "MAIN_HAND" : hand;
        for (Window w : p.windows()) if (sourceHand.equals(w.hand())
                && seconds >= w.start() - 1.0E-6D && seconds <= w.end() + 1.0E-6D) return 1F;
        return 0F;
    }
}
