/*
 * Loads the source-art table once, at class initialisation, into immutable rows keyed by clip. It
 * merges each event row over its clip's timing row and, at load rather than at cast, rejects
 * unknown effects, missing required keys, families without that shape and bad flight numbers. cast
 * picks the rows for a (clip, event), captures one animation token and one hit set, and hands each
 * row to start, which maps the effect name to a family shape or a named effect. hit, strike and
 * explode are the shared damage path the effect classes call, and threats collects reports from
 * every running ThreatSource.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Dispatcher of the SOURCE_ART effect type. The source rows of {@code remaining_art_sources.json}
 * that carry an {@code event} say what a clip's source event releases; a SOURCE_ART selection on
 * that (clip, event) starts every such row. A row's {@code effect} (or its {@code kind}; the kind
 * {@code source_art} takes the kind of the clip's timing row, the row of the same clip without an
 * event, whose fields the event row also inherits) names the shape or named effect, and the row's
 * numbers configure it. Parts of one release share one hit set and one animation token.
 */
public final class SourceArtEffects {
    /**
     * If the resource is missing from the jar, requireNonNull throws with this path as its
     * message, which fails class initialisation just as a read error does.
     */
    private static final String RESOURCE = "/assets/bks_weapon_arts/remaining_art_sources.json";
    /** Effects that show something but never hurt or move anyone. */
    private static final Set<String> COSMETIC = Set.of("thundercloud", "blinkbolt", "frost_bloom", "spew");
    /** Effects that need no school: the bare hit shapes, which draw nothing. */
    private static final Set<String> UNSCHOOLED = Set.of("ring", "zone");
    /**
     * read rejects any row whose effect is not listed here, and start has a case for each of these
     * names.
     */
    private static final Set<String> EFFECTS = Set.of("ring", "vortex", "tornado", "charge", "zone", "thundercloud",
            "blinkbolt", "frost_bloom", "spew", "gold_wave", "wind_field", "bands", "consort", "moon_fire",
            "needles", "scattershot", "rolling_sparks", "wall_sparks", "poison_mist", "sleep_mist", "projectile",
            "boomerang", "weapon_throw", "crescent");
    /** Keys each named effect reads from its row without a default. */
    private static final Map<String, List<String>> REQUIRED = Map.of(
            "needles", List.of("aimRange", "formationRadius", "formationHeight", "angle", "setupTicks", "hoverTicks",
                    "seconds", "speed", "radius"),
            "scattershot", List.of("dummy", "release", "seconds", "speed", "radius", "child", "childProfile", "count",
                    "angle", "interval", "pitchRange", "childDamageRatio", "launchSound"),
            "rolling_sparks", List.of("sourceBullet"),
            "wall_sparks", List.of("sourceBullet", "release", "end"),
            "consort", List.of("release"),
            "bands", List.of("bands"),
            "projectile", List.of("seconds", "speed", "radius"),
            "boomerang", List.of("seconds", "speed", "radius", "return"),
            "weapon_throw", List.of("release", "seconds", "speed", "radius"),
            "crescent", List.of("seconds", "speed", "radius", "relay"));

    /** The families that supply each shape (a charge or zone row without a family uses the generic one). */
    private static final Set<String> SHAPED = Set.of("blink", "delta", "ds_impact", "gravity", "hoar", "hoar_no_impulse",
            "miquella", "moon", "needle", "scattershot", "shot");
    /**
     * ring leaves out delta because ring() has no delta case; the load check stops such a row
     * before its factory would throw.
     */
    private static final Map<String, Set<String>> FAMILIES = Map.of(
            "ring", SHAPED.stream().filter(family -> !family.equals("delta")).collect(Collectors.toSet()),
            "vortex", SHAPED, "tornado", SHAPED, "charge", SHAPED, "zone", SHAPED);

    /** One event row, merged over its clip's timing row. */
    private record Row(String clip, int event, String effect, JsonObject json) {
        boolean cosmetic() { return COSMETIC.contains(effect); }
    }

    /** Read on first use; a malformed row fails the class, like the other bundled tables. */
    private static final Map<String, List<Row>> ROWS = read();

    private SourceArtEffects() {}

