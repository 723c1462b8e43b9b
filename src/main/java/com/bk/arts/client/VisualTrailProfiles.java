/*
 * Loads per-clip trail timing profiles (start, contact, end, school, extendEnd) from a bundled
 * JSON resource when the class initializes, and uses them in three ways. attach rewrites an
 * animation's trail timing when the animation is registered. factor and particleStrength turn the
 * elapsed time of a playing clip into a strength between 0.5 and 1.0 that rises toward contact.
 * The wakeKey overloads map a clip's school to a wake key, deferring to ParticleSchoolProfiles and
 * ReviewedArtVariants when no profile matches.
 */
package com.bk.arts.client;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.SourceVisualWindows;
import com.bk.arts.art.WeaponSwingTrails;
import com.bk.arts.vfx.effect.ArmamentsProperty;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class VisualTrailProfiles {
    /**
     * Static fields initialize in textual order, so PROFILES is loaded before ORDER on the next
     * line reads it through profileOrder.
     */
    private static final Map<String, Profile> PROFILES = load();
    private static final Layer.Priority[] PRIORITIES = Layer.Priority.values(); private static final Map<String, Integer> ORDER = profileOrder();

    private VisualTrailProfiles() {
    }

    /**
     * A missing resource yields an empty map, so every lookup misses. An IOException becomes
     * IllegalStateException, which fails class initialization. Each entry needs contact, end and
     * school; start defaults to 0.0 and extendEnd to false.
     */
    private static Map<String, Profile> load() {
        try (InputStream in = VisualTrailProfiles.class.getResourceAsStream("/assets/bks_weapon_arts/weapon_art_visual_trails.json")) {
            if (in == null) return Map.of();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject profiles = root.getAsJsonObject("profiles");
            Map<String, Profile> loaded = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : profiles.entrySet()) {
                JsonObject value = entry.getValue().getAsJsonObject();
                loaded.put(entry.getKey(), new Profile(
                        value.has("start") ? value.get("start").getAsDouble() : 0.0,
                        value.get("contact").getAsDouble(), value.get("end").getAsDouble(),
                        value.get("school").getAsString(),
                        value.has("extendEnd") && value.get("extendEnd").getAsBoolean()));
            }
            // The returned map is unmodifiable, so the rule set cannot change after loading.
            return Map.copyOf(loaded);
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read visual trail rules", error);
        }
    }

    /**
     * Ramps from half to full strength until shortly before contact; without a contact window the strength is full.
     */
    public static float strength(double elapsed, double contact) {
        // The ramp reaches full strength 0.1 before contact. For example, contact 0.5 gives
        // rampEnd 0.4, and elapsed 0.2 gives progress 0.5 and strength 0.75.
        double rampEnd = Math.max(0.0, contact - 0.1);
        // A contact at or below 0.1, including a contact of 0 for "no window", gives full strength
        // at once and also avoids dividing by zero below.
        if (rampEnd <= 0.0) return 1.0f;
        // Progress is clamped, so negative elapsed times give 0.5 and anything past rampEnd gives
        // 1.0.
        double progress = Math.max(0.0, Math.min(1.0, elapsed / rampEnd));
        return (float) (0.5 + 0.5 * progress);
    }

    /**
     * Only clips in the bks_weapon_arts namespace qualify. The canonical name from
     * ParticleSchoolProfiles is tried first, then the text after the last '/' with the namespace
     * removed. For example, "bks_weapon_arts:x/slash" gives "slash", and "bks_weapon_arts:slash"
     * (no slash, so lastIndexOf is -1) gives "slash" too.
     */
    private static Profile named(String clip) {
        if (clip == null || !clip.startsWith("bks_weapon_arts:")) return null;
        String canonical = ParticleSchoolProfiles.canonicalClip(clip); if (canonical != null && PROFILES.containsKey(canonical)) return PROFILES.get(canonical); return PROFILES.get(clip.substring(clip.lastIndexOf('/') + 1).replace("bks_weapon_arts:", ""));
    }

    /** Convert a visual-trail profile school into a school choice. */
    static EffectStageConfig.SchoolChoice profileSchool(String school) {
        if (school == null) return EffectStageConfig.SchoolChoice.NONE;
        // Input is trimmed and lower-cased, so " Fire " matches. Several aliases share one choice,
        // and any unknown name gives NONE.
        return switch (school.trim().toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> EffectStageConfig.SchoolChoice.FIRE;
            case "blood", "bloody" -> EffectStageConfig.SchoolChoice.BLOOD;
            case "frost", "frosty" -> EffectStageConfig.SchoolChoice.FROST;
            case "lightning", "storm" -> EffectStageConfig.SchoolChoice.LIGHTNING;
            case "poison", "poisonous" -> EffectStageConfig.SchoolChoice.POISON;
            case "dark", "sculk" -> EffectStageConfig.SchoolChoice.DARK;
            case "wind" -> EffectStageConfig.SchoolChoice.WIND;
            case "frenzy" -> EffectStageConfig.SchoolChoice.FRENZY;
            case "holy" -> EffectStageConfig.SchoolChoice.HOLY;
            case "gravity", "magic" -> EffectStageConfig.SchoolChoice.GRAVITY;
            case "velvet" -> EffectStageConfig.SchoolChoice.VELVET;
            case "rot" -> EffectStageConfig.SchoolChoice.ROT;
            case "death", "destined_death" -> EffectStageConfig.SchoolChoice.DEATH;
            case "glintstone" -> EffectStageConfig.SchoolChoice.GLINTSTONE;
            default -> EffectStageConfig.SchoolChoice.NONE;
        };
    }

    /** Ranks profiles by their order in the rules file; lower ranks win when several layers play profiled clips. */
    private static Map<String, Integer> profileOrder() {
        // A HashMap is enough because ranks are only looked up by name and never iterated.
        Map<String, Integer> order = new HashMap<>();
        int rank = 0;
        // Ranks run from 0 to size-1 in PROFILES iteration order.
        for (String name : PROFILES.keySet()) order.put(name, rank++);
        return Map.copyOf(order);
    }

    /** Read the profiled animation currently played by the client animator, including its other layers. */
    public static float factor(EntityPatch<?> patch, float partialTicks) {
        // Non-living patches have no animator to read, so they get full strength.
        if (!(patch instanceof LivingEntityPatch<?> living)) return 1.0f;
        if (living.getAnimator() instanceof ClientAnimator animator) {
            String name = null;
            int best = Integer.MAX_VALUE;
            // Index 0 is the base layer and indices 1..length map to PRIORITIES[index-1], which is
            // why the bound is <= and length+1 layers are visited.
            for (int index = 0; index <= PRIORITIES.length; ++index) {
                Layer layer = index == 0 ? animator.baseLayer : animator.baseLayer.getLayer(PRIORITIES[index - 1]);
                AnimationPlayer player = layer.animationPlayer;
                if (player == null || player.isEnd()) continue;
                String candidate = RosterAnimations.nameOf(player.getRealAnimation());
                // Animations without a profile get no rank and are skipped; the lowest rank among
                // the remaining candidates wins.
                Integer rank = candidate == null ? null : ORDER.get(candidate);
                if (rank != null && rank < best) {
                    name = candidate;
                    best = rank;
                }
            }
            if (name == null) return 1.0f;
            AnimationManager.AnimationAccessor<?> accessor = RosterAnimations.byName(name);
            // The winning clip's player is looked up again through the animator. If that player is
            // not running exactly this animation (checked by reference on get()), the full profile
            // scan in legacyFactor decides instead.
            Optional<?> optional = animator.getPlayer(accessor);
            AnimationPlayer player = optional == null ? null : (AnimationPlayer) optional.orElse(null);
            if (player == null || player.isEnd() || player.getRealAnimation() == null
                    || player.getRealAnimation().get() != accessor.get())
                return legacyFactor(living, partialTicks);
            // Interpolates between the previous and current tick's elapsed time. For example, prev
            // 0.2, current 0.3 and partialTicks 0.5 give 0.25.
            float elapsed = player.getPrevElapsedTime() + (player.getElapsedTime() - player.getPrevElapsedTime()) * partialTicks;
            return strength(elapsed, PROFILES.get(name).contact());
        }
        // Animators other than ClientAnimator skip the layer walk and use the profile scan.
        return legacyFactor(living, partialTicks);
    }

    /**
     * The first profile, in PROFILES iteration order, whose registered animation is playing and
     * not ended decides the strength. Profiles without a registered animation are skipped, and 1.0
     * is returned when none matches.
     */
    private static float legacyFactor(LivingEntityPatch<?> living, float partialTicks) {
        for (Map.Entry<String, Profile> entry : PROFILES.entrySet()) {
            AnimationManager.AnimationAccessor<?> accessor = RosterAnimations.byName(entry.getKey());
            if (accessor == null) continue;
            Optional<?> optional = living.getAnimator().getPlayer(accessor);
            AnimationPlayer player = optional == null ? null : (AnimationPlayer) optional.orElse(null);
            if (player == null || player.isEnd() || player.getRealAnimation() == null || player.getRealAnimation().get() != accessor.get())
                continue;
            float elapsed = player.getPrevElapsedTime() + (player.getElapsedTime() - player.getPrevElapsedTime()) * partialTicks;
            return strength(elapsed, entry.getValue().contact());
        }
        return 1.0f;
    }

    public static void attach(StaticAnimation animation, String clip) {
        Profile profile = PROFILES.get(clip);
        // A clip without a profile only receives authored windows from SourceVisualWindows, if it
        // has any; otherwise the animation is left unchanged.
        if (profile == null) { var source = SourceVisualWindows.forClip(clip); if (source != null) ArtTrails.addAuthoredWindows(animation, source); return; }
        // The existing trail list is copied into a mutable list so it can be edited before it is
        // stored back.
        List<TrailInfo> trails = new ArrayList<>(animation.getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of()));
        if (trails.isEmpty()) {
            // With no authored trails, one default main-hand trail is built on joint Tool_R from z
            // -0.3 to -2.1, spanning the profile's start to end.
            trails.add(TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                    .joint("Tool_R").startPos(new Vec3(0.0, 0.0, -0.3))
                    .endPos(new Vec3(0.0, 0.0, -2.1)).itemSkinHand(InteractionHand.MAIN_HAND)
                    .time((float) profile.start(), (float) profile.end()).create());
        } else {
            // Otherwise only the earliest-starting trail is retimed to begin at profile.start,
            // keeping its own end. The strict < keeps the lower index on ties.
            int earliest = 0;
            for (int index = 1; index < trails.size(); ++index)
                if (trails.get(index).startTime() < trails.get(earliest).startTime()) earliest = index;
            TrailInfo trail = trails.get(earliest);
            trails.set(earliest, trail.unpackAsBuilder().time((float) profile.start(), trail.endTime()).create());
        }
        // extendEnd only lengthens the latest-ending trail: Math.max keeps its end when that end
        // is already past profile.end.
        if (profile.extendEnd() && !trails.isEmpty()) {
            int last = 0;
            for (int index = 1; index < trails.size(); ++index)
                if (trails.get(index).endTime() > trails.get(last).endTime()) last = index;
            TrailInfo trail = trails.get(last);
            trails.set(last, trail.unpackAsBuilder()
                    .time(trail.startTime(), Math.max(trail.endTime(), (float) profile.end())).create());
        }
        // An immutable copy is stored so later edits to the working list cannot leak into the
        // animation.
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT, List.copyOf(trails));
    }

    /** Wake key for the clip's profile school, falling back to the main-hand particle rule. */
    public static String wakeKey(String clip) {
        // Without a profile, the main-hand particle rule supplies the wake. Otherwise school names
        // are converted to wake spellings, for example "fire" to "fiery" and "sculk" to "dark";
        // unlisted schools pass through unchanged.
        Profile profile = named(clip);
        if (profile == null) return ParticleSchoolProfiles.wake(clip, "MAIN_HAND");
        return switch (profile.school()) {
            case "fire" -> "fiery";
            case "frost" -> "frosty";
            case "blood" -> "bloody";
            case "sculk" -> "dark";
            case "death" -> "destined_death";
            case "glintstone" -> "glintstone";
            default -> profile.school();
        };
    }

    public static String wakeKey(String clip, LivingEntity entity) {
        // Clips outside the namespace get no wake. A null entity falls back to the entity-free
        // overload, and a trail blocked for the main hand gives null.
        if (clip == null || !clip.startsWith("bks_weapon_arts:")) return null;
        if (entity == null) return wakeKey(clip);
        if (!allowsWeaponTrail(clip, entity, "MAIN_HAND")) return null;
        Profile profile = named(clip);
        ParticleSchoolProfiles.Profile particle = ParticleSchoolProfiles.profile(clip);
        // The trail profile's school wins, then the particle profile's school, else NONE.
        // ReviewedArtVariants then adjusts the school for this entity and clip and turns it into a
        // wake key.
        EffectStageConfig.SchoolChoice school = profile != null ? profileSchool(profile.school()) : particle == null ? EffectStageConfig.SchoolChoice.NONE : particle.school();
        return ReviewedArtVariants.wake(ReviewedArtVariants.school(entity, clip, school));
    }

    /** Return the wake for the explicit hand. */
    public static String wakeKey(String clip, LivingEntity entity, String hand) {
        // With a null entity the weapon check is skipped and the hand-specific school is used
        // without entity variants.
        if (entity != null && !allowsWeaponTrail(clip, entity, hand)) return null;
        ParticleSchoolProfiles.Profile particle = ParticleSchoolProfiles.profile(clip);
        // A clip with no particle profile ignores the given hand and uses the main-hand overload.
        if (particle == null) return wakeKey(clip, entity);
        EffectStageConfig.SchoolChoice school = particle.forHand(hand);
        if (entity != null) school = ReviewedArtVariants.school(entity, clip, school, hand);
        // When no school applies to a clip that has authored windows, the held item's current wake
        // is used at the current game time. The hand string must be exactly "MAIN_HAND" or
        // "OFF_HAND" because InteractionHand.valueOf accepts only enum names. A null or blank wake
        // falls through to the NONE wake.
        if (school == EffectStageConfig.SchoolChoice.NONE && entity != null
                && SourceVisualWindows.forClip(clip) != null && ("MAIN_HAND".equals(hand) || "OFF_HAND".equals(hand))) {
            String current = ArmamentsProperty.currentWakeOf(entity.getItemInHand(InteractionHand.valueOf(hand)), entity.level().getGameTime());
            if (current != null && !current.isBlank()) return current;
        }
        return ParticleSchoolProfiles.wake(school);
    }

    /** Particle strength for any hand. */
    public static float particleStrength(String clip, double elapsed) { return particleStrength(clip, elapsed, null); }

    /**
     * The clip key is resolved the same way as in named. The result is true when any registered
     * trail for the hand covers elapsed, with a 1e-6 tolerance at both ends. A null hand matches
     * every trail, while a trail with a null hand matches only a null hand.
     */
    private static boolean ribbonVisible(String clip, double elapsed, String hand) {
        if (clip == null || !clip.startsWith("bks_weapon_arts:")) return false;
        String key = ParticleSchoolProfiles.canonicalClip(clip);
        if (key == null) key = clip.substring(clip.lastIndexOf('/') + 1).replace("bks_weapon_arts:", "");
        AnimationManager.AnimationAccessor<?> accessor = RosterAnimations.byName(key);
        if (accessor == null) return false;
        for (TrailInfo trail : ((StaticAnimation) accessor.get()).getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of())) {
            InteractionHand recipient = trail.hand();
            if ((hand == null || (recipient != null && recipient.name().equals(hand)))
                    && elapsed >= trail.startTime() - 1.0e-6 && elapsed <= trail.endTime() + 1.0e-6) return true;
        }
        return false;
    }

    /** A weapon trail needs an enabled clip and, for a known entity, an allowed weapon in the hand. */
    public static boolean allowsWeaponTrail(String clip, LivingEntity entity, String hand) {
        // A disabled clip never gets a trail. A null entity skips the held-weapon check.
        return !SourceVisualWindows.disabled(clip) && (entity == null || WeaponSwingTrails.allowedWeapon(entity, clip, hand));
    }

    /**
     * One activity rule for hand-position particles and weapon wake: full during preparation, otherwise
     * scaled by the visible ribbon, the profile window or the particle rule.
     */
    public static float particleStrength(String clip, double elapsed, String hand) {
        // During the preparation phase of an enabled clip, strength is full before any window is
        // considered.
        if (!SourceVisualWindows.disabled(clip) && ElementalTrailStartup.preparation(clip, elapsed, hand)) return 1.0f;
        Profile profile = named(clip);
        if (ribbonVisible(clip, elapsed, hand)) {
            return profile == null ? 1.0f : strength(elapsed, profile.contact());
        }
        if (profile != null) {
            // A positive start turns the profile into a hard window. For example, start 0.2 and
            // end 0.6 give 0 at elapsed 0.7. A start of 0 has no cutoff, even past end.
            if (profile.start() > 0.0 && (elapsed < profile.start() - 1.0e-6 || elapsed > profile.end() + 1.0e-6)) return 0.0f;
            return strength(elapsed, profile.contact());
        }
        // Clips without a trail profile defer entirely to the particle school rules, using the
        // hand-specific form when a hand is given.
        return hand == null ? ParticleSchoolProfiles.strength(clip, elapsed)
                : ParticleSchoolProfiles.strength(clip, elapsed, hand);
    }

    /**
     * Times use the same units as the elapsed values compared against them; school is the raw
     * string from the rules file.
     */
    private record Profile(double start, double contact, double end, String school, boolean extendEnd) {
    }
}
