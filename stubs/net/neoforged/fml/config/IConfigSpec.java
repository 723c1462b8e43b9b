// Stand-in for NeoForge FML (net.neoforged.fml.config.IConfigSpec): a config layout that the host loads
// from its file (writing the defaults when the file is absent).
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Path;

public interface IConfigSpec {
    void load(Path file) throws IOException;
}
