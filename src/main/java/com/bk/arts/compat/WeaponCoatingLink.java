/*
 * Connects to an external weapon-coating API through three static methods looked up by reflection.
 * Each lookup runs once, on first use, guarded by its own checked flag, and the result is cached
 * in a static field. If a call later fails, that field is set to null while its flag stays set, so
 * that path returns false from then on without another lookup. A call counts as successful only
 * when the method returns Boolean.TRUE. apply and applyTimedWeaponArt convert between "sculk" and
 * "dark" in opposite directions.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Reflective bridge to Armaments' weapon-coating API. */
public final class WeaponCoatingLink {
    /**
     * Each checked flag is paired with the Method field below it; null after a check means
     * unavailable.
     */
    private static boolean checked;
    private static Method apply;
    private static boolean artChecked;
    private static Method artApply;
    private static boolean timedArtChecked;
    private static Method timedArtApply;

    private WeaponCoatingLink() {
    }

    /**
     * This probe logs a warning when the method is missing; the two art probes fail without
     * logging.
     */
    private static void probe() {
        if (checked) return;
        checked = true;
        try {
            Class<?> api = Class.forName("com.er.weapon.WeaponCoatings", false,
                    WeaponCoatingLink.class.getClassLoader());
            apply = api.getMethod("apply", ItemStack.class, String.class, long.class);
        } catch (ReflectiveOperationException | LinkageError exception) {
            apply = null;
            BKWeaponArts.LOGGER.warn("Armaments coating API unavailable; weapon coatings omitted", exception);
        }
    }

    public static boolean apply(LivingEntity caster, String coating) {
        if (caster == null || caster.level().isClientSide) return false;
        probe();
        if (apply == null) return false;
        try {
            // This API takes "sculk", so "dark" is converted before the call.
            return Boolean.TRUE.equals(apply.invoke(null, caster.getMainHandItem(),
                    "dark".equalsIgnoreCase(coating) ? "sculk" : coating,
                    caster.level().getGameTime()));
        } catch (ReflectiveOperationException | LinkageError exception) {
            // Because checked remains true, probe does not look the method up again.
            apply = null;
            BKWeaponArts.LOGGER.warn("Armaments coating bridge disabled after API failure", exception);
            return false;
        }
    }

    public static boolean weaponArtAvailable() {
        if (!artChecked) {
            artChecked = true;
            try {
                Class<?> api = Class.forName("com.er.weapon.WeaponCoatings", false,
                        WeaponCoatingLink.class.getClassLoader());
                artApply = api.getMethod("applyWeaponArt", ItemStack.class, String.class, long.class, int.class);
                // A method that is non-static or does not return a primitive boolean is treated as
                // missing.
                if (!Modifier.isStatic(artApply.getModifiers())
                        || artApply.getReturnType() != boolean.class) {
                    throw new NoSuchMethodException("Weapon-art coating signature");
                }
            } catch (ReflectiveOperationException | LinkageError exception) {
                artApply = null;
            }
        }
        return artApply != null;
    }

    public static boolean applyWeaponArt(LivingEntity caster, String coating, int ticks) {
        // ticks must be positive. The coating string is passed on unchanged.
        if (caster == null || caster.level().isClientSide || !caster.isAlive() || ticks <= 0
                || !weaponArtAvailable()) return false;
        try {
            return Boolean.TRUE.equals(artApply.invoke(null, caster.getMainHandItem(), coating,
                    caster.level().getGameTime(), ticks));
        } catch (ReflectiveOperationException | LinkageError exception) {
            artApply = null;
            BKWeaponArts.LOGGER.warn("Weapon-art coating bridge disabled after API failure", exception);
            return false;
        }
    }

    /**
     * Unlike applyWeaponArt, this accepts any tick count and passes it straight through.
     */
    public static boolean applyTimedWeaponArt(LivingEntity caster, InteractionHand hand, String coating, int ticks) {
        if (caster == null || hand == null || caster.level().isClientSide || !caster.isAlive()
                || !timedWeaponArtAvailable()) return false;
        try {
            // The timed API names this school "dark" rather than "sculk".
            return Boolean.TRUE.equals(timedArtApply.invoke(null, caster, hand,
                    "sculk".equalsIgnoreCase(coating) ? "dark" : coating, caster.level().getGameTime(), ticks));
        } catch (ReflectiveOperationException | LinkageError exception) {
            // From here on, timedWeaponArtAvailable returns false, so WeaponArtCoatings switches
            // to the untimed apply.
            timedArtApply = null;
            BKWeaponArts.LOGGER.warn("Timed per-hand weapon-art coating bridge disabled after API failure", exception);
            return false;
        }
    }

    public static boolean timedWeaponArtAvailable() {
        if (!timedArtChecked) {
            timedArtChecked = true;
            try {
                Class<?> api = Class.forName("com.er.weapon.WeaponCoatings", false,
                        WeaponCoatingLink.class.getClassLoader());
                timedArtApply = api.getMethod("applyTimedWeaponArt", LivingEntity.class, InteractionHand.class,
                        String.class, long.class, int.class);
                if (!Modifier.isStatic(timedArtApply.getModifiers())
                        || timedArtApply.getReturnType() != boolean.class) {
                    throw new NoSuchMethodException("Timed per-hand art coating signature");
                }
            } catch (ReflectiveOperationException | LinkageError exception) {
                timedArtApply = null;
            }
        }
        return timedArtApply != null;
    }
}
