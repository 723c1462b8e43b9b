/*
 * Turns the bundled roster JSON into Epic Fight animations and records each registered accessor
 * under its roster clip id, along with a reverse map from accessor back to id. timeline() loads
 * the roster lazily, and definitions() converts its clips to float seconds and validates them.
 * build() then registers each clip through the builder as a looping pose, an attack assembled from
 * tool-joint phases, a plain action, or a hit-based attack. Every built animation gets the same
 * state locks from states() and its effect, sound and end hooks from events(). The lookups return
 * null until build() has filled both maps, and copiesMainWeapon reads those maps and the roster to
 * decide whether the entity's main-hand paired art is the one it holds or is playing.
 */
package com.bk.arts.art;

import com.bk.arts.client.ArtTrails;
import com.bk.arts.client.ParticleSchoolProfiles;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.scroll.ArtStamp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Builds every roster clip as an Epic Fight animation and keeps the registered accessors by roster id.
 */
public final class RosterAnimations {
    /** Arts whose attacks always count as main-hand swings. */
    private static final java.util.Set<String> PAIRED_ARTS = java.util.Set.of(
            "bks_weapon_arts:blinkbolt_twinaxe", "bks_weapon_arts:moon_and_fire_stance",
            "bks_weapon_arts:promised_consort", "bks_weapon_arts:revengers_blade",
            "bks_weapon_arts:starcaller_cry", "bks_weapon_arts:dancers_grace",
            "bks_weapon_arts:ember_3", "bks_weapon_arts:savage_claws",
            "bks_weapon_arts:wall_of_sparks", "bks_weapon_arts:rolling_sparks");

    /**
     * True when the main-hand item carries a paired art and that art is either the stance the
     * entity holds or the art of the roster clip it is currently playing.
     */
    public static boolean copiesMainWeapon(LivingEntityPatch<?> patch) {
        // A null patch or a patch with no original entity gives false instead of throwing.
        if (patch == null || patch.getOriginal() == null) {
            return false;
        }
        // The item's stamped art goes through PortableArts.redirect before the lookup, so the
        // paired check sees the redirected name; a null or non-paired result ends the check here.
        String art = PortableArts.redirect(ArtStamp.get(patch.getOriginal().getMainHandItem()));
        if (art == null || !PAIRED_ARTS.contains(art)) {
            return false;
        }
        var held = RosterStances.held(patch.getOriginal());
        // Held stance arts are compared with the namespace prefix added, because the item art is
        // fully qualified.
        if (held != null && art.equals("bks_weapon_arts:" + held.art())) {
            return true;
        }
        var player = patch.getAnimator().getPlayerFor(null);
        // Without an animation player or a current animation there is no roster clip to compare,
        // so the answer is false.
        if (player == null || player.getAnimation() == null) {
            return false;
        }
        var played = player.getAnimation().get().getRealAnimation();
        // The real animation object is looked up directly in NAMES first.
        var name = NAMES.get(played);
        // Fallback when that object is not a NAMES key: scan ACCESSORS in registration order for
        // an accessor whose get() returns the same animation instance, compared by reference, and
        // take the first match.
        if (name == null && played != null) {
            name = ACCESSORS.entrySet().stream()
                .filter(entry -> entry.getValue().get() == played.get())
                .map(Map.Entry::getKey).findFirst().orElse(null);
        }
        // The playing clip's skill, prefixed with the namespace, must equal the item's art; an
        // unnamed animation or an unknown clip gives false.
        var clip = name == null ? null : timeline().clip(name);
        return clip != null && art.equals("bks_weapon_arts:" + clip.skill());
    }

