/*
 * Gives tests a booted mod and a running server through Host. boot clears target/test-run only
 * when Host.mod() is still null, which is before the first boot in the run. start always stops any
 * running server and releases all keys before starting a new one, so each test gets a fresh world
 * with the same mod instance.
 */
package com.bk.arts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import net.minecraft.client.KeyMapping;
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
        // Released before the new server starts, so a key held in one test does not carry into the
        // next.
        KeyMapping.releaseAll();
        Host.startServer();
        return Host.serverPlayer();
    }

    /** The first boot of a run starts from no game files, as a first start does. */
    public static void boot() {
        if (Host.mod() == null) {
            FMLPaths.gameDir = Path.of("target", "test-run");
            try (var files = Files.walk(FMLPaths.gameDir)) {
                // Reverse order deletes files before their parent directories, since a directory
                // is removed only once it is empty.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            } catch (IOException absent) {
                // nothing to remove yet
            }
        }
        Host.boot();
    }

    public static void stop() {
        if (Host.server() != null) Host.stopServer();
    }
}
