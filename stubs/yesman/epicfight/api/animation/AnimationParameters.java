// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationParameters): the values handed to an
// animation event when it fires (an end event gets whether its animation ran to its end).
package yesman.epicfight.api.animation;

import java.util.Arrays;

public final class AnimationParameters {
    public static final AnimationParameters EMPTY = new AnimationParameters();

    private final Object[] values;

    private AnimationParameters(Object... values) { this.values = values; }

    public static AnimationParameters of(Object... values) { return values.length == 0 ? EMPTY : new AnimationParameters(values.clone()); }

    /** The n-th value (from 0), or null when there are fewer. */
    public Object get(int index) { return index >= 0 && index < values.length ? values[index] : null; }
    public Object first() { return get(0); }

    @Override public String toString() { return "AnimationParameters" + Arrays.toString(values); }
}