    /**
     * A threat an effect poses to an observer: which effect (and which part of it), whose, what
     * kind ("contact", or "waterfowl" for a physical blade flurry), the sphere it hurts, in how many
     * ticks it next hits, for how many ticks it stays live, and whether it is physical.
     */
    public record Threat(Object source, int part, UUID caster, String kind, Vec3 center, double radius,
            int ticksUntilHit, int activeTicks, boolean physical) {}

    /** A running effect that can tell an observer what it is about to hit. */
    public interface ThreatSource extends TickingEffect {
        void threats(List<Threat> out, ServerLevel level, AABB area, UUID observer);
    }

    /** True when the selection at this event makes no gameplay (only visuals, or nothing at all). */
    public static boolean cosmetic(String clip, int sourceEvent) {
        // allMatch is true on an empty stream, so an event with no rows counts as cosmetic.
        return rows(clip, sourceEvent).stream().allMatch(Row::cosmetic);
    }

    /** True when the clip's source art has a part that needs no school, whatever the weapon holds. */
    public static boolean magical(String clip) {
        // Looks at every row of the clip, whatever its event.
        return ROWS.getOrDefault(clip, List.of()).stream().anyMatch(row -> UNSCHOOLED.contains(row.effect()));
    }

    /**
     * Starts every row of the event. Returns true when at least one part was started. Rows that
     * draw need the selection's school; without one they are skipped.
     */
    public static boolean cast(ServerLevel level, LivingEntity owner, String clip, int sourceEvent,
            EffectStageConfig.Choice choice, EffectCombatProfile profile, float damage, boolean preview) {
        List<Row> rows = rows(clip, sourceEvent);
        // Nothing is captured or started for an unknown event or a dead owner.
        if (rows.isEmpty() || !owner.isAlive()) return false;
        // One token and one hit set serve the whole release: a target hurt by one part is skipped
        // by the other parts that use the set.
        AnimationRelease.Token token = AnimationRelease.capture(owner);
        Set<UUID> hits = new HashSet<>();
        boolean started = false;
        // When this is null, only ring and zone rows can start.
        School school = PiercingFang.configured(choice.school());
        for (Row row : rows) {
            if (school == null && !UNSCHOOLED.contains(row.effect())) continue;
            // The non-short-circuit |= keeps calling start after a success, so every row starts
            // and a single true is enough for the result.
            started |= start(level, owner, row, choice, school, profile, damage, preview, token, hits);
        }
        return started;
    }

