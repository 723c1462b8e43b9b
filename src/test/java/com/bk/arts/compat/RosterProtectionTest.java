/*
 * Checks that the roster protection for a stamped art follows the clip's own time. The art key,
 * mouse button index 3, is pressed to start the clip. The test then asks for the active protection
 * and for hyper armor at ticks before, inside and after the bundled window of 0.25 s to 2.85 s.
 */
package com.bk.arts.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.RosterProtectionProfiles;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class RosterProtectionTest {
    @AfterEach
    void stop() {
        // Button 3 is released after each test, so the next test does not start with the art key
        // still held.
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 3, InputConstants.RELEASE, 0);
        TestGame.stop();
    }

    /** Thundercloud Form's bundled window: 15 extra poise and hyper armor from 0.25 s to 2.85 s of the clip. */
    @Test
    void protectionWindowFollowsTheClipTime() {
        ServerPlayer player = TestGame.start();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ArtStamp.set(sword, "thundercloud_form");
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // The two ticks let the stamped sword register in the hand before the key is pressed.
        Host.tick(2);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 3, InputConstants.PRESS, 0);
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        // Four ticks after the press is 0.2 s, before the window opens at 0.25 s, or 5 ticks.
        Host.tick(4);
        assertNull(RosterProtection.active(patch));
        // Ten ticks in is 0.5 s, which is inside the window, and the protection is expected to be
        // 15 poise with hyper armor.
        Host.tick(6);
        assertEquals(new RosterProtectionProfiles.Protection(15.0, true), RosterProtection.active(patch));
        assertTrue(RosterProtection.hyperArmor(patch));
        // 62 ticks is 3.1 s, past the window's end at 2.85 s, or 57 ticks. The clip itself is
        // still playing, which shows that the protection ends with the window and not with the
        // clip.
        Host.tick(52);
        assertTrue(patch.getAnimator().getPlayerFor(null).getRealAnimation().registryName().getPath().endsWith("thundercloud_form_attack1"));
        assertNull(RosterProtection.active(patch));
        assertFalse(RosterProtection.hyperArmor(patch));
    }
}
