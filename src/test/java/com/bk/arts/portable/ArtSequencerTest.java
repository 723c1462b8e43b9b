/*
 * Drives a player wielding a greatsword stamped with the stomp art through art-key taps and server
 * ticks. It then counts the explosion sounds recorded in the player's server level to find the
 * tick the stomp's queued burst fires. Each count is tied to a tick offset from the follow-up tap,
 * so the taps and ticks must stay in the order shown. TestGame.stop runs after each test to tear
 * the game down.
 */
package com.bk.arts.portable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Host;

/** The stomp's landing burst is queued on ArtSequencer for its contact, 15 ticks after the follow-up. */
class ArtSequencerTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    /**
     * Presses and releases mouse button 3 through the client mouse handler in one call, so each
     * call is one tap of the art key and nothing stays held.
     */
    private static void tapArtKey() {
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, InputConstants.RELEASE, 0);
    }

    private static long bursts(ServerPlayer player) {
        // Counts every sound the level has recorded whose path ends in .explosion, so the count is
        // cumulative over the whole test rather than per tick.
        return player.serverLevel().sounds.stream().filter(s -> s.sound().getLocation().getPath().endsWith(".explosion")).count();
    }

    @Test
    void aQueuedRunFiresOnItsTickAndIsDroppedWhenTheCasterStartsAnotherAnimation() {
        ServerPlayer player = TestGame.start();
        ItemStack greatsword = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
        ArtStamp.set(greatsword, "stomp");
        player.setItemInHand(InteractionHand.MAIN_HAND, greatsword);
        // One tick lets the held greatsword register before the first tap starts the stomp; the 20
        // ticks after it leave room before the follow-up tap.
        Host.tick();
        tapArtKey();
        Host.tick(20);
        // The follow-up stomp queues its burst: not there a tick early, there on its tick.
        tapArtKey();
        // After 15 ticks the count is still 0, and one more tick makes it 1, which pins the burst
        // to that exact tick; moving the burst by one tick either way fails one of the two
        // asserts.
        Host.tick(15);
        assertEquals(0, bursts(player));
        Host.tick();
        assertEquals(1, bursts(player));
        // A fresh stomp and its follow-up, then only 5 ticks, so the second burst is still pending
        // when the roster command starts the muleta clip.
        Host.tick(20);
        tapArtKey();
        Host.tick(20);
        tapArtKey();
        Host.tick(5);
        // Another animation before the contact drops the queued burst.
        Host.command("/bkartroster play muleta attack1");
        Host.tick(20);
        // The count stays at 1 from the first run: the second burst never fires, even 20 ticks
        // later.
        assertEquals(1, bursts(player));
    }
}
