// Stand-in for Epic Fight (the global hooks of yesman.epicfight.api.event.EpicFightEventHooks): a named
// event kind with its listeners, called from the highest priority to the lowest.
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EventHook<E> {
    private record Listener<E>(Consumer<E> consumer, String name, int priority, long order) {}

    private final String name;
    private final List<Listener<E>> listeners = new ArrayList<>();
    private long order;

    public EventHook(String name) { this.name = name; }

    public synchronized void registerEvent(Consumer<E> listener, String name, int priority) {
        listeners.add(new Listener<>(listener, name, priority, order++));
        listeners.sort(Comparator.comparingInt((Listener<E> l) -> -l.priority()).thenComparingLong(Listener::order));
    }

    /** Calls every listener with the event, in priority order; returns the event. */
    public E post(E event) {
        List<Listener<E>> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(listeners); }
        for (Listener<E> l : snapshot) l.consumer().accept(event);
        return event;
    }

    @Override public String toString() { return "EventHook[" + name + "]"; }
}
