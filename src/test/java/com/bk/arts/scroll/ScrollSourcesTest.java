/*
 * Checks the ways scrolls and stamps reach players outside a direct use: dungeon chest loot, the
 * upgrade of legacy stamps at login, and weapon-class fits that follow item data after a reload.
 * Each test starts a fresh game and stops it afterwards. The last test temporarily rebinds the
 * greatsword's Epic Fight capability and restores it in a finally block, so that binding cannot
 * carry into other tests.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.registry.ArtItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.Host;
import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.ItemCapabilityProvider;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

class ScrollSourcesTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    @Test
    void vanillaChestsSometimesHoldAScrollOfAStampableArt() {
        TestGame.start();
        LootTable table = Host.lootTable(ResourceLocation.withDefaultNamespace("chests/simple_dungeon"));
        int scrolls = 0, empty = 0;
        for (int roll = 0; roll < 400; roll++) {
            List<ItemStack> loot = table.getRandomItems(new LootParams(Host.server().overworld()));
            if (loot.isEmpty()) empty++;
            for (ItemStack stack : loot) {
                // Every stack this table yields must be an art scroll whose stamped id resolves,
                // so the table is never expected to hand out an unusable scroll.
                assertTrue(stack.is(ArtItems.ART_SCROLL.get()) && ArtCatalogue.resolves(ArtStamp.get(stack)), stack + " " + ArtStamp.get(stack));
                scrolls++;
            }
        }
        // Together the two bounds show that scrolls do turn up, but most rolls yield nothing.
        assertTrue(scrolls > 20 && empty > 200, scrolls + " scrolls, " + empty + " empty rolls");
    }

    @Test
    void loggingInBringsLegacyStampsUpToDate() {
        ServerPlayer player = TestGame.start();
        // The host keeps no player data between sessions, so the next login is posted as the server would.
        player.getInventory().setItem(4, ArtScrollTest.scroll("er_animations:way_of_crucible"));
        // Posting the login event rewrites the stamp in place to the mod's current namespace.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals("bks_weapon_arts:way_of_crucible", ArtStamp.get(player.getInventory().getItem(4)));
    }

    @Test
    void nativeWeaponClassesFollowTheItemDataAfterATagReload() {
        ServerPlayer player = TestGame.start();
        ItemStack thundercloud = ArtScrollTest.scroll("thundercloud_form");
        // At first no item names Thundercloud Form as its innate skill, so it fits any weapon that
        // can carry arts.
        assertEquals("Fits any weapon that can carry arts.", Host.tooltip(thundercloud).get(1));
        Item blade = ArtItems.SPECTRAL_GREATSWORD.get();
        // The item data now gives the greatsword Thundercloud Form as its innate skill; it is seen after the data reloads.
        ItemCapabilityProvider.put(blade, WeaponCapability.builder().category(CapabilityItem.WeaponCategories.GREATSWORD)
                .innateSkill(CapabilityItem.Styles.COMMON, stack -> SkillReloadListener.getSkill("bks_weapon_arts:thundercloud_form")).build());
        try {
            // The new binding is not yet visible, because the fits are only worked out again when
            // the data reloads.
            assertEquals("Fits any weapon that can carry arts.", Host.tooltip(thundercloud).get(1));
            // Starting the game again reloads the data, after which the fit narrows to GREATSWORD.
            player = TestGame.start();
            assertEquals("Fits: GREATSWORD", Host.tooltip(thundercloud).get(1));
            ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
            // Now that the art is native to the greatsword, a diamond sword is refused and stays
            // unstamped.
            assertEquals("Thundercloud Form does not fit that weapon.", ArtScrollTest.useScroll(player, thundercloud, sword));
            assertNull(ArtStamp.get(sword));
        } finally {
            // Removes the greatsword binding even when an assertion above fails.
            ItemCapabilityProvider.bind(blade, null);
        }
    }
}
