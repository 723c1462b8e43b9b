package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.School;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The read seam between an Armaments item and the art palette. Every lookup goes through reflection and
 * fails closed — the dependency is optional — so an item without a property, or a missing or changed
 * Armaments API, falls back to the authored school.
 *
 * <p>{@link #idOf} reads {@code com.er.weapon.WeaponProperties.get(stack).id()}.
 */
public final class ArmamentsProperty {
    private ArmamentsProperty() {}

    /** Reflective handles for {@link #idOf}. */
    private static Method get;
    /**
     * Once probed is set, the lookup is never retried. Absent latches after any failure, and idOf
     * then returns null for the rest of the run.
     */
    private static Method id;
    private static boolean probed;
    private static boolean absent;

    private static Class<?> legendaryItem;
    private static Method legendaryPower;
    private static Method legendaryWake;
    private static boolean legendaryProbed;
    private static boolean legendaryAbsent;
    private static boolean somberProbed;
    private static Class<?> somberItem;
    private static Method rosterDefinition;
    private static Method somberFlag;

    public static boolean isSomber(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // The two probes are independent. If the roster lookup fails, the greatsword class alone
        // can still answer true.
        if (!somberProbed) {
            somberProbed = true;
            try {
                somberItem = Class.forName("com.er.item.LegendaryGreatswordItem", false,
                    ArmamentsProperty.class.getClassLoader());
            } catch (ReflectiveOperationException | LinkageError ignored) {
                somberItem = null;
            }
            try {
                Class<?> roster = Class.forName("com.er.weapon.WeaponRoster", false,
                    ArmamentsProperty.class.getClassLoader());
                rosterDefinition = roster.getMethod("get", Item.class);
                somberFlag = rosterDefinition.getReturnType().getMethod("somber");
            } catch (ReflectiveOperationException | LinkageError ignored) {
                rosterDefinition = null;
            }
        }
        // Every legendary greatsword counts as somber, whatever the roster says.
        if (somberItem != null && somberItem.isInstance(stack.getItem())) return true;
        if (rosterDefinition == null) return false;
        try {
            Object definition = rosterDefinition.invoke(null, stack.getItem());
            // Only a real Boolean.TRUE counts. A null definition or a non-boolean flag reads as
            // false.
            return definition != null && Boolean.TRUE.equals(somberFlag.invoke(definition));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /** Reflective handles for the weapon coating API used by {@link #currentWakeOf}. */
    private static boolean currentProbed;
    private static Method currentWakes;
    private static Method activeWake;

    /**
     * The first non-blank natural wake on the stack; "" when the stack has none, null when the coating API
     * is unavailable.
     */
    public static String currentWakeOf(ItemStack stack) {
        // A null tick skips the active-wake lookup entirely.
        return currentWakeOf(stack, null);
    }

    /** Prefers the wake active at {@code tick}, then falls back to the first natural wake. */
    public static String currentWakeOf(ItemStack stack, long tick) {
        // Boxing routes this call to the private overload, where null means "no tick".
        return currentWakeOf(stack, Long.valueOf(tick));
    }

    private static String currentWakeOf(ItemStack stack, Long tick) {
        // An empty stack answers "" (no wake) even when the API has never been probed.
        if (stack == null || stack.isEmpty()) return "";
        if (!currentProbed) {
            currentProbed = true;
            try {
                Class<?> api = Class.forName("com.er.weapon.WeaponCoatings", false,
                    ArmamentsProperty.class.getClassLoader());
                currentWakes = api.getMethod("naturalVisualWakes", ItemStack.class);
                activeWake = api.getMethod("wake", ItemStack.class, long.class);
                // A signature mismatch is raised as NoSuchMethodException so that it lands in the
                // catch below and clears both handles.
                if (!Modifier.isStatic(currentWakes.getModifiers())
                    || !List.class.isAssignableFrom(currentWakes.getReturnType())
                    || !Modifier.isStatic(activeWake.getModifiers())
                    || activeWake.getReturnType() != String.class) {
                    throw new NoSuchMethodException("Current weapon element API");
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                currentWakes = null;
                activeWake = null;
            }
        }
        // Null tells callers the API is unavailable, as distinct from "" for a stack with no wake.
        if (currentWakes == null) return null;
        try {
            if (tick != null) {
                String active = (String) activeWake.invoke(null, stack, tick.longValue());
                // A blank active wake falls through to the natural list.
                if (active != null && !active.isBlank()) return active;
            }
            List<?> wakes = (List<?>) currentWakes.invoke(null, stack);
            for (Object wake : wakes) {
                // Entries that are not strings, or are blank, are skipped.
                if (wake instanceof String key && !key.isBlank()) return key;
            }
            return "";
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // A failure during a call disables the API for the rest of the run, because
            // currentProbed stays true.
            currentWakes = null;
            activeWake = null;
            return null;
        }
    }

    public static School schoolOfWake(String wake) {
        if (wake == null || wake.isBlank()) return null;
        // Matching ignores case. Locale.ROOT keeps the lowercasing independent of the system
        // locale.
        String key = wake.toLowerCase(Locale.ROOT);
        // Death and rot are matched before the Element lookup. A key that maps to Element.NONE
        // yields null.
        if (key.equals("death") || key.equals("destined_death")) return School.DEATH;
        if (key.equals("rot")) return School.ROT;
        Element element = Element.byReforge(key);
        return element == Element.NONE ? null : element.school();
    }

    /** An active somber armament's natural wake selects its repertoire; every other weapon keeps {@code fallback}. */
    public static School schoolOr(LivingEntity living, School fallback) {
        String wake = currentWakeOf(living.getMainHandItem(), living.level().getGameTime());
        // When the API is unavailable, or the item is not somber, the fallback is kept. A somber
        // item with no recognised wake, including "", gets WIND.
        if (wake == null || !isSomber(living.getMainHandItem())) return fallback;
        School school = schoolOfWake(wake);
        return school == null ? School.WIND : school;
    }

    /**
     * The wake of a legendary greatsword. A somber stack with a readable current wake reports that wake;
     * otherwise the sword's power is asked for its wake key. Returns null when the stack is not a legendary
     * sword or the Armaments API is unavailable.
     */
    public static String legendaryWakeOf(ItemStack stack) {
        String current = currentWakeOf(stack);
        // A somber stack with a readable wake returns it here, even when that wake is "".
        if (current != null && isSomber(stack)) return current;
        if (legendaryAbsent || stack == null || stack.isEmpty()) return null;
        if (!legendaryProbed) {
            legendaryProbed = true;
            try {
                legendaryItem = Class.forName("com.er.item.LegendaryGreatswordItem", false,
                    ArmamentsProperty.class.getClassLoader());
                legendaryPower = legendaryItem.getMethod("power");
                legendaryWake = legendaryPower.getReturnType().getMethod("wakeKey");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                legendaryAbsent = true;
                return null;
            }
        }
        try {
            // A stack that is not a legendary sword returns null without latching absent.
            if (!legendaryItem.isInstance(stack.getItem())) return null;
            Object power = legendaryPower.invoke(stack.getItem());
            return power == null ? null : (String) legendaryWake.invoke(power);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Any failure while invoking disables this lookup for the rest of the run.
            legendaryAbsent = true;
            return null;
        }
    }

    public static String idOf(ItemStack stack) {
        if (absent || stack == null || stack.isEmpty()) return null;
        if (!probed) {
            probed = true;
            try {
                Class<?> props = Class.forName("com.er.weapon.WeaponProperties", false,
                    ArmamentsProperty.class.getClassLoader());
                get = props.getMethod("get", ItemStack.class);
                id = Class.forName("com.er.weapon.WeaponProperty", false,
                    ArmamentsProperty.class.getClassLoader()).getMethod("id");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                absent = true;
                return null;
            }
        }
        try {
            Object property = get.invoke(null, stack);
            // A stack without a property yields null.
            return property == null ? null : (String) id.invoke(property);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            absent = true;
            return null;
        }
    }
}
