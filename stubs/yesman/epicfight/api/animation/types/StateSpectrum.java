// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.StateSpectrum): the state windows of an
// animation; at a time, each factor takes the value of the last window added that covers the time.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StateSpectrum {
    private record Window(float start, float end, EntityState.StateFactor<?> factor, Object value) {
        boolean covers(float time) { return start <= time && time < end; }
    }

    private final List<Window> windows = new ArrayList<>();

    /** A time window [start, end) to which states are added. */
    public TimePair newTimePair(float start, float end) { return new TimePair(start, end); }

    public final class TimePair {
        private final float start, end;

        private TimePair(float start, float end) {
            this.start = start;
            this.end = end;
        }

        /** Sets the factor to the value in this window, above the windows added before. */
        public <T> TimePair addState(EntityState.StateFactor<T> factor, T value) {
            windows.add(new Window(start, end, factor, value));
            return this;
        }

        /** Drops every window of the factor added before, then sets it in this window. */
        public <T> TimePair addStateRemoveOld(EntityState.StateFactor<T> factor, T value) {
            windows.removeIf(w -> w.factor() == factor);
            return addState(factor, value);
        }
    }

    /** The latest end among the windows that end (0 when none does). */
    public float latestEnd() {
        float latest = 0.0F;
        for (Window w : windows) if (w.end() < Float.MAX_VALUE / 2 && w.end() > latest) latest = w.end();
        return latest;
    }

    public EntityState getStateAt(float time) {
        Map<EntityState.StateFactor<?>, Object> values = new LinkedHashMap<>();
        for (Window w : windows) if (w.covers(time)) values.put(w.factor(), w.value());
        return new EntityState(values);
    }
}
