// Stand-in for Mojang's brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder): collects completions
// for the word typed so far.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String remaining) { this.remaining = remaining; }

    public SuggestionsBuilder suggest(String text) {
        // Only prefix matches are kept here; brigadier keeps all text except an exact match of
        // remaining.
        if (text.startsWith(remaining)) suggestions.add(text);
        return this;
    }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(List.copyOf(suggestions))); }
}
