/*
 * Reads the bundled effect-binding JSON once, during class initialization, and maps each clip name
 * to keys for bindings that contain at least one trail or weapon_trail effect. Lookups afterwards
 * only read this fixed map.
 */
package com.bk.arts.vfx.effect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Weapon-trail effect keys per animation clip, read from the bundled effect bindings. */
public final class WeaponTrailSelections {
    /**
     * A missing resource or malformed JSON throws here, so the class fails to initialize.
     */
    private static final Map<String, List<EffectStageConfig.Key>> KEYS = load();

    /**
     * A clip with no trail binding yields an empty immutable list, not null.
     */
    public static List<EffectStageConfig.Key> keys(String clip) {
        return KEYS.getOrDefault(clip, List.of());
    }

    /**
     * Each qualifying binding adds one Key of its clip and sourceEvent. Several bindings for one
     * clip append in file order, and several trail effects in one binding still add one key.
     */
    private static Map<String, List<EffectStageConfig.Key>> load() {
        try (InputStream source = RosterEffectBindings.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_effect_bindings.json")) {
            Map<String, List<EffectStageConfig.Key>> result = new HashMap<>();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(source), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement row : root.getAsJsonArray("bindings")) {
                JsonObject binding = row.getAsJsonObject();
                boolean weaponTrail = false;
                for (JsonElement raw : binding.getAsJsonArray("effects")) {
                    String type = raw.getAsJsonObject().get("type").getAsString();
                    weaponTrail |= type.equals("trail") || type.equals("weapon_trail");
                }
                if (weaponTrail) {
                    String clip = binding.get("clip").getAsString();
                    result.computeIfAbsent(clip, ignored -> new ArrayList<>())
                        .add(new EffectStageConfig.Key(clip, binding.get("sourceEvent").getAsInt()));
                }
            }
            return Map.copyOf(result);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read weapon-trail selections", exception);
        }
    }
}
