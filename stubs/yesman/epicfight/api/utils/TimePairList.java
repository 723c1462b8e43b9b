// Stand-in for Epic Fight (yesman.epicfight.api.utils.TimePairList): time windows as start/end pairs.
package yesman.epicfight.api.utils;

import java.util.Arrays;

public class TimePairList {
    private final float[] pairs;

    private TimePairList(float[] pairs) { this.pairs = pairs; }

    /** Reads the values as start, end, start, end, ... (seconds); an odd count is rejected. */
    public static TimePairList create(float... startEndPairs) {
        if (startEndPairs.length % 2 != 0) throw new IllegalArgumentException("Time pairs need an even count of values");
        return new TimePairList(startEndPairs.clone());
    }

    /** True when start <= time < end for some pair. */
    public boolean isTimeInPairs(float time) {
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i] <= time && time < pairs[i + 1]) return true;
        return false;
    }

    @Override public String toString() { return "TimePairList" + Arrays.toString(pairs); }
}
