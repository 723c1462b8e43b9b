/*
 * Checks that with Iron's Spells loaded, arts are paid from that mod's mana and the mod's own pool
 * is left alone. The mod is added to the mod list by hand before the integration registers on the
 * mod bus, so the integration sees it as present. An art that cannot be paid posts the chat
 * refusal and takes no mana. A posted spell-cast event then plays the stomp's follow-up in place
 * of a second key tap. The test removes the mod again afterwards so that later tests run without
 * it.
 */
package com.bk.arts.compat.irons;

import static com.bk.arts.config.ConfigFilesTest.artKey;
import static com.bk.arts.config.ConfigFilesTest.holdGreatsword;
import static com.bk.arts.config.ConfigFilesTest.patch;
import static com.bk.arts.config.ConfigFilesTest.tapArtKey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.mana.ArtsManaStore;
import com.mojang.blaze3d.platform.InputConstants;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import standin.Host;

/** With Iron's Spells loaded, arts are paid from the player's Iron's mana and a spell cast takes the stomp follow-up. */
class IronsSpellsTest {
    @AfterEach
    void stop() {
        // The mod list is shared by every test in the run, so the added mod must be removed again
        // here.
        ModList.get().remove("irons_spellbooks");
        artKey(InputConstants.RELEASE);
        TestGame.stop();
    }

    @Test
    void artsPayIronsManaAndASpellCastThrowsTheStompFollowUp() {
        ServerPlayer player = TestGame.start();
        ModList.get().add(new ModContainer("irons_spellbooks", null));
        IronsArtIntegration.register(Host.modBus());
        MagicData irons = MagicData.getPlayerMagicData(player);
        // A Moonknight move costs 10 mana.
        holdGreatsword(player, "moonknight_stance");
        // The player has 5 mana, below the move's cost of 10, so the attack must be refused and
        // must leave the 5 untouched.
        irons.setMana(5F);
        artKey(InputConstants.PRESS);
        Host.tick();
        rightClick();
        assertEquals("Not enough mana.", Host.CHAT.get(Host.CHAT.size() - 1));
        assertEquals(5F, irons.getMana());
        irons.setMana(25F);
        rightClick();
        // 25 minus the cost of 10 leaves 15.
        assertEquals(15F, irons.getMana());
        // The mod's own pool stays full, which shows that the cost went to Iron's mana alone.
        assertEquals(ArtsManaStore.maxMana(player), ArtsManaStore.mana(player));
        artKey(InputConstants.RELEASE);
        Host.tick(40); // the pre-ult plays out
        // The brace and its follow-up cost 10 each; the spell throws the follow-up.
        holdGreatsword(player, "stomp");
        // 20 mana pays exactly the brace and its follow-up, so the pool must end at 0.
        irons.setMana(20F);
        tapArtKey();
        // The spell-cast event is posted straight onto the game bus, standing in for the key tap
        // that would otherwise start the follow-up.
        NeoForge.EVENT_BUS.post(new SpellOnCastEvent(player));
        Host.tick();
        assertEquals(ArtAnimations.STOMP_ATTACK, patch(player).getAnimator().getPlayerFor(null).getRealAnimation());
        assertEquals(0F, irons.getMana());
    }

    /**
     * Presses the right mouse button, index 1, and lets one tick pass, so that the attack is read
     * before the button is released.
     */
    private static void rightClick() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 1, InputConstants.PRESS, 0);
        Host.tick();
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 1, InputConstants.RELEASE, 0);
    }
}
