/*
 * Looks up an optional status-buildup API by reflection once and maps each school to a constant of
 * its weapon property enum. Those constants are then used to capture a buildup payload from a
 * source and later apply it to a target. probe runs lazily on the first capture; apply never calls
 * it, so apply does nothing until a probe has succeeded. Any reflective failure clears the add
 * method and the mapping, which turns both capture and apply into no-ops for the rest of the run.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.flight.School;

import java.lang.reflect.Method;
import java.util.EnumMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Bridges school mist to the Armaments status buildup API through reflection. */
public final class MistBuildup {
    public record Payload(Object status, float strength, ItemStack weapon) {}

    /**
     * Set before the lookup is attempted, so a failed probe is never retried.
     */
    private static boolean checked;
    /**
     * add is a static method invoked with a null receiver; amount and type are called on a
     * property constant.
     */
    private static Method add, amount, type;
    private static final EnumMap<School, Object> properties = new EnumMap<>(School.class);

    private MistBuildup() {
    }

    private static void probe() {
        if (checked) return;
        checked = true;
        try {
            ClassLoader loader = MistBuildup.class.getClassLoader();
            Class<?> status = Class.forName("com.er.status.StatusType", false, loader);
            Class<?> property = Class.forName("com.er.weapon.WeaponProperty", false, loader);
            Class<?> buildup = Class.forName("com.er.status.StatusBuildup", false, loader);
            add = buildup.getMethod("add", LivingEntity.class, LivingEntity.class, status,
                    float.class, boolean.class, ItemStack.class);
            amount = property.getMethod("buildupAmount");
            type = property.getMethod("buildupType");
            for (School school : School.values()) {
                // Schools mapped to null get no entry, so capture returns null for them.
                String name = switch (school) {
                    case FIRE -> "FIERY";
                    case FROST -> "FROSTY";
                    case BLOOD -> "BLOODY";
                    case DARK -> "DARK";
                    case LIGHTNING -> "LIGHTNING";
                    case POISON -> "POISONOUS";
                    case VELVET -> "VELVET";
                    case DEATH -> "DESTINED_DEATH";
                    case FRENZY -> "FRENZY";
                    default -> null; // No matching Armaments status.
                };
                if (name != null) {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    Enum value = Enum.valueOf((Class<Enum>) property.asSubclass(Enum.class), name);
                    properties.put(school, value);
                }
            }
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException exception) {
            add = null;
            properties.clear();
            BKWeaponArts.LOGGER.warn("Armaments mist buildup unavailable; visuals remain without an invented status", exception);
        }
    }

    /** Captures the school's finite positive buildup and a copy of the main-hand weapon. */
    public static Payload capture(LivingEntity source, School school) {
        probe();
        Object status = properties.get(school);
        if (add == null || status == null) return null;
        try {
            float value = ((Number) amount.invoke(status)).floatValue();
            Object configuredType = type.invoke(status);
            // A payload is made only for a non-null status type and a finite positive amount; the
            // weapon is a copy, so later changes to the held stack do not alter it.
            return configuredType == null || !Float.isFinite(value) || value <= 0.0F
                    ? null : new Payload(configuredType, value, source.getMainHandItem().copy());
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
            return null;
        }
    }

    /** Applies the captured buildup, scaled by the multiplier, to the target. */
    public static void apply(LivingEntity target, LivingEntity source, Payload payload,
            float multiplier) {
        // The multiplier must be finite and positive; strength 12 with multiplier 0.5 adds 6.
        if (add == null || payload == null || !Float.isFinite(multiplier) || multiplier <= 0.0F) return;
        try {
            add.invoke(null, target, source, payload.status(),
                    payload.strength() * multiplier, false, payload.weapon());
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
        }
    }

    /**
     * Because checked stays true, a bridge disabled here is not probed again.
     */
    private static void disable(Throwable exception) {
        add = null;
        properties.clear();
        BKWeaponArts.LOGGER.warn("Armaments mist buildup bridge disabled after failure", exception);
    }
}
