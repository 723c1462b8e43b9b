/*
 * Holds the art key on an iron sword stamped with carian_piercer, then checks the blade and the
 * animation. The charge must grow the conjured blade's size, and the release must play the attack
 * for the size reached. blade() reads the size from the data component on the spectral blade of
 * the local player's patch. playing() reads the clip the server player's animator is really
 * playing. stop() releases the key before TestGame.stop, so a failed test never leaves the button
 * held for the next one.
 */
package com.bk.arts.portable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.client.PiercerBlade;
import com.bk.arts.registry.ArtDataComponents;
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
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** The Carian Piercer: holding the art key grows the conjured blade through its lances' four stages; letting go thrusts. */
class CarianPiercerTest {
    @AfterEach
    void stop() {
        trigger(false);
        TestGame.stop();
    }

    private static void trigger(boolean down) {
        Minecraft mc = Minecraft.getInstance();
        // One helper for both edges of the art key, so a hold lasts exactly as many ticks as pass
        // between a true and a false call.
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    private static int blade() {
        ItemStack blade = PiercerBlade.spectralFor(EpicFightCapabilities.getEntityPatch(Minecraft.getInstance().player, LivingEntityPatch.class));
        // Gives -1 when there is no spectral blade and 0 when the blade has no size component, so
        // 0 means a blade at its first lance, not a missing blade.
        return blade.isEmpty() ? -1 : blade.getOrDefault(ArtDataComponents.BLADE_SIZE.get(), 0);
    }

    private static String playing(ServerPlayer player) {
        var real = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class).getAnimator().getPlayerFor(null).getRealAnimation();
        // Maps a missing real animation to null and otherwise gives the registry path, so the
        // asserts compare against full clip paths.
        return real == null ? null : real.registryName().getPath();
    }

    @Test
    void aLongChargeStopsAtTheLastLanceAndItsReleaseThrustsThatLance() {
        ServerPlayer player = TestGame.start();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ArtStamp.set(sword, "carian_piercer");
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Host.tick();
        trigger(true);
        Host.tick(5);
        // Five ticks into the hold the blade already exists at size 0, the first lance.
        assertEquals(0, blade());
        // With 60 ticks of hold in all, the charge has had time to pass the last lance, so the
        // next assert checks the cap rather than the timing.
        Host.tick(55);
        // Stage 4 is the horn calling storm's blade; the Piercer's four lances end at 3.
        assertEquals(3, blade());
        assertEquals("biped/greatsword/biped_greatsword_weapon_art_carian_piercer_charge", playing(player));
        trigger(false);
        Host.tick();
        // One tick after release the thrust is attack_3, the clip matching the last lance, and the
        // blade keeps size 3 through it.
        assertEquals("biped/greatsword/biped_greatsword_weapon_art_carian_piercer_attack_3", playing(player));
        assertEquals(3, blade());
    }
}
