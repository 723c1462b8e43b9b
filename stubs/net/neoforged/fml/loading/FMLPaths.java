// Stand-in for NeoForge FML (net.neoforged.fml.loading.FMLPaths): the game directories, under run/.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    /** The game directory; the host sets it before the mod loads. */
    public static Path gameDir = Path.of("run");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
}
