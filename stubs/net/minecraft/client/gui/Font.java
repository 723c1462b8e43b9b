// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): the text font, 9 pixels high, with the
// widths of its glyphs so that text can be measured and wrapped. No glyph is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    /** The advance of one character in pixels: its glyph's width plus one pixel of spacing. */
    public int charWidth(int codePoint) {
        return switch (codePoint) {
            case '\n', '\r' -> 0;
            case 'i', '.', ',', ':', ';', '!', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'f', 'k', '"', '(', ')', '*', '<', '>', '{', '}' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    /** The width in pixels of the text (section-sign formatting codes take no room). */
    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            width += charWidth(c);
            i += Character.charCount(c);
        }
        return width;
    }

    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            width += charWidth(c);
            if (width > maxWidth) return text.substring(0, i);
            i += Character.charCount(c);
        }
        return text;
    }

    /** Splits the text into lines no wider than the width, at spaces where it can. */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && width(candidate) > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        lines.add(line.toString());
        return lines;
    }
}
