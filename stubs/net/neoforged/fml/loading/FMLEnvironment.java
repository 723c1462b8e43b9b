// Stand-in for NeoForge FML (net.neoforged.fml.loading.FMLEnvironment): the host is a single-player
// game, so a physical client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
