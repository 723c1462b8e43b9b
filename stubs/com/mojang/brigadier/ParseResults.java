// Stand-in for Mojang's brigadier (com.mojang.brigadier.ParseResults): a typed line read as far as it goes:
// the nodes its complete words matched, the arguments they parsed, and the word being typed last.
package com.mojang.brigadier;

import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;

public record ParseResults<S>(String input, S source, List<? extends ArgumentBuilder<S, ?>> candidates,
                              Map<String, Object> arguments, String remaining, String failure) {}
