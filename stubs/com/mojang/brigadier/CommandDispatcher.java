// Stand-in for Mojang's brigadier (com.mojang.brigadier.CommandDispatcher): holds the registered command
// trees and runs a typed line through them, word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // An earlier root with the same literal is replaced here, while brigadier merges the new
        // node's children and command into the existing node.
        roots.removeIf(r -> r.getLiteral().equals(command.getLiteral()));
        roots.add(command);
    }

    public List<LiteralArgumentBuilder<S>> getRoots() { return roots; }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Input is split on whitespace, so no argument can hold a space, while brigadier's
        // StringReader also reads quoted and greedy strings.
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
