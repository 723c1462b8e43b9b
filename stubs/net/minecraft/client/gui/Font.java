// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): the text font, 9 pixels high, with the
// widths of its glyphs so that text can be measured and wrapped. No glyph is drawn.
package net.minecraft.client.gui;

public class Font {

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
            // Every formatting code is skipped, bold included, where the game's font adds one
            // pixel per bold character.
            if (c == '\u00a7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            width += charWidth(c);
            i += Character.charCount(c);
        }
        return width;
    }
}
