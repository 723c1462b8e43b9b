/*
 * Holds a map from clip and source-event keys to lists of effect choices, loaded at server start
 * or by the reload command from a config file layered over a shipped resource. Timeline effects
 * arrive through dispatch, which hands off to legacy payloads or calls play. play resolves each
 * choice for the wielder, captures a combat profile for damaging ones, runs cast inside
 * WeaponDirection.run, and may then apply a weapon coating. The query methods read the same map so
 * callers can decide whether gameplay, damage, trails or coatings should run. Server stop empties
 * the map and clears the effect state holders.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.AttackTickTiming;
import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.SourceVisualWindows;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Loads creator-selectable effects for source events and dispatches their timeline effects. */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class RosterEffectBindings {
	/**
	 * Shipped selections on the classpath; reload copies them to the config path when that file is
	 * missing and also merges them underneath the config file's entries.
	 */
	private static final String RESOURCE = "/assets/bks_weapon_arts/weapon_art_effect_bindings.json";
	/**
	 * Never mutated in place: reload builds an immutable map and swaps it in, and server stop
	 * swaps in an empty one, so readers on any thread see either the whole old map or the whole
	 * new one.
	 */
	private static volatile Map<EffectStageConfig.Key, List<EffectStageConfig.Choice>> selections = Map.of();

	private RosterEffectBindings() {
	}

	public static Path configPath() {
		return FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-effects.json");
	}

	@SubscribeEvent
	public static void serverStarting(ServerStartingEvent event) {
		// Previous selections survive a failure because reload assigns the field only after every
		// read and check has succeeded.
		try {
			reload();
		} catch (IOException | RuntimeException exception) {
			BKWeaponArts.LOGGER.error("Weapon-art effect selections were not loaded; previous selections retained", exception);
		}
	}

	/** Returns -1 unless the server explicitly selected Destined Death. */
	public static float destinedDeathDamage(LivingEntity caster) {
		// Uses one fixed key (this clip at event 40) and takes the first DESTINED_DEATH choice
		// listed under it; other choices at that key are ignored.
		EffectStageConfig.Choice selected = selections.getOrDefault(new EffectStageConfig.Key(
				"biped_weapon_skill_destined_death_attack1", 40), List.of()).stream()
				.filter(choice -> choice.type() == EffectStageConfig.Type.DESTINED_DEATH)
				.findFirst()
				.orElse(null);
		if (selected == null)
			return -1f;
		var attack = caster.getAttribute(Attributes.ATTACK_DAMAGE);
		// A caster without an attack attribute returns 0, so callers can tell "selected but no
		// damage" apart from -1 "not selected". For example, attack 10 with scale 0.5 gives 5.
		return attack == null ? 0f : (float) (attack.getValue() * selected.healthDamageScale());
	}

	/**
	 * Converts seconds to ticks at 20 per second, with a floor of 1. A matching phase wins over a
	 * matching effect, and an unknown clip or an event with neither gives 1. For an effect with
	 * start 0.25 and end 0.75 in a 1.0 s clip: (0.75 - 0.25) * 20 = 10 ticks.
	 */
	private static int contactTicks(String clip, int sourceEvent) {
		var timeline = RosterAnimations.timeline().clip(clip);
		if (timeline == null)
			return 1;
		for (var phase : timeline.phases()) {
			if (phase.sourceEvent() == sourceEvent) {
				// The contact time is clamped to the clip duration before the timing helpers run,
				// and the result is rounded rather than ceiled as in the effect branch below.
				return Math.max(1, (int) Math.round((AttackTickTiming.close(Math.min(phase.contact(), timeline.duration())) - AttackTickTiming.open(phase.preDelay()))
						* 20.0));
			}
		}
		for (var effect : timeline.effects()) {
			if (effect.sourceEvent() == sourceEvent)
				return Math.max(1, (int) Math.ceil((Math.min(effect.end(), timeline.duration()) - effect.start()) * 20.0));
		}
		return 1;
	}

	/**
	 * WIND and ROT have no element and map to NONE. DEATH throws, so callers must branch on DEATH
	 * before calling this, as cast does.
	 */
	private static Element element(EffectStageConfig.SchoolChoice value) {
		return switch (value) {
			case NONE, WIND -> Element.NONE;
			case FIRE -> Element.FIRE;
			case FROST -> Element.FROST;
			case LIGHTNING -> Element.LIGHTNING;
			case HOLY -> Element.HOLY;
			case GLINTSTONE -> Element.GLINT;
			case GRAVITY -> Element.MAGIC;
			case DARK -> Element.DARK;
			case BLOOD -> Element.BLOOD;
			case POISON -> Element.POISON;
			case FRENZY -> Element.FRENZY;
			case VELVET -> Element.VELVET;
			case ROT -> Element.NONE;
			case DEATH -> throw new IllegalArgumentException("Death requires its dedicated source effect");
		};
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent registration) {
		// Needs permission level 2. The bare command reports the selection count and returns it as
		// the command result.
		registration.getDispatcher().register(Commands.literal("bkarteffects")
				.requires(source -> source.hasPermission(2))
				.executes(context -> {
					context.getSource().sendSuccess(() -> Component.literal("Effect selections: "
							+ selections.size() + " source events. /bkarteffects reload or preview <clip> <event>. File: "
							+ configPath()), false);
					return selections.size();
				})
				.then(Commands.literal("ignition_school")
						.then(Commands.argument("school", StringArgumentType.word())
								.suggests((context, builder) -> SharedSuggestionProvider.suggest(List.of("auto",
										"fire", "frost", "lightning", "holy", "glintstone", "gravity", "dark", "blood",
										"poison", "wind", "death"), builder))
								.executes(context -> {
									// The school name is upper-cased, so any case of a
									// SchoolChoice name is accepted, including names missing from
									// the suggestion list.
									ServerPlayer player = context.getSource().getPlayerOrException();
									String school = StringArgumentType.getString(context, "school").toUpperCase(Locale.ROOT);
									// AUTO removes the stored key, so the player falls back to the
									// behaviour described in the reply below.
									if (school.equals("AUTO")) {
										player.getPersistentData().remove("bk_ignition_school");
									} else {
										try {
											// valueOf throws IllegalArgumentException for an
											// unknown name, which becomes a failure message. NONE
											// instead returns 0 silently and leaves the stored
											// value unchanged.
											if (EffectStageConfig.SchoolChoice.valueOf(school) == EffectStageConfig.SchoolChoice.NONE)
												return 0;
										} catch (IllegalArgumentException exception) {
											context.getSource().sendFailure(Component.literal("Unknown active element"));
											return 0;
										}
										player.getPersistentData().putString("bk_ignition_school", school);
									}
									context.getSource().sendSuccess(() -> Component.literal("Ignition element: " + school
											+ " (auto uses weapon essence, otherwise Frost)"), false);
									return 1;
								})))
				.then(Commands.literal("reload").executes(context -> {
					// Reuses the startup reload path, so a bad file leaves the current selections
					// in place and only the exception message is shown.
					try {
						int loaded = reload();
						context.getSource().sendSuccess(() -> Component.literal("Loaded " + loaded
								+ " source-event effect selections."), false);
						return loaded;
					} catch (IOException | RuntimeException exception) {
						context.getSource().sendFailure(Component.literal("Effect selections kept: " + exception.getMessage()));
						return 0;
					}
				}))
				.then(Commands.literal("preview")
						.then(Commands.argument("clip", StringArgumentType.word())
								.suggests((context, builder) -> SharedSuggestionProvider.suggest(selections.keySet()
										.stream().map(EffectStageConfig.Key::clip).distinct(), builder))
								.then(Commands.argument("event", IntegerArgumentType.integer(0)).executes(context -> {
									// Event must be zero or greater. Suggestions come from clips
									// that currently have selections.
									ServerPlayer player = context.getSource().getPlayerOrException();
									String clip = StringArgumentType.getString(context, "clip");
									int event = IntegerArgumentType.getInteger(context, "event");
									// Any FIRE_AFTERSLASH choice at this key blocks the preview,
									// and the player is pointed to the full-roster play command
									// instead.
									if (selections.getOrDefault(new EffectStageConfig.Key(clip, event), List.of()).stream()
											.anyMatch(choice -> choice.type() == EffectStageConfig.Type.FIRE_AFTERSLASH)) {
										context.getSource().sendFailure(Component.literal("This effect needs full animation playback: /bkartroster play cursed_blood_slice "
												+ RosterAnimations.timeline().clip(clip).stage()
												+ ". Full roster review has active weapon contact and selected effect damage."));
										return 0;
									}
									// Preview mode uses unresolved choices, zero damage, a
									// 1200-tick duration and no coatings.
									int applied = play(player.serverLevel(), player, clip, event, true);
									context.getSource().sendSuccess(() -> Component.literal("Played " + applied
											+ " selected effects without damage; effect-only preview, not the full animation."), false);
									return applied;
								})))));
	}

	@SubscribeEvent
	public static void serverStopped(ServerStoppedEvent event) {
		// Resets the selections and every effect state holder so nothing carries into the next
		// server session in the same process.
		selections = Map.of();
		WeaponArtCoatings.clear();
		CursedBloodSlice.clear();
		DestinedDeathAftermath.clear();
		DestinedDeathTrail.clear();
		IgnitionArt.clear();
		ElfriedeBlackflame.clear();
		LegacyRosterPayloads.clear();
	}

	/**
	 * A legacy payload applies only while no selection exists at source event 10000 for the clip;
	 * adding an entry under that key turns legacy handling off for the whole clip.
	 */
	private static boolean legacySelected(String clip) {
		return LegacyRosterPayloads.owns(clip)
				&& !selections.containsKey(new EffectStageConfig.Key(clip, 10000));
	}

	/** Returns true when the source event has a selection or a legacy payload. */
	public static boolean bound(String clip, int sourceEvent) {
		return selections.containsKey(new EffectStageConfig.Key(clip, sourceEvent))
				|| LegacyRosterPayloads.bound(clip, sourceEvent);
	}

	public static void dispatch(String clip, RosterTimeline.Effect effect, LivingEntityPatch<?> patch) {
		// Only server levels run effects; on a client level this returns without doing anything.
		if (!(patch.getOriginal().level() instanceof ServerLevel level))
			return;
		// A config selection takes precedence over a legacy payload for the same event; the legacy
		// cast runs only when no selection exists.
		if (!selections.containsKey(new EffectStageConfig.Key(clip, effect.sourceEvent()))
				&& LegacyRosterPayloads.bound(clip, effect.sourceEvent())) {
			LegacyRosterPayloads.cast(level, patch.getOriginal(), clip, effect.sourceEvent());
			return;
		}
		play(level, patch.getOriginal(), clip, effect.sourceEvent(), false);
	}

	/**
	 * Returns the number of keys after merging. Any IOException or runtime failure propagates
	 * before the field is touched.
	 */
	public static int reload() throws IOException {
		Path path = configPath();
		// On first run the shipped file is copied out, so the config and the shipped base start
		// out identical.
		if (!Files.exists(path)) {
			Files.createDirectories(path.getParent());
			try (InputStream source = RosterEffectBindings.class.getResourceAsStream(RESOURCE)) {
				if (source == null)
					throw new IOException("Missing shipped effect selections");
				Files.copy(source, path);
			}
		}
		Map<EffectStageConfig.Key, List<EffectStageConfig.Choice>> updated;
		try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			updated = EffectStageConfig.read(reader, RosterAnimations.timeline());
		}
		// The shipped resource is read on every reload and used as the base. Config keys replace
		// shipped keys as whole lists: shipped {A, B} plus config {B'} gives {A, B'}, so removing
		// a key from the config does not remove the shipped entry for it.
		try (InputStream source = RosterEffectBindings.class.getResourceAsStream(RESOURCE)) {
			if (source == null)
				throw new IOException("Missing shipped effect selections");
			Map<EffectStageConfig.Key, List<EffectStageConfig.Choice>> shipped = EffectStageConfig.read(
					new InputStreamReader(source, StandardCharsets.UTF_8), RosterAnimations.timeline());
			var merged = new LinkedHashMap<>(shipped);
			merged.putAll(updated);
			updated = Map.copyOf(merged);
		}
		// Every damaging choice has its named combat profile looked up before the swap, so any
		// exception from that lookup aborts the reload with the old selections still active.
		for (var choices : updated.values()) {
			for (EffectStageConfig.Choice choice : choices) {
				if (choice.damaging())
					EffectCombatProfile.named(choice.combatProfile());
			}
		}
		selections = updated;
		return updated.size();
	}

	/** @return whether a logical selection will cause independent damage */
	public static boolean hasIndependentDamage(String clip, LivingEntity owner) {
		// A legacy payload counts as damaging. Otherwise every event of the clip is checked after
		// variant resolution. A projectile with no school and a piercing fang with no resolved
		// school are excluded, matching the cases where cast produces nothing.
		if (legacySelected(clip))
			return true;
		return selections.entrySet().stream().anyMatch(entry -> entry.getKey().clip().equals(clip)
				&& entry.getValue().stream().anyMatch(choice -> {
					choice = ReviewedArtVariants.resolve(owner, clip, choice);
					return choice.damaging()
							&& (choice.type() != EffectStageConfig.Type.PROJECTILE || choice.school() != EffectStageConfig.SchoolChoice.NONE)
							&& (choice.type() != EffectStageConfig.Type.PIERCING_FANG
									|| PiercingFang.school(owner, choice.school()) != null);
				}));
	}

	/** @return false when the clip's visuals are disabled or every explicit selection removes the trail */
	public static boolean weaponTrailsEnabled(String clip) {
		// Disabled clip visuals always turn trails off, and a clip with no trail keys keeps them.
		// Otherwise trails stay on if any trail key has no selection or keeps a TRAIL or
		// WEAPON_TRAIL choice.
		if (SourceVisualWindows.disabled(clip))
			return false;
		List<EffectStageConfig.Key> keys = WeaponTrailSelections.keys(clip);
		if (keys.isEmpty())
			return true;
		return keys.stream().anyMatch(key -> !selections.containsKey(key) || selections.get(key).stream()
				.anyMatch(choice -> choice.type() == EffectStageConfig.Type.TRAIL
						|| choice.type() == EffectStageConfig.Type.WEAPON_TRAIL));
	}

	/** @return the loaded creator coating choice, supporting all authored move sources */
	public static String coatingSchool(String clip, LivingEntity owner) {
		// Gathers all of the clip's choices in ascending source-event order, resolved for this
		// owner. Non-coating choices decide first, and COATING choices are a fallback. Example:
		// event 10 TRAIL with school NONE, event 20 COATING FIRE, event 30 EXPLOSION FROST gives
		// FROST, because 10 is passed over for having no school and 20 is left for the second
		// pass.
		var choices = selections.entrySet().stream()
				.filter(entry -> entry.getKey().clip().equals(clip))
				.sorted(Comparator.comparingInt(entry -> entry.getKey().sourceEvent()))
				.flatMap(entry -> entry.getValue().stream())
				.map(choice -> ReviewedArtVariants.resolve(owner, clip, choice))
				.toList();
		for (var choice : choices) {
			if (choice.type() == EffectStageConfig.Type.NONE || choice.type() == EffectStageConfig.Type.COATING)
				continue;
			// These types derive their school from the owner through their own resolvers, and a
			// null result becomes the string "NONE" rather than falling through to later choices.
			if (choice.type() == EffectStageConfig.Type.WEAPON_TRAIL
					|| choice.type() == EffectStageConfig.Type.PIERCING_FANG) {
				var school = PiercingFang.school(owner, choice.school());
				return school == null ? "NONE" : school.name();
			}
			if (choice.type() == EffectStageConfig.Type.IGNITION) {
				var school = IgnitionArt.school(owner, choice.school());
				return school == null ? "NONE" : school.name();
			}
			if (choice.school() != EffectStageConfig.SchoolChoice.NONE)
				return choice.school().name();
		}
		// Reached only when no earlier choice decided; the first COATING choice's school is used
		// as written.
		for (var choice : choices) {
			if (choice.type() == EffectStageConfig.Type.COATING)
				return choice.school().name();
		}
		// Null tells resolvedCoatingSchool to use the variant default instead.
		return null;
	}

	/** @return the creator-selected school or the reviewed variant default */
	public static String resolvedCoatingSchool(String clip, LivingEntity owner, EffectStageConfig.SchoolChoice fallback) {
		String selected = coatingSchool(clip, owner);
		// Example: with no deciding selection and a fallback of FIRE, this returns the school
		// ReviewedArtVariants picks for this owner and clip from FIRE.
		return selected != null ? selected : ReviewedArtVariants.school(owner, clip, fallback).name();
	}

	/**
	 * A SOURCE_ART choice on an event that SourceArtEffects marks cosmetic does not count as a
	 * selected effect and never triggers a coating.
	 */
	private static boolean cosmetic(EffectStageConfig.Key key, EffectStageConfig.Choice choice) {
		return choice.type() == EffectStageConfig.Type.SOURCE_ART
				&& SourceArtEffects.cosmetic(key.clip(), key.sourceEvent());
	}

	/** @return whether any creator selection can produce visible or mechanical output */
	public static boolean hasSelectedEffect(String clip) {
		// Owner-independent check: Elfriede blackflame availability or an active legacy payload is
		// enough, and otherwise any choice other than NONE that is not cosmetic.
		if (ElfriedeBlackflame.available(clip) || legacySelected(clip))
			return true;
		return selections.entrySet().stream().anyMatch(entry -> entry.getKey().clip().equals(clip)
				&& entry.getValue().stream().anyMatch(choice -> choice.type() != EffectStageConfig.Type.NONE
						&& !cosmetic(entry.getKey(), choice)));
	}

	/** @return whether gameplay should run after removing no-ops for this wielder */
	public static boolean hasSelectedEffect(String clip, LivingEntity owner) {
		// Unlike the single-argument overload, a disabled clip returns false even when blackflame
		// or a legacy payload is present.
		if (SourceVisualWindows.disabled(clip))
			return false;
		if (ElfriedeBlackflame.available(clip) || legacySelected(clip))
			return true;
		// Each type filter mirrors a case where cast returns false or does nothing for this owner,
		// such as WEAPON_TRAIL when the owner's element is NONE, so gameplay is skipped when every
		// choice would be a no-op.
		return selections.entrySet().stream().anyMatch(entry -> entry.getKey().clip().equals(clip)
				&& entry.getValue().stream().anyMatch(choice -> choice.type() != EffectStageConfig.Type.NONE
						&& !cosmetic(entry.getKey(), choice)
						&& (choice.type() != EffectStageConfig.Type.SOURCE_ART
								|| SourceArtEffects.magical(clip)
								|| ReviewedArtVariants.school(owner, clip, choice.school()) != EffectStageConfig.SchoolChoice.NONE)
						&& (choice.type() != EffectStageConfig.Type.PROJECTILE
								|| ReviewedArtVariants.school(owner, clip, choice.school()) != EffectStageConfig.SchoolChoice.NONE)
						&& (choice.type() != EffectStageConfig.Type.PIERCING_FANG
								|| PiercingFang.school(owner, choice.school()) != null)
						&& (choice.type() != EffectStageConfig.Type.WEAPON_TRAIL
								|| Element.of(owner) != Element.NONE)));
	}

	/** @return the number of selected effects that were cast */
	public static int play(ServerLevel level, LivingEntity owner, String clip, int sourceEvent, boolean preview) {
		// Returns 0 for a disabled clip before looking at selections. Preview lasts 1200 ticks (60
		// s); gameplay lasts the contact window from contactTicks.
		if (SourceVisualWindows.disabled(clip))
			return 0;
		var choices = selections.getOrDefault(new EffectStageConfig.Key(clip, sourceEvent), List.of());
		int duration = preview ? 1200 : contactTicks(clip, sourceEvent);
		// A one-element array lets the lambdas below increment the count.
		int[] count = {0};
		WeaponDirection.run(owner, () -> {
			for (EffectStageConfig.Choice entry : choices) {
				var choice = preview ? entry : ReviewedArtVariants.resolve(owner, clip, entry);
				// A profile is captured only for damaging choices. When one exists, the cast runs
				// inside profile.run; otherwise it runs directly.
				var profile = choice.damaging() ? ExpandedEffectTargets.capture(EffectCombatProfile.named(choice.combatProfile()), owner) : null;
				Runnable cast = () -> {
					if (cast(level, owner, choice, profile, preview, duration, clip, sourceEvent)) {
						count[0]++;
						// After a successful gameplay cast, a coating is applied unless the choice
						// is cosmetic, the same key already has a COATING choice, or the type is
						// NONE, PIERCING_FANG, IGNITION or COATING. A choice with no school
						// qualifies only as WEAPON_TRAIL or FROST_CHARGE. WEAPON_TRAIL coats with
						// the owner's element school because its own school is not checked.
						if (!preview && !cosmetic(new EffectStageConfig.Key(clip, sourceEvent), choice)
								&& choices.stream().noneMatch(other -> other.type() == EffectStageConfig.Type.COATING)
								&& choice.type() != EffectStageConfig.Type.NONE
								&& (choice.school() != EffectStageConfig.SchoolChoice.NONE || choice.type() == EffectStageConfig.Type.WEAPON_TRAIL
										|| choice.type() == EffectStageConfig.Type.FROST_CHARGE)
								&& choice.type() != EffectStageConfig.Type.PIERCING_FANG
								&& choice.type() != EffectStageConfig.Type.IGNITION
								&& choice.type() != EffectStageConfig.Type.COATING)
							WeaponArtCoatings.apply(owner, choice.type() == EffectStageConfig.Type.WEAPON_TRAIL
									? Element.of(owner).school().name() : choice.school().name());
					}
				};
				if (profile == null)
					cast.run();
				else
					profile.run(cast);
			}
		});
		return count[0];
	}

	private static boolean cast(ServerLevel level, LivingEntity owner, EffectStageConfig.Choice choice,
			EffectCombatProfile profile, boolean preview, int duration, String clip, int sourceEvent) {
		// Damage is attack times the choice scale, for example 8 * 1.5 = 12. It is 0 in preview or
		// when the owner has no attack attribute.
		var attack = owner.getAttribute(Attributes.ATTACK_DAMAGE);
		float damage = preview || attack == null ? 0f : (float) (attack.getValue() * choice.healthDamageScale());
		// These types delegate to their own classes and return those classes' success flags;
		// COATING never succeeds in preview.
		if (choice.type() == EffectStageConfig.Type.SOURCE_ART)
			return SourceArtEffects.cast(level, owner, clip, sourceEvent, choice, profile, damage, preview);
		if (choice.type() == EffectStageConfig.Type.PIERCING_FANG)
			return PiercingFang.cast(level, owner, choice, profile, damage, preview);
		if (choice.type() == EffectStageConfig.Type.DESTINED_DEATH)
			return DestinedDeathAftermath.emit(level, owner, clip, sourceEvent, damage, preview);
		if (choice.type() == EffectStageConfig.Type.COATING)
			return !preview && WeaponArtCoatings.applyAuthored(owner, resolvedCoatingSchool(clip, owner, choice.school()));
		if (choice.type() == EffectStageConfig.Type.IGNITION)
			return IgnitionArt.cast(level, owner, clip, sourceEvent, choice, damage, preview);
		if (choice.type() == EffectStageConfig.Type.FROST_CHARGE) {
			FrostCharge.cast(level, owner, clip, damage, profile, duration);
			// FROST_CHARGE always counts as cast.
			return true;
		}
		if (choice.type() == EffectStageConfig.Type.WEAPON_TRAIL) {
			Element element = Element.of(owner);
			if (element == Element.NONE)
				return false;
			// The trail never outlasts the contact window: a choice of 30 ticks with 12 contact
			// ticks gives 12.
			ElementalArts.slashLook(owner, element, Math.min(choice.durationTicks(), duration));
			return true;
		}
		// DEATH is mapped here before element() is called, since element() throws for it.
		Element element = choice.school() == EffectStageConfig.SchoolChoice.DEATH
				? Element.DARK
				: element(choice.school());
		// A school of NONE falls back to WIND visuals for the cases below.
		School school = choice.school() == EffectStageConfig.SchoolChoice.NONE
				? School.WIND
				: PiercingFang.configured(choice.school());
		Vec3 origin = owner.position();
		return switch (choice.type()) {
			case TRAIL -> {
				ElementalArts.slashLook(owner, ReviewedArtVariants.wake(choice.school()),
						Math.min(choice.durationTicks(), duration));
				yield true;
			}
			case PROTECTION -> ArtTimedProtection.cast(level, owner, clip, preview);
			// Outside preview, the arc starts at the weapon tip sampled at the effect's start
			// time. If the clip has no effect for this event, orElseThrow throws.
			case ARC -> {
				Vec3 arcOrigin = ElementalArts.origin(owner);
				Vec3 arcDirection = ForwardArcAim.direction(owner,
						clip.startsWith("biped_weapon_skill_blade_of_death_"));
				if (!preview) {
					AnimationManager.AnimationAccessor animation = RosterAnimations.byName(clip);
					RosterTimeline.Effect effect = RosterAnimations.timeline().clip(clip).effects()
							.stream().filter(value -> value.sourceEvent() == sourceEvent).findFirst().orElseThrow();
					arcOrigin = WeaponPathSample.sample(owner, (StaticAnimation) animation.get(), (float) effect.start()).tip();
				}
				// The Holy flag is set only for Holy choices of HEAVY overall class.
				SelectedArc.cast(level, owner, school, choice.arcSize(), arcOrigin,
						arcDirection, choice.rollDegrees(), damage, profile,
						choice.arcSpeedBlocksPerTick(),
						choice.arcReach(),
						choice.arcAcceleration(),
						choice.arcAccelerationDelayTicks(),
						choice.arcLifetimeTicks(),
						choice.arcMaxSpeed(),
						choice.arcPiercesTargets(),
						choice.school() == EffectStageConfig.SchoolChoice.HOLY
								&& choice.overallClass() == EffectStageConfig.SizeClass.HEAVY,
						choice.overallClass(),
						ReviewedEffectPlacement.forEvent(clip, sourceEvent).right());
				yield true;
			}
			case PROJECTILE -> {
				// A projectile with no school casts nothing and returns false, so it is not
				// counted and never coats.
				if (choice.school() == EffectStageConfig.SchoolChoice.NONE)
					yield false;
				// Horizontal position comes from the front origin, and height is fixed at half the
				// owner's bounding-box height.
				Vec3 projectileOrigin = ForwardArcAim.frontOrigin(owner,
						ElementalArts.origin(owner));
				GlintstonePebble.cast(level, owner, new Vec3(projectileOrigin.x,
						owner.getY() + owner.getBbHeight() * 0.5, projectileOrigin.z),
						ForwardArcAim.direction(owner, false), damage, profile,
						SkillFx.weaponSpearSpec(school, true));
				yield true;
			}
			case PEBBLE -> {
				Vec3 pebbleOrigin = ElementalArts.origin(owner);
				// Unlike ARC, the tip is sampled at the opened start time from AttackTickTiming
				// rather than the raw start.
				if (!preview) {
					AnimationManager.AnimationAccessor animation = RosterAnimations.byName(clip);
					RosterTimeline.Effect effect = RosterAnimations.timeline().clip(clip).effects()
							.stream().filter(value -> value.sourceEvent() == sourceEvent).findFirst().orElseThrow();
					pebbleOrigin = WeaponPathSample.sample(owner, (StaticAnimation) animation.get(), (float) AttackTickTiming
							.open(effect.start())).tip();
				}
				GlintstonePebble.cast(level, owner,
						ReviewedEffectPlacement.apply(clip, sourceEvent, pebbleOrigin,
								ForwardArcAim.direction(WeaponDirection.bodyYaw(owner), 0.0F, false)),
						ForwardArcAim.direction(owner, false), damage, profile);
				yield true;
			}
			case BEAM -> {
				// This clip ignores the selected school and always uses the fixed GLINT stage and
				// its launch sound.
				if (clip.equals("biped_weaponart_night_and_flame_stance_040060")) {
					SelectedBeam.castFixedStage(level, owner, School.GLINT,
							damage, choice.durationTicks(), choice.hitEveryTicks(), profile,
							choice.beamWidth(), choice.beamReach(), !preview, ElementalArts.origin(owner),
							ForwardArcAim.direction(owner, false));
					ReviewedSkillSounds.play(level, ElementalArts.origin(owner), School.GLINT, "launch", choice.overallClass());
					yield true;
				}
				SelectedBeam.cast(level, owner, element, damage, choice.durationTicks(),
						choice.hitEveryTicks(), profile, choice.beamWidth(), choice.beamReach(), !preview);
				ReviewedSkillSounds.play(level, ElementalArts.origin(owner), school, "launch", choice.overallClass());
				yield true;
			}
			case PATH -> {
				ElementalArts.path(level, owner, origin, element, damage);
				yield true;
			}
			case EXPLOSION -> {
				// These bursts use the ignition explosion sound when the selected school is fire.
				boolean ignitionBurst = clip.equals("biped_weapon_skill_magma_guillotine_attack1")
						&& sourceEvent == 38
						|| clip.equals("biped_weapon_skill_messmer_assault_attack3")
								&& sourceEvent == 29;
				// Front bursts and Gold Breaker events sit 2 blocks ahead along the body yaw with
				// pitch 0; other bursts start at the owner's position. Placement adjustments apply
				// afterwards in both cases.
				boolean frontBurst = clip.equals("biped_weapon_skill_lightspeed_slash_attack1")
						&& sourceEvent == 40
						|| clip.equals("biped_weapon_skill_lightspeed_slash_attack1_early_release")
								&& sourceEvent == 32
						|| ignitionBurst;
				Vec3 burstOrigin = frontBurst
						? origin.add(ForwardArcAim.direction(WeaponDirection.bodyYaw(owner), 0.0F, false).scale(2.0))
						: GoldBreakerTiming.accepts(clip, sourceEvent)
								? origin.add(ForwardArcAim.direction(WeaponDirection.bodyYaw(owner), 0.0F, false).scale(2.0))
								: origin;
				burstOrigin = ReviewedEffectPlacement.apply(clip, sourceEvent, burstOrigin,
						ForwardArcAim.direction(WeaponDirection.bodyYaw(owner), 0.0F, false));
				// Sound priority: Holy HEAVY impact first, then the fire ignition sound for
				// ignition bursts, then the generic school explosion.
				if (choice.school() == EffectStageConfig.SchoolChoice.HOLY
						&& choice.overallClass() == EffectStageConfig.SizeClass.HEAVY) {
					ReviewedHolySounds.impact(level, burstOrigin);
				} else if (ignitionBurst
						&& choice.school() == EffectStageConfig.SchoolChoice.FIRE) {
					ReviewedIgnitionSounds.play(level, burstOrigin, School.FIRE, "explosion");
				} else {
					ReviewedSkillSounds.play(level, burstOrigin, school, "explosion", choice.overallClass());
				}
				FlightSpec burst = SkillFx.spec(school, FlightSpec.Tier.MID, 1.1f, 12, 6);
				// The burst is dropped to ground found near a point half a block above the burst
				// origin.
				Vec3 ground = new Vec3(burstOrigin.x, Bursts.groundNear(level,
						burstOrigin.add(0.0, 0.5, 0.0)), burstOrigin.z);
				// A reviewed size override takes a radius derived from the choice's explosion
				// level; otherwise the level's size is passed straight to burst.
				if (ReviewedEffectSizes.selected(clip, sourceEvent)) {
					double radius = ReviewedEffectSizes.radius(clip, sourceEvent,
							ExplosionSize.fromLevel(choice.explosionLevel()).radius());
					ExplosionFx.burstRadius(level, owner, burst, ground, new Vec3(0, 1, 0),
							radius, damage, hit -> {
								if (profile != null)
									profile.hit(hit, owner, ground);
							});
					yield true;
				}
				ExplosionFx.burst(level, owner, burst, ground, new Vec3(0, 1, 0),
						ExplosionSize.fromLevel(choice.explosionLevel()), damage, hit -> {
							if (profile != null)
								profile.hit(hit, owner, ground);
						});
				yield true;
			}
			case BLIZZARD -> {
				// The overall class is passed by its enum ordinal, so reordering SizeClass changes
				// this value.
				WeaponArtBlizzard.cast(level, owner, origin, damage, choice.durationTicks(),
						choice.hitEveryTicks(), choice.overallClass().ordinal(),
						(target, hit) -> {
							if (profile != null)
								profile.hit(target, owner, hit);
						});
				yield true;
			}
			case REDMANES_FLAME -> {
				Vec3 flameOrigin = ElementalArts.origin(owner);
				if (!preview) {
					AnimationManager.AnimationAccessor animation = RosterAnimations.byName(clip);
					RosterTimeline.Effect effect = RosterAnimations.timeline().clip(clip).effects()
							.stream().filter(value -> value.sourceEvent() == sourceEvent).findFirst().orElseThrow();
					flameOrigin = WeaponPathSample.sample(owner, (StaticAnimation) animation.get(), (float) effect.start()).grip();
				}
				RedmanesFire.cast(level, owner, flameOrigin,
						ForwardArcAim.direction(owner, false), damage, profile);
				yield true;
			}
			case FIRE_FAN -> {
				// Without a profile, poise and stance are 0 and the reaction is "none".
				FlamingStrikeFire.cast(level, owner, ElementalArts.origin(owner),
						ForwardArcAim.direction(owner), damage,
						profile == null ? 0.0 : profile.poise(),
						profile == null ? 0.0 : profile.stance(),
						profile == null ? "none" : profile.reaction());
				yield true;
			}
			case FIRE_AFTERSLASH -> CursedBloodSlice.emit(level, owner, clip, sourceEvent,
					damage, profile, preview);
			// Remaining types, including NONE, do nothing here and still count as cast; the
			// coating rule in play excludes NONE separately.
			default -> true;
		};
	}
}
