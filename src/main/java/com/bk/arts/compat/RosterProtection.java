/*
 * Offers per-animation poise bonuses and hyper armor to the optional Poise addon, which is reached
 * only through reflection. register checks that the addon mod is loaded, registers the phase poise
 * hooks, then hands the addon a provider that calls bonus for each entity. bonus and the public
 * hyperArmor both rely on active, which reads the entity's current animation and elapsed time and
 * looks them up in the bundled protection profiles. Any reflective or runtime failure sets a
 * static flag, and from then on the matching path returns null instead of retrying.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterMeleeSelections;
import com.bk.arts.art.RosterProtectionProfiles;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class RosterProtection {
    /**
     * registered stops a second registration; disabled is set by disable and makes bonus return
     * null; profileResolutionDisabled is set when active fails and makes active return null.
     */
    private static boolean registered, disabled, profileResolutionDisabled;
    /**
     * Resolved in register before the provider is handed over, so bonus has a constructor whenever
     * it runs before a failure; disable clears it.
     */
    private static Constructor<?> bonusConstructor;

    private RosterProtection() {
    }

    public static boolean hyperArmor(LivingEntityPatch<?> patch) {
        var protection = active(patch);
        return protection != null && protection.hyperArmor();
    }

    public static void register() {
        // registered is set before the try, so a failed reflective setup is not attempted again.
        if (registered || !ModList.get().isLoaded("epicfight_poise")) return;
        registered = true;
        RosterPhasePoise.register();
        try {
            var loader = RosterProtection.class.getClassLoader();
            Class<?> api = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses", false, loader);
            Class<?> bonusClass = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses$Bonus", false, loader);
            Method register = api.getMethod("registerExactContext", ResourceLocation.class, Function.class);
            // The result is discarded; the lookup only confirms the method exists, and if it is
            // missing the exception routes to disable before anything is registered.
            api.getMethod("exactContexts", LivingEntity.class);
            bonusConstructor = bonusClass.getConstructor(double.class, boolean.class);
            Function<LivingEntity, Object> provider = RosterProtection::bonus;
            register.invoke(null, ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "reviewed_protection"), provider);
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
        }
    }

    private static Object bonus(LivingEntity entity) {
        // The provider only yields bonuses on the server side; null means no bonus for this
        // entity.
        if (disabled || entity == null || entity.level().isClientSide) return null;
        try {
            var patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            var protection = active(patch);
            // Arguments follow the (double, boolean) constructor found in register: extra poise
            // first, then the hyper-armor flag.
            return protection == null ? null
                    : bonusConstructor.newInstance(protection.extraPoise(), protection.hyperArmor());
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
            return null;
        }
    }

    private static void disable(Throwable exception) {
        // The warning is logged on the first failure only; later failures just keep the disabled
        // state.
        if (!disabled) BKWeaponArts.LOGGER.warn(
                "Reviewed source armor windows need the exact-window Poise API; protection omitted, no whole-clip fallback",
                exception);
        disabled = true;
        bonusConstructor = null;
    }

    /**
     * Collects outgoing stance multipliers per clip path and registers each value under the same
     * id with both the stance and the poise multiplier APIs. A clip whose phases are set to 1.2
     * and 1.2 is registered at 1.2. If one phase is 1.5, each entry fails the check, so that clip
     * is skipped.
     */
    private static void registerOutgoing() {
        try {
            var timeline = RosterAnimations.timeline();
            var contributing = new LinkedHashMap<String, Double>();
            var selections = RosterMeleeSelections.bundled(timeline).all();
            for (var entry : selections.entrySet()) {
                var clip = timeline.clip(entry.getKey().clip());
                var phases = RosterMeleeSelections.weaponPhases(clip);
                double multiplier = entry.getValue().outgoingStanceMultiplier();
                // Only clips whose weapon phases all share one multiplier are registered.
                if (phases.stream().allMatch(phase -> {
                    var value = selections.get(new RosterMeleeSelections.Key(clip.id(), phase.sourceEvent()));
                    // A phase with no selection also excludes the clip. Doubles are compared
                    // exactly.
                    return value != null && value.outgoingStanceMultiplier() == multiplier;
                })) contributing.put(clip.path(), multiplier);
            }
            var loader = RosterProtection.class.getClassLoader();
            Method poise = Class.forName("com.epicfightaddon.api.PoiseAttackMultipliers", false, loader)
                    .getMethod("registerMultiplier", ResourceLocation.class, double.class);
            Method stance = Class.forName("com.epicfightaddon.api.StanceAttackMultipliers", false, loader)
                    .getMethod("registerMultiplier", ResourceLocation.class, double.class);
            for (var entry : contributing.entrySet()) {
                var id = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", entry.getKey());
                stance.invoke(null, id, entry.getValue());
                poise.invoke(null, id, entry.getValue());
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            // Multiplier lookup happens only after the map is built. A failure during invoke
            // leaves any ids already registered in place.
            BKWeaponArts.LOGGER.warn(
                    "Reviewed melee stance/poise multipliers unavailable; normal weapon values retained",
                    exception);
        }
    }

    public static RosterProtectionProfiles.Protection active(LivingEntityPatch<?> patch) {
        if (profileResolutionDisabled || patch == null) return null;
        try {
            if (patch.getAnimator() == null) return null;
            var player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.isEmpty() || player.isEnd()) return null;
            var playing = player.getRealAnimation();
            if (playing == null || playing.get() == null || playing.get().getRegistryName() == null) return null;
            double time = player.getElapsedTime();
            // During a link animation, map elapsed time onto the upcoming clip's timeline.
            if (player.getAnimation().get() instanceof LinkAnimation link) {
                // Example: nextStartTime 0.3, link totalTime 0.2, elapsed 0.05 gives 0.3 - 0.15 =
                // 0.15; once elapsed reaches 0.2, the max clamp holds the result at 0.3.
                time = link.getNextStartTime() - Math.max(0F, link.getTotalTime() - player.getElapsedTime());
            }
            return Profiles.VALUE.active(playing.get().getRegistryName().toString(), time);
        } catch (RuntimeException | LinkageError exception) {
            profileResolutionDisabled = true;
            BKWeaponArts.LOGGER.warn("Reviewed protection profile resolution failed; source windows disabled", exception);
            return null;
        }
    }

    /**
     * Holder class: the bundled profiles load on the first access to VALUE. A load failure
     * surfaces as a LinkageError, which active catches.
     */
    private static final class Profiles {
        static final RosterProtectionProfiles VALUE = RosterProtectionProfiles.bundled();
    }
}