    /**
     * The leading slash makes Class.getResourceAsStream resolve the path from the classpath root
     * rather than this class's package.
     */
    private static final String RESOURCE = "/assets/bks_weapon_arts/weapon_art_roster.json";
    /**
     * Volatile so that the unlocked first read in timeline() sees a fully constructed roster once
     * another thread has published it.
     */
    private static volatile RosterTimeline timeline;
    /**
     * A LinkedHashMap keeps registration order, which accessors() exposes and the fallback scan in
     * copiesMainWeapon follows.
     */
    private static final Map<String, AnimationManager.AnimationAccessor<? extends StaticAnimation>> ACCESSORS =
            new LinkedHashMap<>();
    /**
     * Reverse index from accessor object to clip id, filled in step with ACCESSORS by every
     * registration branch in build().
     */
    private static final Map<Object, String> NAMES = new HashMap<>();
    /**
     * Set only when build() meets a clip whose stage is muleta_hold; if several clips had that
     * stage, the last one would win.
     */
    private static AnimationManager.AnimationAccessor<StaticAnimation> MULETA_WALK;

    /** The roster name of a registered accessor object. */
    public static String nameOf(Object accessor) {
        // Returns null for any object not registered by the latest build().
        return NAMES.get(accessor);
    }

    private RosterAnimations() { }

    /** Unmodifiable view of the name-to-accessor mapping. */
    public static Map<String, AnimationManager.AnimationAccessor<? extends StaticAnimation>> accessors() {
        // The view wraps the live map, so it reflects a later build() that clears and refills it.
        return Collections.unmodifiableMap(ACCESSORS);
    }

    /** Resolves a roster name to its registered accessor. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> byName(String name) {
        return ACCESSORS.get(name);
    }

    /** Resolves one stage of an art to its registered accessor. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> stage(String skillKey, String stageId) {
        // Goes through the roster's stage lookup and then the accessor map; null when the stage
        // has no clip or its clip was never registered.
        var clip = timeline().stage(skillKey, stageId);
        return clip == null ? null : byName(clip.id());
    }

    /** Lazily reads the bundled roster once. */
    public static RosterTimeline timeline() {
        // The volatile field is read once into a local, so the fast path does not read it again
        // after the null check.
        var loaded = timeline;
        if (loaded != null) {
            return loaded;
        }
        // Double-checked locking: the second null check under the class lock makes only one thread
        // parse the resource.
        synchronized (RosterAnimations.class) {
            if (timeline == null) {
                try (var input = RosterAnimations.class.getResourceAsStream(RESOURCE)) {
                    // A missing resource or an IOException surfaces as IllegalStateException and
                    // leaves the field null, so a later call tries again.
                    if (input == null) {
                        throw new IllegalStateException("Missing animation roster: " + RESOURCE);
                    }
                    // The reader decodes the roster explicitly as UTF-8 instead of the platform
                    // default charset.
                    timeline = RosterTimeline.read(new InputStreamReader(input, StandardCharsets.UTF_8));
                } catch (IOException exception) {
                    throw new IllegalStateException("Cannot read animation roster", exception);
                }
            }
            return timeline;
        }
    }

    /**
     * Contact window of one weapon hit, in seconds from clip start.
     */
    public record Hit(float open, float close) { }
    /**
     * Span in seconds during which turning is locked.
     */
    public record Window(float start, float end) { }
    /** One roster clip's timings in seconds. */
    public record Definition(String id, String path, float duration, float recovery, float chain,
            float transition, List<Hit> weaponHits, List<Window> turnLocks) { }

    /** Every roster clip as a validated definition in runtime seconds. */
    public static List<Definition> definitions() {
        var result = new ArrayList<Definition>();
        // Each clip's double timings are narrowed to float, and each weapon hit first passes
        // through AttackTickTiming.extend before conversion.
        for (var clip : timeline().clips().values()) {
            var definition = new Definition(clip.id(), clip.path(), (float) clip.duration(),
                    (float) clip.recovery(), (float) clip.chain(), (float) clip.transition(),
                    clip.weaponHits().stream().map(AttackTickTiming::extend)
                            .map(hit -> new Hit((float) hit.open(), (float) hit.close())).toList(),
                    clip.turnLocks().stream().map(window -> new Window((float) window.start(), (float) window.end())).toList());
            // Validation runs per clip, so a single bad clip makes the whole call throw and
            // nothing is returned.
            validate(definition);
            result.add(definition);
        }
        // The returned list is unmodifiable.
        return List.copyOf(result);
    }

