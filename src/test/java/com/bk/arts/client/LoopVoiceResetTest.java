/*
 * Checks the loop-voice helpers: a voice is not audible when either factor is zero, a retry
 * becomes due between three and four ticks after the last try or whenever the clock runs
 * backwards, and clear empties the map before any voice is finished.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class LoopVoiceResetTest {
    @Test
    void audibleRetryAndClear() {
        assertTrue(LoopVoiceReset.audible(0.5F, 0.1F));
        assertFalse(LoopVoiceReset.audible(0.0F, 1.0F));
        assertFalse(LoopVoiceReset.audible(1.0F, 0.0F));
        assertFalse(LoopVoiceReset.retry(100, 103));
        assertTrue(LoopVoiceReset.retry(100, 104));
        assertTrue(LoopVoiceReset.retry(100, 90), "the clock went back");
        Map<String, String> voices = new HashMap<>(Map.of("a", "va", "b", "vb"));
        List<String> finished = new ArrayList<>();
        // The callback records the voice only if the map is already empty when it runs, so two
        // sorted names prove that every entry is removed before any voice is handed over.
        LoopVoiceReset.clear(voices, v -> finished.add(voices.isEmpty() ? v : "seen before clear"));
        assertEquals(List.of("va", "vb"), finished.stream().sorted().toList());
    }
}
