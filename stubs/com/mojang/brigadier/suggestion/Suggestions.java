// Stand-in for Mojang's brigadier (com.mojang.brigadier.suggestion.Suggestions).
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings here; brigadier lists Suggestion objects with ranges.
 */
public record Suggestions(List<String> getList) {}
