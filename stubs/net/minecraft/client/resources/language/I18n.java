// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.language.I18n): the client's translations,
// from the language table of the loaded mods (standin.Language).
package net.minecraft.client.resources.language;

public final class I18n {
    private I18n() {}

    /** The translation with its %s arguments filled in; the key itself when there is none. */
    public static String get(String key, Object... args) { return standin.Language.format(key, args); }

    public static boolean exists(String key) { return standin.Language.has(key); }
}
