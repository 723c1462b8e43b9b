// Stand-in for Mojang's brigadier (com.mojang.brigadier.CommandDispatcher): holds the registered command
// trees and runs a typed line through them, word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.removeIf(r -> r.getLiteral().equals(command.getLiteral()));
        roots.add(command);
    }

    public List<LiteralArgumentBuilder<S>> getRoots() { return roots; }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> level = roots;
        ArgumentBuilder<S, ?> node = null;
        for (int i = 0; i < words.length; i++) {
            ArgumentBuilder<S, ?> next = match(level, words[i], source, arguments);
            if (next == null) {
                throw new CommandSyntaxException((i == 0 ? "Unknown command: " : "Incorrect argument for command: ") + words[i]);
            }
            node = next;
            level = node.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Reads every complete word of the input (all but the text after the last space); the last node's
     * children are the candidates for the word being typed.
     */
    public ParseResults<S> parse(String input, S source) {
        int cut = input.lastIndexOf(' ');
        String done = cut < 0 ? "" : input.substring(0, cut).trim();
        Map<String, Object> arguments = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> level = roots;
        if (!done.isEmpty()) {
            for (String word : done.split("\\s+")) {
                ArgumentBuilder<S, ?> next;
                try {
                    next = match(level, word, source, arguments);
                } catch (CommandSyntaxException e) {
                    return new ParseResults<>(input, source, List.of(), arguments, "", e.getMessage());
                }
                if (next == null) return new ParseResults<>(input, source, List.of(), arguments, "", "Unknown argument: " + word);
                level = next.getChildren();
            }
        }
        return new ParseResults<>(input, source, level, arguments, input.substring(cut + 1), null);
    }

    /** Completions of the last word: the literals it starts, and what the arguments' suggestion providers offer. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        List<String> all = new ArrayList<>();
        CommandContext<S> context = new CommandContext<>(parse.source(), parse.arguments());
        for (ArgumentBuilder<S, ?> node : parse.candidates()) {
            if (!node.getRequirement().test(parse.source())) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(parse.remaining());
            try {
                if (node instanceof LiteralArgumentBuilder<?> literal) builder.suggest(literal.getLiteral());
                else if (node instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    @SuppressWarnings("unchecked")
                    SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                    all.addAll(provider.getSuggestions(context, builder).join().getList());
                    continue;
                }
            } catch (CommandSyntaxException e) {
                continue;
            }
            all.addAll(builder.buildFuture().join().getList());
        }
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(all)));
    }

    private ArgumentBuilder<S, ?> match(List<? extends ArgumentBuilder<S, ?>> nodes, String word, S source,
                                        Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> n : nodes) {
            if (n instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(word) && n.getRequirement().test(source)) return n;
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> n : nodes) {
            if (n instanceof RequiredArgumentBuilder<?, ?> a && n.getRequirement().test(source)) {
                try {
                    arguments.put(a.getName(), a.getType().parse(word));
                    return n;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        if (failure != null) throw failure;
        return null;
    }
}
