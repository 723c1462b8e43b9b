// Stand-in for Minecraft 1.21.1 (net.minecraft.server.packs.resources.Resource): one file of a data pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final URL url;

    public Resource(URL url) { this.url = url; }

    public InputStream open() throws IOException { return url.openStream(); }
    public BufferedReader openAsReader() throws IOException { return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8)); }
    /**
     * Gives the file's URL, not the pack id as in Minecraft.
     */
    public String sourcePackId() { return url.toString(); }
}
