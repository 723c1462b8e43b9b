/*
 * Calls Armaments' status buildup method by reflection, so this mod has no compile-time link to
 * it. The first server-side add call runs probe, which looks up the buildup method and reads the
 * status type that DESTINED_DEATH builds up. Later calls reuse the cached method and status. A
 * failed probe or a failed invocation leaves add null, after which every call returns without
 * effect.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Bridges Destined Death hits to Armaments' destined-death status buildup through reflection. */
public final class DeathBuildupLink {
    /**
     * Set before the probe, so a missing API is looked for once and never again.
     */
    private static boolean checked;
    private static Method add;
    /** The status type Armaments builds up for its DESTINED_DEATH weapon property. */
    private static Object status;

    private DeathBuildupLink() {
    }

    private static void probe() {
        if (checked) return;
        // Set before the try, so an exception in the lookups below still counts as probed.
        checked = true;
        try {
            ClassLoader loader = DeathBuildupLink.class.getClassLoader();
            // Passing false loads the class without initialising it; a missing class throws
            // ClassNotFoundException, which the catch below covers.
            Class<?> type = Class.forName("com.er.status.StatusType", false, loader);
            Class<?> property = Class.forName("com.er.weapon.WeaponProperty", false, loader);
            Class<?> buildup = Class.forName("com.er.status.StatusBuildup", false, loader);
            Method method = buildup.getMethod("add", LivingEntity.class, LivingEntity.class, type,
                    float.class, boolean.class, ItemStack.class);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum death = Enum.valueOf((Class<Enum>) property.asSubclass(Enum.class), "DESTINED_DEATH");
            status = property.getMethod("buildupType").invoke(death);
            // A property without a status type has nothing to build up.
            add = status == null ? null : method;
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException exception) {
            add = null;
            status = null;
            BKWeaponArts.LOGGER.warn("Armaments destined-death buildup unavailable; Destined Death deals damage only",
                    exception);
        }
    }

    /**
     * Adds the amount of destined-death buildup to the target, credited to the caster and its
     * main-hand weapon. Non-finite or non-positive amounts add nothing.
     */
    public static void add(LivingEntity target, LivingEntity caster, float amount) {
        // Buildup is added only on the logical server; client-side hits return before any
        // reflection runs.
        if (target == null || caster == null || target.level().isClientSide || !Float.isFinite(amount)
                || amount <= 0.0F) return;
        probe();
        if (add == null) return;
        try {
            // The method is static, so the receiver is null; an exception thrown inside Armaments
            // arrives as InvocationTargetException and disables the bridge.
            add.invoke(null, target, caster, status, amount, false, caster.getMainHandItem());
        } catch (ReflectiveOperationException | LinkageError exception) {
            // Disabling is permanent: checked stays true, so the bridge is never rebuilt.
            add = null;
            BKWeaponArts.LOGGER.warn("Armaments destined-death buildup bridge disabled after failure", exception);
        }
    }
}
