// Stand-in for Mojang's brigadier (com.mojang.brigadier.arguments.ArgumentType): parses one word of input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier parses from a StringReader, not one word.
     */
    T parse(String word) throws CommandSyntaxException;
}
