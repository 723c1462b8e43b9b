/*
 * Turns a JSON effect-stage document into an unmodifiable map from (clip, source event) keys to
 * lists of effect choices. read walks each binding row and asks the roster timeline whether the
 * clip exists and the event is authored inside it. It then builds one Choice per effect entry,
 * filling defaults for absent fields, and runs each through validate and type-specific placement
 * rules. Any failed rule throws IllegalArgumentException, so one bad row rejects the whole
 * document instead of producing a partial map.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.SourceArtTiming;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class EffectStageConfig {
    private EffectStageConfig() {}

    public enum Type { NONE, TRAIL, COATING, ARC, BEAM, EXPLOSION, PATH, BLIZZARD, REDMANES_FLAME, FIRE_FAN, FIRE_AFTERSLASH, DESTINED_DEATH, IGNITION, FROST_CHARGE, WEAPON_TRAIL, PEBBLE, PIERCING_FANG, SOURCE_ART, PROJECTILE, PROTECTION }
    public enum SizeClass { SMALL, MEDIUM, HEAVY }
    public enum ArcSize { SMALL, MEDIUM, LARGE }
    public enum SchoolChoice { NONE, FIRE, FROST, LIGHTNING, HOLY, GLINTSTONE, GRAVITY, DARK, BLOOD, POISON, WIND, DEATH, FRENZY, VELVET, ROT }
    /**
     * Map key for one binding row; record equality makes a clip name plus event number unique, and
     * read rejects a second row with the same pair.
     */
    public record Key(String clip, int sourceEvent) {}

    /**
     * One resolved effect selection with every default already applied; a healthDamageScale above
     * zero marks it damaging, which validate uses to demand a combat profile and to keep trails,
     * coatings and protection from dealing damage.
     */
    public record Choice(String id, Type type, SchoolChoice school, String combatProfile, double healthDamageScale,
                         SizeClass overallClass, SizeClass chargeClass, boolean chargedSingle,
                         int explosionLevel, int durationTicks, int hitEveryTicks, float rollDegrees,
                         float beamWidth, double beamReach, ArcSize arcSize, float arcSpeedBlocksPerTick,
                         double arcReach, float arcAcceleration, int arcAccelerationDelayTicks,
                         int arcLifetimeTicks, float arcMaxSpeed, boolean explicitHeavy,
                         boolean arcPiercesTargets) {
        /**
         * Records are immutable, so this rebuilds the choice with every component unchanged except
         * the school.
         */
        public Choice withSchool(SchoolChoice value) {
            return new Choice(id, type, value, combatProfile, healthDamageScale, overallClass, chargeClass,
                    chargedSingle, explosionLevel, durationTicks, hitEveryTicks, rollDegrees, beamWidth, beamReach,
                    arcSize, arcSpeedBlocksPerTick, arcReach, arcAcceleration, arcAccelerationDelayTicks,
                    arcLifetimeTicks, arcMaxSpeed, explicitHeavy, arcPiercesTargets);
        }
        public boolean damaging() { return healthDamageScale > 0.0; }
    }

    /**
     * The fallback applies only when the key is absent; a key that is present goes through Gson's
     * accessor, and any conversion failure propagates instead of falling back.
     */
    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }
    private static double number(JsonObject o, String key, double fallback) {
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }
    private static int integer(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }
    /**
     * All checks in this class report failure through this one path, and the message is the only
     * diagnostic a bad document gets.
     */
    private static void require(boolean valid, String message) {
        if (!valid) throw new IllegalArgumentException(message);
    }

    /**
     * Precondition: the reader holds a JSON object with a schema field and a bindings array, and
     * the timeline can resolve each clip named in it.
     */
    public static Map<Key, List<Choice>> read(Reader reader, RosterTimeline timeline) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // The schema must be present and equal 1; any other value rejects the document before a
        // single binding is read.
        require(root.has("schema") && root.get("schema").getAsInt() == 1, "Unsupported effect-stage schema");
        Map<Key, List<Choice>> result = new LinkedHashMap<>();
        for (JsonElement entry : root.getAsJsonArray("bindings")) {
            JsonObject row = entry.getAsJsonObject();
            // Missing fields fall back to an empty clip name and event -1, which must still get
            // through the clip lookup and the event checks below.
            Key key = new Key(text(row, "clip", ""), integer(row, "sourceEvent", -1));
            RosterTimeline.Clip clip = timeline.clip(key.clip());
            require(clip != null, "Unknown roster clip: " + key.clip());
            // The event passes if any one of four sources backs it: source-art timing marks it
            // incoming, gold-breaker timing accepts it, a clip effect with that event is
            // dispatchable within the clip duration, or a phase with that event has preDelay in
            // [0, duration); for a 1.2 duration, a preDelay of 1.2 fails and one of 0.0 passes.
            require(SourceArtTiming.incoming(clip, key.sourceEvent())
                    || GoldBreakerTiming.accepts(key.clip(), key.sourceEvent())
                    || clip.effects().stream().anyMatch(e -> e.sourceEvent() == key.sourceEvent() && e.dispatchable(clip.duration()))
                    || clip.phases().stream().anyMatch(p -> p.sourceEvent() == key.sourceEvent()
                    && p.preDelay() >= 0.0 && p.preDelay() < clip.duration()),
                    "No authored in-clip source event: " + key);

            List<Choice> choices = new ArrayList<>();
            // Effect ids only have to be unique within one key, so the set is rebuilt for every
            // row.
            Set<String> ids = new HashSet<>();
            for (JsonElement selected : row.getAsJsonArray("effects")) {
                JsonObject c = selected.getAsJsonObject();
                // Names are uppercased with Locale.ROOT, so "frost_charge" maps to FROST_CHARGE
                // whatever the default locale; an unknown name makes valueOf throw, and a missing
                // type becomes NONE.
                Type type = Type.valueOf(text(c, "type", "none").toUpperCase(Locale.ROOT));
                // Coatings default to 600 ticks and every other type to 30; an explicit coating
                // value of 300 is then raised to 600, so both 300 and 600 pass validate's
                // exact-600 coating rule, while any other coating duration fails it.
                int duration = integer(c, "durationTicks", type == Type.COATING ? 600 : 30);
                if (type == Type.COATING && duration == 300) duration = 600;
                String combatProfile = text(c, "combatProfile", "");
                // For this one clip at event 3, a frost-charge entry naming the beam profile is
                // given the explosion profile before the Choice is built, so validation and later
                // consumers only ever see the explosion profile.
                if (key.clip().equals("biped_weapon_skill_white_light_charge_attack2")
                        && key.sourceEvent() == 3 && type == Type.FROST_CHARGE
                        && combatProfile.equals("white_light_frost_beam")) {
                    combatProfile = "white_light_frost_explosion";
                }
                // Defaults for absent fields: school none, damage scale 0 (visual-only), overall
                // class small, charge class medium, explosion level 1, a hit every 8 ticks, beam
                // 0.4 wide by 36 reach, arc small at 1 block per tick with reach 24 and max speed
                // 16; each boolean is true only when present and true, and the JSON key "arcSpeed"
                // feeds arcSpeedBlocksPerTick.
                Choice choice = new Choice(text(c, "id", ""), type,
                        SchoolChoice.valueOf(text(c, "school", "none").toUpperCase(Locale.ROOT)),
                        combatProfile,
                        number(c, "healthDamageScale", 0.0),
                        SizeClass.valueOf(text(c, "overallClass", "small").toUpperCase(Locale.ROOT)),
                        SizeClass.valueOf(text(c, "chargeClass", "medium").toUpperCase(Locale.ROOT)),
                        c.has("chargedSingle") && c.get("chargedSingle").getAsBoolean(),
                        integer(c, "explosionLevel", 1), duration, integer(c, "hitEveryTicks", 8),
                        (float) number(c, "rollDegrees", 0.0), (float) number(c, "beamWidth", 0.4),
                        number(c, "beamReach", 36.0),
                        ArcSize.valueOf(text(c, "arcSize", "small").toUpperCase(Locale.ROOT)),
                        (float) number(c, "arcSpeed", 1.0), number(c, "arcReach", 24.0),
                        (float) number(c, "arcAcceleration", 0.0),
                        integer(c, "arcAccelerationDelayTicks", 0),
                        integer(c, "arcLifetimeTicks", 0), (float) number(c, "arcMaxSpeed", 16.0),
                        c.has("explicitHeavy") && c.get("explicitHeavy").getAsBoolean(),
                        c.has("arcPiercesTargets") && c.get("arcPiercesTargets").getAsBoolean());
                // Checks on the choice alone run first; the rules after it tie specific types to
                // specific clip/event keys.
                validate(choice);
                // Because && binds tighter than ||, each of these rules reads "not this type, or
                // clip and event both match", so every other type passes them automatically.
                require(choice.type() != Type.SOURCE_ART || SourceArtTiming.accepts(
                        key.clip(), key.sourceEvent()), "Unselected source art event");
                require(choice.type() != Type.DESTINED_DEATH || key.clip().equals(
                        "biped_weapon_skill_destined_death_attack1") && key.sourceEvent() == 40,
                        "Destined Death requires its selected source release event");
                require(choice.type() != Type.PIERCING_FANG || key.clip().equals(
                        "biped_weapon_skill_piercing_fang_attack1") && key.sourceEvent() == PiercingFang.SOURCE_EVENT,
                        "Piercing Fang requires its current thrust contact");
                // A protection effect needs a spec for its clip, must sit on event 2, must last
                // exactly the spec's ticks and must do no damage.
                if (choice.type() == Type.PROTECTION) {
                    ArtProtectionSpec protection = ArtProtectionSpec.forClip(key.clip());
                    require(protection != null && key.sourceEvent() == 2
                            && choice.durationTicks() == protection.ticks() && !choice.damaging(),
                            "Protection must use its selected reached stage and duration");
                }
                // HashSet.add returns false for an id already seen, which rejects a second effect
                // with the same id in this row.
                require(ids.add(choice.id()), "Duplicate effect id in " + key + ": " + choice.id());
                choices.add(choice);
            }
            // A key may hold at most 16 effects; this is checked only after every entry has been
            // built and validated.
            require(choices.size() <= 16, "Too many effects in source event: " + key);
            // putIfAbsent returns the list already stored for a repeated key, so a second row for
            // the same clip/event fails instead of overwriting the first; List.copyOf freezes the
            // row's list.
            require(result.putIfAbsent(key, List.copyOf(choices)) == null, "Duplicate stage/event row: " + key);
        }
        // Map.copyOf gives an unmodifiable map whose iteration order is unspecified, so callers
        // cannot rely on the file's row order.
        return Map.copyOf(result);
    }

    /**
     * Checks one choice with no reference to its key: id, damage range, school pairings, size
     * rules and numeric bounds.
     */
    private static void validate(Choice c) {
        require(!c.id().isBlank(), "Each effect requires an id within its source event");
        // The damage scale must be finite and within [0, 100]; NaN or infinite values fail.
        require(Double.isFinite(c.healthDamageScale()) && c.healthDamageScale() >= 0 &&
                c.healthDamageScale() <= 100, "Invalid explicit health adapter: " + c.id());
        require(!c.damaging() || !c.combatProfile().isBlank(), "Damaging effect needs a resolved source combat profile: " + c.id());
        // NONE, TRAIL and WEAPON_TRAIL must keep a damage scale of zero.
        require((c.type() != Type.NONE && c.type() != Type.TRAIL && c.type() != Type.WEAPON_TRAIL)
                || !c.damaging(), "None/trail must be visual-only");
        // Every type except NONE, WEAPON_TRAIL, PIERCING_FANG, SOURCE_ART and PROTECTION needs a
        // school other than NONE.
        require(c.type() == Type.NONE || c.type() == Type.WEAPON_TRAIL || c.type() == Type.PIERCING_FANG
                || c.type() == Type.SOURCE_ART || c.type() == Type.PROTECTION
                || c.school() != SchoolChoice.NONE,
                "Select an explicit effect school");
        require(c.type() != Type.PEBBLE || (c.school() == SchoolChoice.GLINTSTONE
                && c.overallClass() == SizeClass.SMALL), "Pebble uses the selected small Glintstone preset");
        require(c.type() != Type.BLIZZARD || c.school() == SchoolChoice.FROST, "Blizzard is Frost-only");
        require(c.type() != Type.REDMANES_FLAME || c.school() == SchoolChoice.FIRE,
                "Redmanes flame is Fire-only");
        require(c.type() != Type.FIRE_FAN || c.school() == SchoolChoice.FIRE,
                "Flaming Strike's source fan is Fire-only");
        require(c.type() != Type.FIRE_AFTERSLASH || c.school() == SchoolChoice.FIRE,
                "Cursed-Blood Slice's delayed eruption is Fire-only");
        require(c.type() != Type.DESTINED_DEATH || c.school() == SchoolChoice.DEATH,
                "Destined Death is Death-only");
        // The DEATH school only pairs with the listed types; DEATH with BEAM, for example, is
        // rejected.
        require(c.school() != SchoolChoice.DEATH || c.type() == Type.DESTINED_DEATH
                || c.type() == Type.COATING || c.type() == Type.IGNITION || c.type() == Type.PIERCING_FANG
                || c.type() == Type.SOURCE_ART
                || c.type() == Type.PROJECTILE || c.type() == Type.ARC || c.type() == Type.TRAIL
                || c.type() == Type.EXPLOSION,
                "Death requires its dedicated aftermath or weapon coating");
        // A coating must be non-damaging, last exactly 600 ticks and use one of the nine listed
        // schools; a GLINTSTONE or WIND coating fails.
        require(c.type() != Type.COATING || (!c.damaging() && c.durationTicks() == 600 && Set.of(
                SchoolChoice.FIRE, SchoolChoice.POISON, SchoolChoice.LIGHTNING, SchoolChoice.FROST,
                SchoolChoice.BLOOD, SchoolChoice.DARK, SchoolChoice.GRAVITY, SchoolChoice.HOLY,
                SchoolChoice.DEATH).contains(c.school())),
                "Coatings use the selected 30-second payload and never deal a separate direct hit");
        require(c.type() != Type.DESTINED_DEATH || c.combatProfile().equals("destined_death_initial"),
                "Destined Death requires its resolved three-stage source profile");
        require(c.type() != Type.PATH || Set.of(SchoolChoice.FIRE, SchoolChoice.FROST,
                SchoolChoice.DARK, SchoolChoice.GLINTSTONE, SchoolChoice.POISON)
                .contains(c.school()), "No authored path for this school");
        require(c.school() != SchoolChoice.WIND || c.type() == Type.ARC
                || c.type() == Type.IGNITION || c.type() == Type.PIERCING_FANG
                || c.type() == Type.SOURCE_ART || c.type() == Type.PROJECTILE
                || c.type() == Type.ARC || c.type() == Type.TRAIL || c.type() == Type.EXPLOSION,
                "Only the existing authored Wind arc is available in this adapter");
        // A heavy overall or charge class is allowed only when chargedSingle or explicitHeavy is
        // set.
        require((c.overallClass() != SizeClass.HEAVY && c.chargeClass() != SizeClass.HEAVY) ||
                c.chargedSingle() || c.explicitHeavy(),
                "Heavy requires a single charged attack or an explicit user Heavy selection");
        require(c.explosionLevel() >= 1 && c.explosionLevel() <= 3, "Explosion footprint level must be 1..3");
        // Duration and hit interval must both fall within 1..1200 ticks, and the roll must be
        // finite.
        require(c.durationTicks() >= 1 && c.durationTicks() <= 1200 && c.hitEveryTicks() >= 1
                && c.hitEveryTicks() <= 1200 && Float.isFinite(c.rollDegrees()),
                "Invalid effect timing/orientation");
        require(Float.isFinite(c.beamWidth()) && c.beamWidth() > 0 && c.beamWidth() <= 16
                && Double.isFinite(c.beamReach()) && c.beamReach() > 0 && c.beamReach() <= 128,
                "Invalid beam width/reach");
        require(Float.isFinite(c.arcSpeedBlocksPerTick()) && c.arcSpeedBlocksPerTick() > 0
                && c.arcSpeedBlocksPerTick() <= 16 && Double.isFinite(c.arcReach())
                && c.arcReach() > 0 && c.arcReach() <= 128, "Invalid arc speed/reach");
        // Acceleration must lie in [0, 16], delay and lifetime in 0..1200 ticks, and max speed
        // between the arc speed and 16; the defaults of speed 1 and max 16 pass, while speed 4
        // with max 2 fails.
        require(Float.isFinite(c.arcAcceleration()) && c.arcAcceleration() >= 0
                && c.arcAcceleration() <= 16 && c.arcAccelerationDelayTicks() >= 0
                && c.arcAccelerationDelayTicks() <= 1200 && c.arcLifetimeTicks() >= 0
                && c.arcLifetimeTicks() <= 1200 && Float.isFinite(c.arcMaxSpeed())
                && c.arcMaxSpeed() >= c.arcSpeedBlocksPerTick() && c.arcMaxSpeed() <= 16,
                "Invalid arc acceleration/lifetime/max speed");
    }
}