    private static boolean start(ServerLevel level, LivingEntity caster, Row row, EffectStageConfig.Choice choice,
            School school, EffectCombatProfile profile, float damage, boolean preview, AnimationRelease.Token token,
            Set<UUID> hits) {
        JsonObject json = row.json();
        // Only ring and zone rows reach here with no school, and neither passes the visual on.
        FlightSpec visual = school == null ? null : SkillFx.spec(school, FlightSpec.Tier.MID, 1.1F, 12, 6);
        // Ring and vortex fall back to gravity; charge and zone check the key again and use the
        // empty family instead, which picks the delayed burst and the hit zone.
        String family = json.has("family") ? text(json, "family") : "gravity";
        // Rounded to the nearest tick, so a life of 12.6 gives 13; without a life key the
        // selection's duration is used.
        int life = (int) Math.round(number(json, "life", choice.durationTicks()));
        // Horizontal facing from body yaw with pitch 0, captured once for this row.
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0.0F, false);
        switch (row.effect()) {
            // spread defaults to life, so the radius reaches full size only at the end; radius 3
            // and initial 0.5 are the other defaults.
            case "ring" -> EffectTicker.add(ring(family, life, caster, level, number(json, "spread", life),
                    number(json, "radius", 3.0), number(json, "initial", 0.5), ground(level, caster, number(json, "ahead", 0.0)),
                    damage, profile, hits, json));
            // The cast truncates and max raises the result to 1, so an every of 0.5 pulses on each
            // tick and the modulo in the vortex classes never sees 0.
            case "vortex", "tornado" -> EffectTicker.add(vortex(family, life, caster, level, preview, token,
                    Math.max(1, (int) number(json, "every", 4)), visual, forward, number(json, "radius", 2.5), damage, profile));
            case "charge" -> EffectTicker.add(charge(json.has("family") ? family : "", caster, level, preview, token,
                    life, visual, damage, profile, forward));
            case "zone" -> {
                // A preview has no playing clip, so its zone stays where it was placed.
                boolean follow = !preview && (!json.has("follow") || json.get("follow").getAsBoolean());
                // With the default ahead of 0.5 this matches the centre a following ShotContact
                // computes, so turning follow off does not move the area at cast.
                Vec3 at = caster.position().add(forward.scale(number(json, "ahead", 0.5))).add(0.0, 1.0, 0.0);
                EffectTicker.add(zone(json.has("family") ? family : "", follow, caster, at, life, level, token,
                        number(json, "radius", 1.5), damage, profile, hits,
                        json.has("physical") && json.get("physical").getAsBoolean()));
            }
            case "thundercloud", "blinkbolt" -> {
                // The thundercloud flies: its clouds last for the row's airborne window whatever the
                // clip does; the blinkbolt cloak ends with its clip.
                int ticks = json.has("release") && json.has("end")
                        ? (int) Math.ceil((number(json, "end", 0.0) - number(json, "release", 0.0)) * 20.0) : life;
                // The window is in seconds at 20 ticks each: release 0.5 and end 1.25 give
                // ceil(0.75 * 20) = 15 ticks, and max keeps a zero or negative window at one tick.
                BlinkboltClouds.cast(level, caster, visual, Math.max(1, ticks), row.effect().equals("thundercloud"));
            }
            // A single packet with no ticking effect, so nothing is hurt and nothing needs ending.
            case "frost_bloom" -> FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                    ground(level, caster, number(json, "ahead", 0.0)), forward, 0, 1.0F, (float) number(json, "radius", 3.0)));
            case "spew" -> FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                    ground(level, caster, number(json, "ahead", 1.0)), forward, 0, 2.0F));
            case "gold_wave" -> {
                // The wave starts on the ground under the caster's feet, and the launch sound
                // plays once at the cast.
                EffectTicker.add(new GoldWave(level, caster, visual, ground(level, caster, 0.0), forward, damage, profile));
                ReviewedIgnitionSounds.play(level, caster.position(), school, "launch");
            }
            case "wind_field" -> {
                Vec3 center = ground(level, caster, number(json, "ahead", 0.0));
                // The lifetime is at least one tick and spread defaults to life, as for ring; the
                // packet below gets the same radius and lifetime.
                WindFieldWindow window = new WindFieldWindow(Math.max(1, life), number(json, "initial", 0.5),
                        number(json, "radius", 3.0), (int) number(json, "spread", life), number(json, "height", 3.0));
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual, center, forward, 0,
                        4.0F, (float) number(json, "radius", 3.0), 1.0F, Math.max(1, life)));
                EffectTicker.add(new WindField(level, caster, center, window, damage, profile));
            }
            // sign defaults to 1, and the lifetime is clamped to 1 through 40 ticks.
            case "bands" -> GravityPulse.cast(level, caster, ground(level, caster, number(json, "ahead", 0.0)), visual,
                    json.getAsJsonArray("bands"), damage, (int) number(json, "sign", 1), Math.max(1, Math.min(40, life)));
            case "consort" -> {
                // Returns the consort's own result, unlike the other named effects, which always
                // count as started.
                return ConsortSurges.cast(level, caster, row.clip(), row.event(), json, visual, damage, profile, preview);
            }
            case "moon_fire" -> MoonFireSurges.cast(level, caster, json, visual, damage, profile, preview);
            case "needles" -> NeedleVolley.cast(level, caster, json, school, damage, profile);
            case "scattershot" -> ScattershotVolley.cast(level, caster, json, school, damage, profile, preview);
            case "rolling_sparks" -> RollingSparks.cast(level, caster, json, visual, damage, preview);
            case "wall_sparks" -> WallSparks.cast(level, caster, json, visual, damage, preview);
            // Both mists share one caster; the boolean picks poison over sleep.
            case "poison_mist", "sleep_mist" -> SourceMists.cast(level, caster, visual, row.effect().equals("poison_mist"), preview);
            case "projectile" -> SourceArtProjectile.cast(level, caster, launch(caster, row, preview),
                    ForwardArcAim.direction(caster, false), damage, profile, visual, shot(json));
            case "boomerang" -> {
                // The return leg reads its own seconds, speed and radius from this nested object;
                // read requires the key and checks its numbers at load.
                JsonObject back = json.getAsJsonObject("return");
                SourceArtProjectile.castBoomerang(level, caster, launch(caster, row, preview), ForwardArcAim.direction(caster, false),
                        damage, profile, visual, velocity(json), velocity(back), childProfile(json, profile, caster));
            }
            // Passes the release time itself rather than a launch point.
            case "weapon_throw" -> SourceArtProjectile.castWeapon(level, caster, row.clip(), (float) number(json, "release", 0.0),
                    ForwardArcAim.direction(caster, false), damage, profile, visual, shot(json));
            // Flies along body facing rather than aim; opening defaults to 0.
            case "crescent" -> SourceArtProjectile.castCrescent(level, caster, launch(caster, row, preview),
                    WeaponDirection.bodyForward(caster), damage, profile, school, (float) number(json, "opening", 0.0),
                    shot(json), velocity(json), velocity(json.getAsJsonObject("relay")), childProfile(json, profile, caster),
                    choice.overallClass());
            default -> {
                return false;
            }
        }
        // Every other case counts as started once its call returns, whatever that call did.
        return true;
    }

    /**
     * Hurts every eligible living entity within the radius that is not in the hit set yet, inside
     * the profile, and adds those it hurt. Without damage or profile nothing is hurt.
     */
    public static void hit(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float damage,
            EffectCombatProfile profile, Set<UUID> hits, boolean physical) {
        // Passes push -1 and preserveMotion false, so targets keep the hurt's knockback.
        hit(level, caster, center, radius, damage, profile, hits, physical, -1.0, false);
    }

    /**
     * As above; preserveMotion undoes the hurt's own knockback. Every caller passes -1 for push,
     * and the code gives no other value a meaning, so it is not read.
     */
    public static void hit(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float damage,
            EffectCombatProfile profile, Set<UUID> hits, boolean physical, double push, boolean preserveMotion) {
        // Both guards return before the target query runs.
        if (damage <= 0.0F || profile == null) return;
        // Bursts.targets supplies the candidates in the radius, and strike does the per-target
        // hit-set check.
        for (LivingEntity target : Bursts.targets(level, caster, center, radius)) {
            strike(caster, target, center, damage, profile, hits, physical, preserveMotion);
        }
    }

    /** Hurts one target (unless already in the hit set) inside the profile; see {@link #hit}. */
    private static void strike(LivingEntity caster, LivingEntity target, Vec3 center, float damage,
            EffectCombatProfile profile, Set<UUID> hits, boolean physical, boolean preserveMotion) {
        // The set is checked before the hurt and filled only after a successful one, so a blocked
        // or cancelled hurt leaves the target eligible.
        if (hits.contains(target.getUUID())) return;
        // Physical parts strike like the caster's weapon; the rest are the caster's magic.
        DamageSource source = physical ? Bursts.damage(caster) : caster.damageSources().indirectMagic(caster, caster);
        // Taken before the hurt, so preserveMotion can put back the velocity the target had before
        // the hit's knockback.
        Vec3 motion = target.getDeltaMovement();
        profile.run(() -> {
            // Clearing the hurt cooldown lets ticking parts land on consecutive ticks.
            target.invulnerableTime = 0;
            if (target.hurt(source, damage)) {
                hits.add(target.getUUID());
                profile.hit(target, caster, center);
            }
        });
        // The restore runs after profile.run returns, whether or not the hurt succeeded;
        // hurtMarked makes the server send the restored velocity to clients.
        if (preserveMotion) {
            target.setDeltaMovement(motion);
            target.hurtMarked = true;
        }
    }

    /** A sized burst with its sound at the point; it hurts through the profile when there is damage. */
    public static void explode(ServerLevel level, LivingEntity caster, Vec3 center, FlightSpec visual, float damage,
            EffectCombatProfile profile) {
        // Without a profile the burst does no damage and the per-target callback does nothing, but
        // the visual still plays.
        Runnable burst = () -> ExplosionFx.burst(level, caster, visual, center, new Vec3(0.0, 1.0, 0.0),
                ExplosionSize.FOUR_BLOCKS, profile == null ? 0.0F : damage,
                target -> { if (profile != null) profile.hit(target, caster, center); });
        if (profile == null) burst.run();
        else profile.run(burst);
        // The sound plays for every burst, damaging or not; visual must not be null, because its
        // school picks the sound.
        ReviewedIgnitionSounds.play(level, center, visual.school(), "explosion");
    }

    /** Adds the source's threat when its sphere reaches into the area (any area when null). */
    public static void threat(List<Threat> out, ThreatSource source, int part, LivingEntity caster, String kind,
            Vec3 center, double radius, int ticksUntilHit, int activeTicks, boolean physical, AABB area) {
        // Squared distances avoid a square root: with radius 2, the area must come within 2
        // blocks, which is a squared distance of 4.
        if (area != null && Bursts.distanceSqr(area, center) > radius * radius) return;
        out.add(new Threat(source, part, caster.getUUID(), kind, center, radius, ticksUntilHit, activeTicks, physical));
    }

    /** Every threat the running effects of this level pose to the observer inside the area. */
    public static List<Threat> threats(ServerLevel level, AABB area, UUID observer) {
        List<Threat> out = new ArrayList<>();
        // Works on a snapshot of the running effects; each source does its own level and area
        // filtering.
        for (TickingEffect effect : EffectTicker.snapshot()) {
            if (effect instanceof ThreatSource source) source.threats(out, level, area, observer);
        }
        return out;
    }

    // ---- shapes of the families ---------------------------------------------------------------

    private static TickingEffect ring(String family, int life, LivingEntity caster, ServerLevel level, double spread,
            double radius, double initial, Vec3 ground, float damage, EffectCombatProfile profile, Set<UUID> hits,
            JsonObject row) {
        return switch (family) {
            case "blink" -> new BlinkPulse(life, caster, level, spread, radius, initial, ground, damage, profile, hits);
            case "moon" -> new MoonPulse(life, caster, level, spread, radius, initial, ground, damage, profile, hits);
            case "shot" -> new ShotPulse(life, caster, level, spread, radius, initial, ground, damage, profile, hits);
            case "ds_impact" -> new DsImpactPulse(life, caster, level, spread, radius, initial, ground, damage, profile, hits, row);
            case "miquella" -> new MiquellaPulse(life, caster, level, spread, radius, initial, ground, damage, profile, hits, row);
            // Families whose shape classes are the same text share one of them.
            case "needle", "scattershot" -> new NeedlePulse(life, caster, level, spread, radius, initial, ground, damage, profile, hits, row);
            case "hoar", "hoar_no_impulse", "gravity" -> new GravityRing(life, caster, level, spread, radius, initial, ground, damage, profile, hits);
            default -> throw new IllegalStateException("No ring in family " + family);
        };
    }

    private static TickingEffect vortex(String family, int duration, LivingEntity caster, ServerLevel level,
            boolean preview, AnimationRelease.Token token, int every, FlightSpec visual, Vec3 forward, double radius,
            float damage, EffectCombatProfile profile) {
        return switch (family) {
            case "blink", "delta", "ds_impact" -> new BlinkVortex(duration, caster, level, preview, token, every, visual, forward, radius, damage, profile);
            case "hoar_no_impulse" -> new HoarNoImpulseVortex(duration, caster, level, preview, token, every, visual, forward, radius, damage, profile);
            case "miquella", "moon" -> new MiquellaVortex(duration, caster, level, preview, token, every, visual, forward, radius, damage, profile);
            case "needle", "scattershot", "shot" -> new NeedleVortex(duration, caster, level, preview, token, every, visual, forward, radius, damage, profile);
            case "hoar", "gravity" -> new GravityVortex(duration, caster, level, preview, token, every, visual, forward, radius, damage, profile);
            default -> throw new IllegalStateException("No vortex in family " + family);
        };
    }

    private static TickingEffect charge(String family, LivingEntity caster, ServerLevel level, boolean preview,
            AnimationRelease.Token token, int duration, FlightSpec visual, float damage, EffectCombatProfile profile,
            Vec3 forward) {
        return switch (family) {
            case "hoar_no_impulse", "miquella", "moon" -> new HoarNoImpulseDetonation(caster, level, preview, token, duration, visual, damage, profile, forward);
            case "needle", "scattershot", "shot" -> new ScattershotDetonation(caster, level, preview, token, duration, visual, damage, profile, forward);
            case "gravity", "hoar", "ds_impact" -> new GravityDetonation(caster, level, preview, token, duration, visual, damage, profile, forward);
            case "blink", "delta", "" -> new SourceArtDelayedBurst(caster, level, preview, token, duration, visual, damage, profile, forward);
            default -> throw new IllegalStateException("No charge in family " + family);
        };
    }

    private static TickingEffect zone(String family, boolean follow, LivingEntity caster, Vec3 at, int ticks,
            ServerLevel level, AnimationRelease.Token token, double radius, float damage, EffectCombatProfile profile,
            Set<UUID> hit, boolean physical) {
        return switch (family) {
            case "hoar_no_impulse", "miquella", "moon" -> new HoarNoImpulseContact(follow, caster, at, ticks, level, token, radius, damage, profile, hit, physical);
            case "needle", "scattershot" -> new NeedleContact(follow, caster, at, ticks, level, token, radius, damage, profile, hit, physical);
            case "shot" -> new ShotContact(follow, caster, at, ticks, level, token, radius, damage, profile, hit, physical);
            case "gravity", "hoar", "ds_impact" -> new GravityContact(follow, caster, at, ticks, level, token, radius, damage, profile, hit, physical);
            case "blink", "delta", "" -> new SourceArtHitZone(follow, caster, at, ticks, level, token, radius, damage, profile, hit, physical);
            default -> throw new IllegalStateException("No zone in family " + family);
        };
    }

    // ---- named parts without a class of their own --------------------------------------------

    /**
     * The wave of gold: 17 lanes fanned ±12° roll out from the caster's feet to 30 blocks over 40
     * ticks (GoldWaveShape), each following the ground; a lane that meets a rise of more than a
     * block stops there. Each tick sends the lanes' ground heights to the client (SOURCE_ART kind 3)
     * and hurts, once per wave, what stands in a lane's column.
     */
    private static final class GoldWave implements TickingEffect {
        private final ServerLevel level;
        private final LivingEntity caster;
        private final FlightSpec visual;
        private final Vec3 origin;
        private final Vec3 forward;
        private final float damage;
        private final EffectCombatProfile profile;
        private final Set<UUID> hits = new HashSet<>();
        /**
         * Each lane's ground height relative to the origin; it starts at 0 and is updated as the
         * lane rolls on.
         */
        private final double[] heights = new double[GoldWaveShape.LANES];
        /**
         * One bit per live lane, all set at the start; with 17 lanes that is (1 << 17) - 1 =
         * 131071. A cleared bit never comes back.
         */
        private int lanes = (1 << GoldWaveShape.LANES) - 1;
        private int tick;

        GoldWave(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 origin, Vec3 forward, float damage,
                EffectCombatProfile profile) {
            this.level = level;
            this.caster = caster;
            this.visual = visual;
            this.origin = origin;
            this.forward = forward;
            this.damage = damage;
            this.profile = profile;
        }

        @Override
        public boolean tick() {
            // Runs ticks 0 through TICKS inclusive, so it sends TICKS + 1 frames; it also ends
            // once every lane has stopped.
            if (tick > GoldWaveShape.TICKS || lanes == 0 || caster.isRemoved() || caster.level() != level) return true;
            double distance = GoldWaveShape.distance(tick);
            // Layout: f[0] holds kind 3, f[1] the tick, f[2] the live-lane mask, and then one
            // height per lane; a stopped lane leaves its slot at 0.
            float[] f = new float[3 + GoldWaveShape.LANES];
            f[0] = 3.0F;
            f[1] = tick;
            for (int lane = 0; lane < GoldWaveShape.LANES; lane++) {
                if ((lanes & 1 << lane) == 0) continue;
                Vec3 point = origin.add(forward.yRot((float) GoldWaveShape.angle(lane)).scale(distance));
                // The ground is probed from 1.5 blocks above the lane's previous height rather
                // than above the origin.
                double ground = Bursts.groundNear(level, new Vec3(point.x, origin.y + heights[lane] + 1.5, point.z));
                // An unloaded chunk, or a climb of more than a block over the lane's previous
                // height, stops the lane for good.
                if (!level.hasChunkAt(BlockPos.containing(point)) || ground - (origin.y + heights[lane]) > 1.0) {
                    lanes &= ~(1 << lane);
                    continue;
                }
                heights[lane] = ground - origin.y;
                f[3 + lane] = (float) heights[lane];
                sweep(point.x, ground, point.z);
            }
            // A float holds integers exactly up to 2^24, so the mask survives the conversion for
            // up to 24 lanes.
            f[2] = lanes;
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual, origin, forward, 0, f));
            tick++;
            return false;
        }

        private void sweep(double x, double ground, double z) {
            if (damage <= 0.0F || profile == null) return;
            // The query sphere is centred half the column height above the ground with radius
            // HEIGHT; the exact cylinder test below decides the hit.
            Vec3 center = new Vec3(x, ground + GoldWaveShape.HEIGHT / 2.0, z);
            for (LivingEntity target : Bursts.targets(level, caster, center, GoldWaveShape.HEIGHT)) {
                AABB box = target.getBoundingBox();
                if (hits.contains(target.getUUID()) || !WindFieldWindow.intersects(x, ground, z, GoldWaveShape.CONTACT_RADIUS,
                        GoldWaveShape.HEIGHT, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)) continue;
                // Uses the wave's own hit set, not the release's, so each target is hurt once per
                // wave, with magic damage and no motion restore.
                strike(caster, target, new Vec3(x, ground, z), damage, profile, hits, false, false);
            }
        }
    }

    /**
     * A growing cylinder of wind on the ground: every target it reaches is hurt once during its
     * window (WindFieldWindow keeps the radius, the time and the hit set).
     */
    private static final class WindField implements TickingEffect {
        private final ServerLevel level;
        private final LivingEntity caster;
        private final Vec3 center;
        private final WindFieldWindow window;
        private final float damage;
        private final EffectCombatProfile profile;

        WindField(ServerLevel level, LivingEntity caster, Vec3 center, WindFieldWindow window, float damage,
                EffectCombatProfile profile) {
            this.level = level;
            this.caster = caster;
            this.center = center;
            this.window = window;
            this.damage = damage;
            this.profile = profile;
        }

        @Override
        public boolean tick() {
            if (!window.active() || caster.isRemoved() || caster.level() != level) return true;
            double radius = window.radius();
            if (damage > 0.0F && profile != null) {
                // Querying radius plus height makes the sphere cover the whole cylinder, since its
                // farthest point is at most that far from the centre.
                for (LivingEntity target : Bursts.targets(level, caster, center, radius + window.height())) {
                    AABB box = target.getBoundingBox();
                    if (!window.canHit(target.getUUID()) || !WindFieldWindow.intersects(center.x, center.y, center.z, radius,
                            window.height(), box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)) continue;
                    // Passes the window's own hit set, which strike fills on a successful hurt.
                    strike(caster, target, center, damage, profile, window.hits(), false, false);
                }
            }
            // Advanced after the hits, so the last active tick still hurts and its call returns
            // true.
            window.advance();
            return !window.active();
        }
    }

    // ---- rows -----------------------------------------------------------------------------------

    private static List<Row> rows(String clip, int event) {
        // toList gives an unmodifiable list; an unknown clip or event gives an empty one.
        return ROWS.getOrDefault(clip, List.of()).stream().filter(row -> row.event() == event).toList();
    }

    /** The ground under a point this far ahead of the caster along its body facing. */
    private static Vec3 ground(ServerLevel level, LivingEntity caster, double ahead) {
        Vec3 point = caster.position().add(WeaponDirection.bodyForward(caster).scale(ahead));
        // The ground is probed from half a block above the point, and only its height replaces the
        // point's y.
        return new Vec3(point.x, Bursts.groundNear(level, point.add(0.0, 0.5, 0.0)), point.z);
    }

    /** Projectiles leave from the weapon tip at the row's release time, or the cast origin in preview. */
    private static Vec3 launch(LivingEntity caster, Row row, boolean preview) {
        // The cast origin is also used when the row has no release time or its clip is not a known
        // animation.
        if (preview || !row.json().has("release")) return ElementalArts.origin(caster);
        var clip = RosterAnimations.byName(row.clip());
        if (clip == null) return ElementalArts.origin(caster);
        return WeaponPathSample.sample(caster, clip.get(), (float) number(row.json(), "release", 0.0)).tip();
    }

    private static SourceShot shot(JsonObject json) {
        // seconds, speed and radius default to 0 here, but read requires them on the top-level row
        // of every effect that calls this; pierces defaults to false.
        return new SourceShot(number(json, "seconds", 0.0), number(json, "speed", 0.0), number(json, "radius", 0.0),
                json.has("pierces") && json.get("pierces").getAsBoolean());
    }

    /** A velocity profile; without acceleration keys it flies at its shot's speed. */
    private static SourceVelocity velocity(JsonObject json) {
        SourceShot shot = shot(json);
        // With no acceleration keys, minimum and maximum both equal the speed and acceleration is
        // 0.
        return new SourceVelocity(shot, number(json, "acceleration", 0.0), number(json, "minimum", shot.speed()),
                number(json, "maximum", shot.speed()));
    }

    private static EffectCombatProfile childProfile(JsonObject json, EffectCombatProfile profile, LivingEntity caster) {
        // A named childProfile is captured for the caster and replaces the parent's profile for
        // the child parts.
        return json.has("childProfile")
                ? ExpandedEffectTargets.capture(EffectCombatProfile.named(text(json, "childProfile")), caster) : profile;
    }

    private static String text(JsonObject json, String key) {
        // A missing key makes get return null and getAsString throw, so callers check has first
        // wherever the key is optional.
        return json.get(key).getAsString();
    }

    private static double number(JsonObject json, String key, double fallback) {
        // A key that is present but not a number throws here.
        return json.has(key) ? json.get(key).getAsDouble() : fallback;
    }

    private static Map<String, List<Row>> read() {
        JsonObject root;
        try (InputStream in = SourceArtEffects.class.getResourceAsStream(RESOURCE)) {
            root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, RESOURCE),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read " + RESOURCE, exception);
        }
        // Timing rows first: an event row inherits the fields of its clip's row without an event.
        Map<String, JsonObject> timing = new HashMap<>();
        for (JsonElement element : root.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            // putIfAbsent keeps the first timing row of a clip when there are several.
            if (!row.has("event")) timing.putIfAbsent(text(row, "clip"), row);
        }
        Map<String, List<Row>> out = new HashMap<>();
        for (JsonElement element : root.getAsJsonArray("rows")) {
            JsonObject source = element.getAsJsonObject();
            if (!source.has("event")) continue;
            String clip = text(source, "clip");
            // Deep copies on both sides keep the parsed table and the timing row unshared, so one
            // event row never changes another.
            JsonObject json = timing.containsKey(clip) ? timing.get(clip).deepCopy() : new JsonObject();
            // The event row's fields overwrite the timing row's fields of the same name.
            source.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue().deepCopy()));
            // The event row's own kind wins; the generic kind borrows the timing row's.
            String effect = source.has("effect") ? text(source, "effect")
                    : source.has("kind") && !text(source, "kind").equals("source_art") ? text(source, "kind")
                    : timing.containsKey(clip) && timing.get(clip).has("kind") ? text(timing.get(clip), "kind") : "";
            // For example, an event row with kind source_art and no effect, under a timing row of
            // kind ring, resolves to ring; when no name can be found, the empty string fails this
            // check.
            if (!EFFECTS.contains(effect)) {
                throw new IllegalStateException("Source row " + clip + "/" + source.get("event") + " has no known effect: " + effect);
            }
            // Required keys may come from the timing row, since the merged json is the one
            // checked.
            for (String key : REQUIRED.getOrDefault(effect, List.of())) {
                if (!json.has(key)) throw new IllegalStateException("Source row " + clip + "/" + source.get("event")
                        + " (" + effect + ") lacks " + key);
            }
            // A row without a family passes, since start then uses gravity or the empty family.
            if (json.has("family") && FAMILIES.containsKey(effect) && !FAMILIES.get(effect).contains(text(json, "family"))) {
                throw new IllegalStateException("Source row " + clip + "/" + source.get("event") + ": no " + effect
                        + " in family " + text(json, "family"));
            }
            // Flight numbers are checked now (SourceShot and SourceVelocity throw on bad values),
            // not at the first cast.
            switch (effect) {
                case "projectile", "weapon_throw" -> shot(json);
                // Only the nested return or relay object is built here; the row's own velocity is
                // built just below.
                case "boomerang" -> velocity(json.getAsJsonObject("return")).shot().ticks();
                case "crescent" -> velocity(json.getAsJsonObject("relay")).shot().ticks();
                default -> { }
            }
            if (effect.equals("boomerang") || effect.equals("crescent")) velocity(json);
            // Rows keep their table order within a clip.
            out.computeIfAbsent(clip, key -> new ArrayList<>()).add(new Row(clip, source.get("event").getAsInt(), effect, json));
        }
        // Each list and the map become unmodifiable copies, so ROWS cannot change after loading.
        out.replaceAll((clip, rows) -> List.copyOf(rows));
        return Map.copyOf(out);
    }
}
