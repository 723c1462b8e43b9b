// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.Component): chat text, literal or translated
// through the host's language table.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class Component {
    private final String key;
    private final Object[] args;
    private final boolean literal;
    private final List<ChatFormatting> style = new ArrayList<>();

    private Component(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    public static Component literal(String text) { return new Component(text, new Object[0], true); }
    public static Component empty() { return literal(""); }
    public static Component translatable(String key, Object... args) { return new Component(key, args, false); }

    public Component withStyle(ChatFormatting... formats) { style.addAll(List.of(formats)); return this; }

    /** The text as shown: literal text, or the language entry with its %s arguments filled in. */
    public String getString() {
        if (literal) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        return standin.Language.format(key, shown);
    }
    @Override public String toString() { return getString(); }
}