    private static void validate(Definition definition) {
        // Duration must be positive and finite, and recovery and chain must lie within zero and
        // the duration; for example, duration 1.2 with recovery 0.9 passes, but chain 1.3 throws.
        if (definition.duration() <= 0.0F || !Float.isFinite(definition.duration())
                || definition.recovery() < 0.0F || definition.recovery() > definition.duration()
                || definition.chain() < 0.0F || definition.chain() > definition.duration()) {
            throw new IllegalArgumentException("Invalid animation roster duration: " + definition.id());
        }
        // Tracks the previous hit's close so an enforced ordering check rejects a hit that opens
        // before the previous one closed.
        float previous = 0.0F;
        for (var hit : definition.weaponHits()) {
            // Hit order is only enforced for clips whose art has no control profile.
            if (RosterArtControls.profile(timeline().clip(definition.id()).skill()) == null) {
                if (!(hit.open() >= previous)) {
                    throw new IllegalArgumentException("Invalid animation hit ordering: " + definition.id());
                }
            }
            // The comparisons are negated so a NaN bound also throws; with recovery 0.9, a hit
            // from 0.3 to 0.5 passes and a hit from 0.6 to 1.0 throws.
            if (!(hit.close() > hit.open()) || !(hit.close() <= definition.recovery())) {
                throw new IllegalArgumentException("Invalid animation hit ordering: " + definition.id());
            }
            // Updated whether or not ordering is enforced for this clip.
            previous = hit.close();
        }
        for (var window : definition.turnLocks()) {
            // Each turn window must start at or after zero, end strictly after its start, and end
            // no later than the duration.
            if (!(window.start() >= 0.0F)
                    || !(window.end() > window.start())
                    || !(window.end() <= definition.duration())) {
                throw new IllegalArgumentException("Invalid animation turning window: " + definition.id());
            }
        }
    }

