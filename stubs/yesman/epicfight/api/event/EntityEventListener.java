// Stand-in for Epic Fight (yesman.epicfight.api.event.EntityEventListener): one entity's listeners of the
// per-entity hooks, each under an owner id; fired from the highest priority to the lowest.
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class EntityEventListener {
    private record Listener(Consumer<Object> consumer, IdentifierProvider owner, int priority, long order) {}

    private final LivingEntityPatch<?> entitypatch;
    private final Map<EntityEventHook<?>, List<Listener>> listeners = new LinkedHashMap<>();
    private long order;

    public EntityEventListener(LivingEntityPatch<?> entitypatch) { this.entitypatch = entitypatch; }

    @SuppressWarnings("unchecked")
    public <E> void registerEvent(EntityEventHook<E> hook, Consumer<E> listener, IdentifierProvider owner, int priority) {
        List<Listener> list = listeners.computeIfAbsent(hook, h -> new ArrayList<>());
        list.add(new Listener((Consumer<Object>) listener, owner, priority, order++));
        list.sort(Comparator.comparingInt(Listener::priority).reversed().thenComparingLong(Listener::order));
    }

    public <E> void registerEvent(EntityEventHook<E> hook, Consumer<E> listener, IdentifierProvider owner) { registerEvent(hook, listener, owner, 0); }

    /** Removes every listener registered under the owner id. */
    public void removeListenersBelongTo(IdentifierProvider owner) {
        for (List<Listener> list : listeners.values()) list.removeIf(l -> l.owner() != null && l.owner().equals(owner));
    }

    /** Calls the hook's listeners with the event; returns the event (see its isCanceled()). */
    public <E> E triggerEvents(EntityEventHook<E> hook, E event) {
        for (Listener l : new ArrayList<>(listeners.getOrDefault(hook, List.of()))) l.consumer().accept(event);
        return event;
    }
}
