package com.bk.arts;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import standin.Host;

/** Boots the mod the way the start does (once per test run, game files under target/), then opens a world. */
public final class TestGame {
    private TestGame() {}

    /** Boots the mod if needed and starts a fresh server with the player logged in. */
    public static ServerPlayer start() {
        boot();
        if (Host.server() != null) Host.stopServer();
        Host.startServer();
        return Host.serverPlayer();
    }

    public static void boot() {
        if (Host.mod() == null) FMLPaths.gameDir = Path.of("target", "test-run");
        Host.boot();
    }

    public static void stop() {
        if (Host.server() != null) Host.stopServer();
    }
}
