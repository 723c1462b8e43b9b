// Stand-in for Epic Fight (yesman.epicfight.api.utils.ExtendableEnumManager): the values of one extendable
// enum kind, from every enum class registered for it, numbered in registration order.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExtendableEnumManager<T extends ExtendableEnum> {
    private final String kind;
    private final List<Object[]> pending = new ArrayList<>();
    private final Map<String, T> byName = new LinkedHashMap<>();
    private final List<T> byOrdinal = new ArrayList<>();
    private final Map<T, Integer> ordinals = new IdentityHashMap<>();
    private boolean resolving;
    /** The mod that registered each enum class, for values that number themselves (assign). */
    private final Map<Class<?>, String> owners = new IdentityHashMap<>();

    public ExtendableEnumManager(String kind) { this.kind = kind; }

    /** A manager with one enum class already registered (the library's own values come first). */
    public static <T extends ExtendableEnum> ExtendableEnumManager<T> withBuiltins(String kind, String modid, Class<? extends T> enumClass) {
        ExtendableEnumManager<T> manager = new ExtendableEnumManager<>(kind);
        manager.registerEnumCls(modid, enumClass);
        return manager;
    }

    /** Adds every constant of the enum class under "modid:constant_name". Resolved on first use, so the
     *  enum may be registered from its own class initializer. */
    public synchronized void registerEnumCls(String modid, Class<? extends T> enumClass) {
        if (!enumClass.isEnum()) throw new IllegalArgumentException(enumClass + " is not an enum");
        pending.add(new Object[] { modid, enumClass });
        owners.put(enumClass, modid);
    }

    /**
     * Numbers the values of the registered enums not numbered yet, in registration order. An enum whose class
     * is still being initialized (it asked for its number from its constructor) is named on a later call.
     */
    @SuppressWarnings("unchecked")
    private synchronized void resolve() {
        if (resolving) return;
        resolving = true;
        try {
            List<Object[]> waiting = new ArrayList<>();
            while (!pending.isEmpty()) {
                Object[] next = pending.remove(0);
                Object[] constants = ((Class<?>) next[1]).getEnumConstants();
                if (constants == null) {
                    waiting.add(next);
                    continue;
                }
                for (Object constant : constants) {
                    T value = (T) constant;
                    number(value);
                    String name = next[0] + ":" + value.name().toLowerCase(Locale.ROOT);
                    T previous = byName.putIfAbsent(name, value);
                    if (previous != null && previous != value) throw new IllegalStateException("Duplicate " + kind + " " + name);
                }
            }
            pending.addAll(waiting);
        } finally {
            resolving = false;
        }
    }

    private int number(T value) {
        Integer ordinal = ordinals.get(value);
        if (ordinal != null) return ordinal;
        ordinals.put(value, byOrdinal.size());
        byOrdinal.add(value);
        return byOrdinal.size() - 1;
    }

    /**
     * The value's number, given now if it has none (after the values registered before it); an enum may call it
     * from its constructor and return the number from universalOrdinal().
     */
    public synchronized int assign(T value) {
        resolve();
        int ordinal = number(value);
        String owner = owners.get(((Enum<?>) value).getDeclaringClass());
        if (owner != null) {
            String name = owner + ":" + value.name().toLowerCase(Locale.ROOT);
            T previous = byName.putIfAbsent(name, value);
            if (previous != null && previous != value) throw new IllegalStateException("Duplicate " + kind + " " + name);
        }
        return ordinal;
    }

    /** The value's number, or -1 when its enum was never registered. */
    public int ordinalOf(T value) {
        resolve();
        Integer ordinal = ordinals.get(value);
        return ordinal == null ? -1 : ordinal;
    }

    public Collection<T> universalValues() {
        resolve();
        return Collections.unmodifiableList(new ArrayList<>(byOrdinal));
    }
}
