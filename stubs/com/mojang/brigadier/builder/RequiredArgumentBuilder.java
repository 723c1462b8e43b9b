// Stand-in for Mojang's brigadier (com.mojang.brigadier.builder.RequiredArgumentBuilder): a parsed argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestions;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) { return new RequiredArgumentBuilder<>(name, type); }

    /**
     * The provider is only stored and nothing here reads it, while brigadier asks it for
     * completions.
     */
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) { suggestions = provider; return this; }

    public String getName() { return name; }
    public ArgumentType<T> getType() { return type; }
    @Override protected RequiredArgumentBuilder<S, T> getThis() { return this; }
}
