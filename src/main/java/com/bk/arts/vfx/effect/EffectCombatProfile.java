/*
 * Holds validated stagger profiles loaded once from a bundled JSON table, and tracks which profile
 * is active on the current thread. A cast wraps its hurt calls in run(), which pushes the profile
 * on a per-thread stack. Code reached from inside, such as hurt handlers, reads it back with
 * current(). hit() then applies the profile's poise, stance and reaction to each target that was
 * actually hurt.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxPoise;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * How an effect's hits stagger: the source attack it stands for, its stance damage, the poise
 * damage as a multiple of the stance, and the stagger reaction. Named profiles come from the
 * bundled {@code weapon_art_combat_profiles.json}; {@link ExpandedEffectTargets#capture} derives
 * caster-specific copies.
 */
public record EffectCombatProfile(String id, int sourceAttackId, double stance, double poiseScale, String reaction) {
    private static final String RESOURCE = "/assets/bks_weapon_arts/weapon_art_combat_profiles.json";
    /**
     * The only reaction names the constructor accepts; matching is exact, so case matters.
     */
    private static final Set<String> REACTIONS = Set.of("none", "minimum", "short", "medium", "long", "push",
            "weakpoint", "knockdown", "blowaway", "launch", "slam", "breath");
    /** Read on first use; a missing or malformed file fails the class, like the other bundled tables. */
    private static final Map<String, EffectCombatProfile> NAMED = read();
    /** The profiles whose {@link #run} is on this thread's stack, innermost first. */
    private static final ThreadLocal<Deque<EffectCombatProfile>> SCOPE = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Rejects a NaN or infinite stance or poise scale, any negative one, and a reaction outside
     * REACTIONS, so a bad row in the table fails the load.
     */
    public EffectCombatProfile {
        Objects.requireNonNull(id, "id");
        if (!Double.isFinite(stance) || stance < 0.0 || !Double.isFinite(poiseScale) || poiseScale < 0.0
                || reaction == null || !REACTIONS.contains(reaction)) {
            throw new IllegalArgumentException("Invalid effect combat profile: " + id);
        }
    }

    /** The bundled profile of that name; an unknown name throws, which reload uses as validation. */
    public static EffectCombatProfile named(String name) {
        // A null name is treated like an unknown one and throws instead of reaching the map.
        EffectCombatProfile profile = name == null ? null : NAMED.get(name);
        if (profile == null) throw new IllegalArgumentException("Unknown effect combat profile: " + name);
        return profile;
    }

    /**
     * The profile whose {@link #run} encloses the current call, or null. Hurt handlers and effects
     * built inside a run (for instance a wave that captures its reaction) read it here.
     */
    public static EffectCombatProfile current() {
        // peek on an empty deque gives null, which is how callers outside any run see no profile.
        return SCOPE.get().peek();
    }

    /** Poise damage dealt with each hit: the stance damage times the poise scale. */
    public double poise() {
        // For example, stance 4 with poise scale 1.5 gives 6.
        return stance * poiseScale;
    }

    /** Runs the hurt calls of a cast inside this profile's scope; scopes nest and always unwind. */
    public void run(Runnable action) {
        Deque<EffectCombatProfile> scope = SCOPE.get();
        // With one run nested inside another, current() returns the inner profile until the inner
        // action returns, then the outer one again.
        scope.push(this);
        try {
            action.run();
        } finally {
            // Popping in finally keeps the stack balanced when the action throws.
            scope.pop();
        }
    }

    /** Applies this profile's poise, stance and reaction to a target that was just hurt. */
    public void hit(LivingEntity target, LivingEntity attacker, Vec3 point) {
        VfxPoise.fixedHit(target, attacker, poise(), stance, reaction, point);
    }

    private static Map<String, EffectCombatProfile> read() {
        try (InputStream in = EffectCombatProfile.class.getResourceAsStream(RESOURCE)) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, RESOURCE),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, EffectCombatProfile> out = new HashMap<>();
            // Each entry under "profiles" becomes a profile whose id is its key; a missing field
            // makes the read fail.
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("profiles").entrySet()) {
                JsonObject p = entry.getValue().getAsJsonObject();
                out.put(entry.getKey(), new EffectCombatProfile(entry.getKey(), p.get("sourceAttackId").getAsInt(),
                        p.get("stance").getAsDouble(), p.get("poiseScale").getAsDouble(),
                        p.get("reaction").getAsString()));
            }
            // The returned map cannot be changed, so named() always sees the table as loaded.
            return Map.copyOf(out);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read " + RESOURCE, exception);
        }
    }
}
