// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationVariables): values an animator keeps
// for the animations it plays, under typed keys.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class AnimationVariables {
    /** A key shared by every animation an animator plays; its default is made on first use. */
    public static class SharedAnimationVariableKey<T> {
        private final String name;
        private final Supplier<T> defaultValue;

        public SharedAnimationVariableKey(String name, Supplier<T> defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public T defaultValue() { return defaultValue.get(); }
        @Override public String toString() { return name; }
    }

    private final Map<SharedAnimationVariableKey<?>, Object> shared = new HashMap<>();

    /** The value under the key; when absent its default is made, kept, and returned (so changes to it stay). */
    @SuppressWarnings("unchecked")
    public <T> T getOrDefaultSharedVariable(SharedAnimationVariableKey<T> key) {
        return (T) shared.computeIfAbsent(key, k -> k.defaultValue());
    }
}
