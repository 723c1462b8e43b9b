/*
 * When epicfight_poise is loaded, registers a per-entity provider with that mod's poise API,
 * reached by class name, at most once. On the server, the provider bonus reads the entity's Epic
 * Fight animator and asks the bundled profiles for the bonus of the clip at its current time. It
 * wraps any answer in the API's Bonus type through the cached constructor. Any reflective failure,
 * at registration or later, goes through disable, after which the provider returns null.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.PerformerPoiseProfiles;
import com.bk.arts.art.WeaponArtActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Feeds the performer poise profiles (extra poise and hyper armor for the one performing an art)
 * to the optional epicfight_poise mod, whose API is reached only by reflection on class names.
 * Without that mod nothing is registered.
 */
public final class PoiseArtBonuses {
    /**
     * Both flags only go from false to true: registration is tried once, and a failure keeps the
     * bonus off for the session.
     */
    private static boolean registered, disabled;
    private static Constructor<?> bonusConstructor;

    private PoiseArtBonuses() {
    }

    public static void register() {
        if (registered || !ModList.get().isLoaded("epicfight_poise")) return;
        // Set before the try, so a failed registration is not attempted again.
        registered = true;
        try {
            var loader = PoiseArtBonuses.class.getClassLoader();
            Class<?> api = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses", false, loader);
            Class<?> bonusClass = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses$Bonus", false, loader);
            Method register = api.getMethod("registerExactContext", ResourceLocation.class, Function.class);
            // Cached for bonus, which builds a new Bonus from extra poise and the hyper-armor flag
            // on each call that finds one.
            bonusConstructor = bonusClass.getConstructor(double.class, boolean.class);
            Function<LivingEntity, Object> provider = PoiseArtBonuses::bonus;
            // The method reference becomes the Function the API calls per entity, under the
            // performer_poise path of this mod's namespace.
            register.invoke(null, ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, "performer_poise"), provider);
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
        }
    }

    /**
     * The bonus of the clip the entity is performing, at its clip time, or null for none. A link
     * into a clip counts at the clip's start; the fallback poise of other owned attacks applies to
     * attack clips only, and every bonus needs the art to be the performer's own (a live art
     * activity).
     */
    private static Object bonus(LivingEntity entity) {
        // Once disabled, and on the client, no animator is read.
        if (disabled || entity == null || entity.level().isClientSide) return null;
        try {
            var patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            if (patch == null || patch.getAnimator() == null) return null;
            var player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.isEmpty() || player.isEnd()) return null;
            var playing = player.getRealAnimation();
            if (playing == null || playing.get() == null || playing.get().getRegistryName() == null) return null;
            // During a LinkAnimation, the blend into a clip, the time is pinned to 0 so the clip
            // is scored at its start; otherwise the player's elapsed time is used.
            double time = player.getAnimation().get() instanceof LinkAnimation ? 0.0D : player.getElapsedTime();
            // Passes the real clip's registry name, the time, the clip length, whether it is an
            // attack clip and whether the entity has a live art activity; null back means no
            // bonus.
            var bonus = Profiles.VALUE.active(playing.get().getRegistryName().toString(), time,
                    playing.get().getTotalTime(), playing.get() instanceof AttackAnimation,
                    WeaponArtActivity.active(entity));
            return bonus == null ? null : bonusConstructor.newInstance(bonus.extraPoise(), bonus.customHyperArmor());
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
            return null;
        }
    }

    /** Only the first failure is logged. */
    private static void disable(Throwable exception) {
        if (!disabled) BKWeaponArts.LOGGER.warn("Performer poise bonuses need the exact-context Poise API; omitted",
                exception);
        // bonus checks disabled before touching the constructor, so the cleared constructor is
        // never used.
        disabled = true;
        bonusConstructor = null;
    }

    /** Loaded on first use of VALUE, not when this class loads. */
    private static final class Profiles {
        static final PerformerPoiseProfiles VALUE = PerformerPoiseProfiles.bundled();
    }
}
