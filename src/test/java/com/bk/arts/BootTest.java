/*
 * Boots the mod through TestGame, which also starts a fresh server, and checks in one test what
 * the boot left behind. That covers the mod instance, two config files, two items, a skill, an
 * animation, six network channels in the mod's namespace, a key mapping and a working command. The
 * AfterEach stop keeps a running server from leaking into the next test.
 */
package com.bk.arts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import standin.Host;
import standin.Network;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.data.reloader.SkillReloadListener;

class BootTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    @Test
    void bootRegistersConfigsContentSkillsPayloadsKeysAndCommand() {
        TestGame.start();
        assertTrue(Host.mod() instanceof BKWeaponArts);
        assertTrue(Files.isRegularFile(FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-arts.toml")));
        assertTrue(Files.isRegularFile(FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-skills.toml")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("art_scroll")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("spectral_greatsword")));
        assertTrue(SkillReloadListener.getSkill(id("thundercloud_form")) != null);
        assertTrue(AnimationManager.byKey("bks_weapon_arts:biped/stomp/stomp_brace") != null);
        // The count must be exact, so adding or dropping a channel in the mod's namespace fails
        // here.
        assertEquals(6, Network.channels().keySet().stream().filter(c -> c.getNamespace().equals(BKWeaponArts.MOD_ID)).count());
        assertTrue(Host.report().stream().anyMatch(line -> line.contains("key.bks_weapon_arts.trigger_1")));
        // Only the first line of the reply is checked, and only its prefix.
        assertTrue(Host.command("/bkarteffects").get(0).startsWith("Effect selections: "));
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, path); }
}
