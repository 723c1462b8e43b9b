// Stand-in host (not a library): the client's language table, read from each loaded mod's
// assets/<modid>/lang/en_us.json.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class Language {
    private static Map<String, String> table;

    private Language() {}

    /** The entry for the key with its %s arguments filled in; the key itself when there is no entry. */
    public static String format(String key, Object... args) {
        String pattern = table().get(key);
        if (pattern == null) return key;
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException bad) {
            return pattern;
        }
    }

    public static boolean has(String key) { return table().containsKey(key); }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        Map<String, String> loaded = new HashMap<>();
        for (ModContainer mod : ModList.get().containers()) {
            // Only each loaded mod's en_us file on the classpath is read, and only once, whereas
            // the game client reads the selected language over en_us from every resource pack and
            // reloads it on resource reload.
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + mod.getModId() + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> loaded.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the language file of " + mod.getModId(), e);
            }
        }
        return table = loaded;
    }
}
