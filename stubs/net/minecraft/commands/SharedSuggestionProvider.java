// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.SharedSuggestionProvider): completions from a list.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /**
     * Suggests every value, where the real one keeps only those matching the typed input.
     */
    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        for (String v : values) builder.suggest(v);
        return builder.buildFuture();
    }
    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        values.forEach(builder::suggest);
        return builder.buildFuture();
    }
}