    /**
     * Builds one main-hand phase per validated weapon hit, then attaches damage, stun, trail,
     * state and event data.
     */
    private static AttackAnimation attack(AnimationManager.AnimationAccessor<AttackAnimation> accessor, Definition definition) {
        var biped = (HumanoidArmature) Armatures.BIPED.get();
        List<Hit> hits = definition.weaponHits();
        var clip = timeline().clip(definition.id());
        // This list is indexed by hit position below, so it needs an entry for every hit whose
        // phase selects a weapon trail.
        var weaponTiming = RosterMeleeSelections.weaponPhases(clip);
        List<RosterTimeline.Phase> weaponPhases = new ArrayList<>();
        AttackAnimation.Phase[] result = new AttackAnimation.Phase[hits.size()];
        float previous = 0.0F;
        for (int index = 0; index < hits.size(); index++) {
            Hit hit = hits.get(index);
            boolean last = index == hits.size() - 1;
            // Worked example: with hits 0.2 to 0.4 and 0.6 to 0.8, duration 1.5 and recovery 1.0,
            // phase 0 runs from 0 to 0.6 with recovery 0.6, and phase 1 runs from 0.6 to 1.5 with
            // recovery max(0.8, 1.0) = 1.0.
            float end = last ? definition.duration() : hits.get(index + 1).open();
            float recovery = last ? Math.max(hit.close(), definition.recovery()) : end;
            // Each hit is one main-hand phase that lasts until the next hit opens.
            result[index] = new AttackAnimation.Phase(previous, hit.open(), hit.open(), hit.close(),
                    recovery, end, InteractionHand.MAIN_HAND, biped.toolR, null);
            // An empty sound event replaces the default swing sound for every phase.
            result[index].addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                    net.minecraft.sounds.SoundEvents.EMPTY);
            // Selected phases carry their own damage multiplier and stun reaction.
            var selection = MeleeSelections.VALUE.forPhase(clip, index);
            if (selection != null) {
                // The selection's health multiplier becomes this phase's damage multiplier.
                result[index].addProperty(yesman.epicfight.api.animation.property.AnimationProperty
                        .AttackPhaseProperty.DAMAGE_MODIFIER, yesman.epicfight.api.utils.math.ValueModifier
                                .multiplier(selection.healthMultiplier()));
                result[index].addProperty(yesman.epicfight.api.animation.property.AnimationProperty
                        .AttackPhaseProperty.STUN_TYPE, switch (selection.reaction()) {
                    case "knockdown", "blowaway", "launch", "slam" -> yesman.epicfight.world.damagesource.StunType.KNOCKDOWN;
                    case "long", "push", "weakpoint" -> yesman.epicfight.world.damagesource.StunType.LONG;
                    default -> yesman.epicfight.world.damagesource.StunType.SHORT;
                });
            }
            // A phase's trail timing is collected only when the selection asks for a weapon trail
            // at that index.
            if (MeleeSelections.VALUE.weaponTrail(clip, index)) {
                weaponPhases.add(weaponTiming.get(index));
            }
            // Each phase starts where the previous one ended, so the phases cover the clip without
            // gaps.
            previous = end;
        }
        // Only these two storm clip ids use GroundEffectAttack; every other clip gets a plain
        // AttackAnimation on the biped armature.
        boolean ground = definition.id().equals("biped_weapon_skill_storm_stomp_attack1")
                || definition.id().equals("biped_weapon_skill_storm_assault_attack1");
        AttackAnimation animation = ground
                ? new GroundEffectAttack(definition.transition(), accessor, result)
                : new AttackAnimation(definition.transition(), accessor, Armatures.BIPED, result);
        // Both attack builders set the same attack-speed factor and basis, so every roster attack
        // shares one speed setup.
        animation.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        animation.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        // Draws the equipped weapon's trail over the selected phases.
        if (!weaponPhases.isEmpty() && FMLEnvironment.dist == Dist.CLIENT) {
            ArtTrails.addEquippedWeapon(animation, weaponPhases);
        }
        // The Destined Death first attack also gets its own trail on the client, in addition to
        // any weapon trail.
        if ("biped_weapon_skill_destined_death_attack1".equals(definition.id())
                && FMLEnvironment.dist == Dist.CLIENT) {
            ArtTrails.addDestinedDeath(animation);
        }
        // States and events are attached before the fallback check below, so any trail added while
        // attaching events counts as an existing trail.
        states(animation, definition);
        events(animation, definition);
        // Without any trail so far, fall back to the equipped weapon's trail over all weapon phases.
        if (FMLEnvironment.dist == Dist.CLIENT
                && animation.getProperty(yesman.epicfight.api.client.animation.property
                        .ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of()).isEmpty()) {
            // The fallback passes the whole weapon timing list, not only the selected phases.
            ArtTrails.addEquippedWeapon(animation, weaponTiming);
        }
        return animation;
    }

    /** Whether the art, with or without the mod namespace, is a paired art. */
    public static boolean pairedArt(String art) {
        // Both "savage_claws" and "bks_weapon_arts:savage_claws" return true, while null returns
        // false.
        return art != null && PAIRED_ARTS.contains(
                art.startsWith("bks_weapon_arts:") ? art : "bks_weapon_arts:" + art);
    }

    /**
     * Builds attack phases from the clip's tool-joint phases, merging phases whose contact
     * windows overlap into one window.
     */
    private static AttackAnimation assembledAttack(AnimationManager.AnimationAccessor<AttackAnimation> accessor, Definition definition) {
        var biped = (HumanoidArmature) Armatures.BIPED.get();
        var clip = timeline().clip(definition.id());
        // Only joints starting with Tool_ count, and they are sorted by pre-delay so the merge
        // below scans them in time order.
        List<RosterTimeline.Phase> tool = clip.phases().stream()
                .filter(phase -> phase.joint().startsWith("Tool_"))
                .sorted(Comparator.comparingDouble(RosterTimeline.Phase::preDelay)).toList();
        List<AttackAnimation.Phase> result = new ArrayList<>();
        int index = 0;
        while (index < tool.size()) {
            var first = tool.get(index++);
            // The window's open and close are converted from the phase's pre-delay and contact
            // through AttackTickTiming.
            float open = (float) AttackTickTiming.open(first.preDelay());
            float close = (float) AttackTickTiming.close(first.contact());
            // The first phase counts as left for any tool joint other than Tool_R, while merged
            // phases set left only for Tool_L exactly.
            boolean right = first.joint().equals("Tool_R");
            boolean left = !right;
            // Phases that open before the current window closes join it.
            while (index < tool.size() && AttackTickTiming.open(tool.get(index).preDelay()) < close) {
                var next = tool.get(index++);
                close = Math.max(close, (float) AttackTickTiming.close(next.contact()));
                right |= next.joint().equals("Tool_R");
                left |= next.joint().equals("Tool_L");
            }
            // A window ends where the next window opens, and the last window ends at the clip
            // duration; recovery follows the same split, with the last window using at least its
            // close.
            float end = index < tool.size() ? (float) AttackTickTiming.open(tool.get(index).preDelay())
                    : definition.duration();
            float recovery = index < tool.size() ? end : Math.max(close, definition.recovery());
            List<AttackAnimation.JointColliderPair> colliders = new ArrayList<>();
            // Colliders follow whichever tools took part in the window.
            if (right) {
                colliders.add(AttackAnimation.JointColliderPair.of(biped.toolR, null));
            }
            if (left) {
                colliders.add(AttackAnimation.JointColliderPair.of(biped.toolL, null));
            }
            // Left-only windows strike with the off hand unless the art is paired.
            result.add(new AttackAnimation.Phase(result.isEmpty() ? 0.0F : result.get(result.size() - 1).end,
                    open, open, close, recovery, Math.max(end, close),
                    right || PAIRED_ARTS.contains("bks_weapon_arts:" + clip.skill())
                            ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                    colliders.toArray(AttackAnimation.JointColliderPair[]::new)));
        }
        AttackAnimation animation = new AttackAnimation(definition.transition(), accessor, Armatures.BIPED,
                result.toArray(AttackAnimation.Phase[]::new));
        // Silence the default swing sound and apply the selected stun reactions.
        for (var phase : animation.phases) {
            phase.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty.SWING_SOUND,
                    net.minecraft.sounds.SoundEvents.EMPTY);
            // Stun reactions are looked up at each phase's pre-delay, the merged window's open;
            // unlike attack(), no damage multiplier is applied here.
            var selection = MeleeSelections.VALUE.atContact(clip, phase.preDelay);
            if (selection != null) {
                phase.addProperty(yesman.epicfight.api.animation.property.AnimationProperty
                        .AttackPhaseProperty.STUN_TYPE, switch (selection.reaction()) {
                    case "knockdown", "blowaway", "launch", "slam" -> yesman.epicfight.world.damagesource.StunType.KNOCKDOWN;
                    case "long", "push", "weakpoint" -> yesman.epicfight.world.damagesource.StunType.LONG;
                    default -> yesman.epicfight.world.damagesource.StunType.SHORT;
                });
            }
        }
        animation.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        animation.addProperty(yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        // Trails cover both hands when the clip's particle profile has schools for both.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            var profile = ParticleSchoolProfiles.profile(definition.id());
            // The trail receives the sorted tool phases rather than the merged windows.
            ArtTrails.addEquippedWeapon(animation, tool,
                    profile != null && profile.handSchools().containsKey("MAIN_HAND")
                            && profile.handSchools().containsKey("OFF_HAND"));
        }
        // States and events go on last, just as in attack().
        states(animation, definition);
        events(animation, definition);
        return animation;
    }

    /**
     * Attaches sounds, coatings, visual hooks and timed effect markers; the client-only helpers
     * are touched only when running on the client.
     */
    private static void events(ActionAnimation animation, Definition definition) {
        ArtTakeoffSound.attach(animation, definition.id());
        ArtSwingSounds.attach(animation, definition.id());
        // The coating callback forwards the wielder, hand, element and duration to
        // WeaponCoatingLink and does not pass the stack on.
        com.bk.arts.compat.MagicalTrailCoatings.attach(animation, definition.id(),
                (wielder, stack, hand, element, durationTicks) -> com.bk.arts.compat
                        .WeaponCoatingLink.applyTimedWeaponArt(wielder, hand, element, durationTicks));
        if (FMLEnvironment.dist == Dist.CLIENT) {
            com.bk.arts.client.VisualTrailProfiles.attach(animation, definition.id());
            com.bk.arts.client.SourceChargeAudio.attach(animation, definition.id());
        }
        com.bk.arts.vfx.effect.DestinedDeathTrail.attach(animation, definition.id());
        com.bk.arts.vfx.effect.CrucibleWings.attach(animation, definition.id());
        // Markers that are not dispatchable within the clip duration are skipped; each remaining
        // marker fires on the server at the tick close of its start time.
        for (var marker : RosterEffectHooks.events(definition.id())) {
            if (!marker.dispatchable(definition.duration())) {
                continue;
            }
            animation.addEvents(AnimationEvent.InTimeEvent.create(
                    (float) AttackTickTiming.close(marker.start()),
                    (player, current, parameters) -> RosterEffectHooks.dispatch(
                            definition.id(), marker, player),
                    AnimationEvent.Side.SERVER));
        }
        // Effects finish only when the end event's first parameter is true; playback and skill are always told.
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (player, current, parameters) -> {
            // Boolean.TRUE.equals treats a null or non-Boolean first parameter as not ended.
            boolean ended = Boolean.TRUE.equals(parameters.first());
            if (ended) {
                RosterEffectHooks.finish(definition.id(), player);
            }
            com.bk.arts.art.RosterReviewPlayback.animationEnded(definition.id(), player, ended);
            RosterArtSkill.animationEnded(definition.id(), player, ended);
        }, AnimationEvent.Side.SERVER));
    }

    /** Registers an accessor for every roster clip. */
    static void build(AnimationManager.AnimationBuilder builder) {
        // Clearing first lets a rebuild replace the previous registrations instead of mixing old
        // and new accessors.
        ACCESSORS.clear();
        NAMES.clear();
        // definitions() validates every clip before the loop runs, so an invalid roster throws
        // after the maps were cleared and before any accessor is registered.
        for (var definition : definitions()) {
            var clip = timeline().clip(definition.id());
            var profile = RosterArtControls.profile(clip.skill());
            // Hold and walk stages of profiled arts register as looping poses.
            var poseRole = timeline().art(clip.skill()).stages().get(timeline().stageOf(clip.id())).role();
            // The branches are checked in order (pose, assembled attack, action, hit attack), and
            // the first match wins; a profiled hold stage becomes a looping pose even if it has
            // tool phases.
            if (profile != null && ("hold".equals(poseRole) || "walk".equals(poseRole))) {
                AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
                // Walk stages become looping movement animations, and hold stages become looping
                // static animations that use the clip's transition.
                if ("walk".equals(poseRole)) {
                    accessor = builder.<MovementAnimation>nextAccessor(definition.path(), created ->
                            new MovementAnimation(true, created, Armatures.BIPED));
                } else {
                    accessor = builder.<StaticAnimation>nextAccessor(definition.path(), created -> {
                        return new StaticAnimation(definition.transition(), true, created, Armatures.BIPED);
                    });
                }
                // The muleta hold also registers an upper-body layer of the same pose.
                if ("muleta_hold".equals(clip.stage())) {
                    // The upper-body layer is registered under a fixed path, and only client
                    // builds apply the layer itself.
                    MULETA_WALK = builder.nextAccessor("biped/assembled_arts/muleta_hold_upper", created -> {
                        StaticAnimation animation = new StaticAnimation(definition.transition(), true, created, Armatures.BIPED);
                        if (net.neoforged.fml.loading.FMLEnvironment.dist
                                == net.neoforged.api.distmarker.Dist.CLIENT) {
                            com.bk.arts.client.UpperHoldLayer.apply(animation);
                        }
                        return animation;
                    });
                }
                // Each branch writes both maps before continuing, which keeps nameOf and byName in
                // step.
                ACCESSORS.put(definition.id(), accessor);
                NAMES.put(accessor, definition.id());
                continue;
            }
            // Profiled clips with tool-joint phases are rebuilt from those phases.
            if (profile != null && clip.phases().stream().anyMatch(phase -> phase.joint().startsWith("Tool_"))) {
                // Profiled clips with tool-joint phases are assembled lazily when the builder
                // creates the animation.
                AnimationManager.AnimationAccessor<AttackAnimation> accessor = builder.nextAccessor(definition.path(),
                        created -> assembledAttack(created, definition));
                ACCESSORS.put(definition.id(), accessor);
                NAMES.put(accessor, definition.id());
                continue;
            }
            // Clips without weapon hits play as actions; the Gold Breaker flight and landing
            // use their own action types.
            if (definition.weaponHits().isEmpty()) {
                AnimationManager.AnimationAccessor<ActionAnimation> accessor = builder.nextAccessor(
                        definition.path(), created -> {
                            // The Gold Breaker landing and flight are chosen by exact clip id;
                            // every other hitless clip becomes a plain biped action.
                            ActionAnimation animation = "biped_weapon_skill_gold_breaker_attack1_end"
                                    .equals(definition.id())
                                    ? new GoldBreakerLanding(definition.transition(), created)
                                    : "biped_weapon_skill_gold_breaker_attack1".equals(definition.id())
                                            ? new GoldBreakerFlight(definition.transition(), created)
                                            : new ActionAnimation(definition.transition(), created, Armatures.BIPED);
                            states(animation, definition);
                            events(animation, definition);
                            return animation;
                        });
                ACCESSORS.put(definition.id(), accessor);
                NAMES.put(accessor, definition.id());
                continue;
            }
            // This is reached only by clips that have weapon hits and either lack a control
            // profile or have no tool-joint phase.
            AnimationManager.AnimationAccessor<AttackAnimation> accessor = builder.nextAccessor(definition.path(),
                    created -> attack(created, definition));
            ACCESSORS.put(definition.id(), accessor);
            NAMES.put(accessor, definition.id());
        }
    }

    /** Upper-body muleta hold layer, or null before registration. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> muletaWalk() {
        // Stays null until build() registers a muleta_hold clip.
        return MULETA_WALK;
    }

    private static void states(ActionAnimation animation, Definition definition) {
        // Vertical motion is attached before the state locks are set.
        ArtVerticalMotion.attach(animation, definition.id());

        // Movement, living motion and action locks last until recovery.
        float recovery = definition.recovery();
        WalkingSkillPose.attach(animation, definition.id());
        // The movement lock is set to true unless WalkingSkillPose allows walking for this clip.
        animation.newTimePair(0.0F, recovery)
                .addStateRemoveOld(EntityState.MOVEMENT_LOCKED, !WalkingSkillPose.allows(definition.id()));
        animation.newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
        animation.newTimePair(0.0F, recovery).addStateRemoveOld(EntityState.INACTION, true);
        // The combo lock ends at a time that ArtRecoveryInputs derives from the clip id, duration
        // and recovery, not necessarily at recovery.
        animation.newTimePair(0.0F, ArtRecoveryInputs.basicAttackLockEnd(
                definition.id(), definition.duration(), recovery))
                .addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        // Skills cannot be executed until the chain point.
        animation.newTimePair(0.0F, definition.chain()).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        // Turning is free by default and locked only inside authored turn windows.
        animation.newTimePair(0.0F, 0.0F)
                .addStateRemoveOld(EntityState.TURNING_LOCKED, false);
        // Each authored window adds a lock without removing the others, so overlapping windows all
        // apply.
        for (var window : definition.turnLocks()) {
            animation.newTimePair(window.start(), window.end())
                    .addState(EntityState.TURNING_LOCKED, true);
        }
    }

    /**
     * A holder class, so the melee selections are built from the roster on first use inside
     * attack() or assembledAttack(), and JVM class initialization builds them only once.
     */
    private static final class MeleeSelections {
        static final RosterMeleeSelections VALUE = RosterMeleeSelections.bundled(RosterAnimations.timeline());
    }
}
