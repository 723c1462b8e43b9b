/*
 * Checks the mod's own mana pool while Iron's Spells is absent. An art attack takes 2 mana, which
 * comes back at two mana a second, and the client copy is brought up to date once the pool is
 * full. A skill cast costs the configured 20, is refused with a chat message when the pool holds
 * less, and goes through once the pool has refilled.
 */
package com.bk.arts.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.RosterAnimations;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

import static com.bk.arts.config.ConfigFilesTest.artKey;
import static com.bk.arts.config.ConfigFilesTest.holdGreatsword;
import static com.bk.arts.config.ConfigFilesTest.patch;
import static com.bk.arts.config.ConfigFilesTest.tapArtKey;

/** The mod's own mana (Iron's Spells is absent here): spent by arts and skill casts, refilled, mirrored. */
class ManaTest {
    @AfterEach
    void stop() {
        artKey(InputConstants.RELEASE);
        TestGame.stop();
    }

    @Test
    void artsSpendTheOwnManaWhichRegeneratesAndTheClientFollows() {
        ServerPlayer player = TestGame.start();
        // A new player starts with a full pool of 100.
        assertEquals(100.0F, ArtsManaStore.clientMana());
        assertEquals(100.0F, ArtsManaStore.clientMaxMana());
        // The greatsword's default art is the stance; an attack from it costs 2 mana.
        holdGreatsword(player, null);
        artKey(InputConstants.PRESS);
        // The art key is held for eight ticks to enter the stance. The right mouse button then
        // makes the stance's second attack.
        Host.tick(8);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 1, InputConstants.PRESS, 0);
        Host.tick();
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 1, InputConstants.RELEASE, 0);
        assertEquals(ArtAnimations.GS_STANCE_ATTACK2, patch(player).getAnimator().getPlayerFor(null).getRealAnimation());
        // The pool was 100, and the attack's cost of 2 leaves 98.
        assertEquals(98.0F, ArtsManaStore.clientMana());
        // Two mana a second come back; the client hears of it once the pool is full again.
        Host.tick(10);
        assertEquals(99.0F, ArtsManaStore.mana(player), 0.15F);
        // At 22 ticks, or 1.1 s, 2.2 mana has come back, which is more than the 2 that were spent,
        // so the pool is capped at 100. It is full again, so the client copy now reads 100 too.
        Host.tick(12);
        assertEquals(100.0F, ArtsManaStore.mana(player));
        assertEquals(100.0F, ArtsManaStore.clientMana());
    }

    /** Thundercloud Form's opening stage carries a selected effect, so it costs ownMagicalArtCost (20). */
    @Test
    void aSkillCastIsChargedItsConfiguredCostAndRefusedWhenItCannotBePaid() {
        ServerPlayer player = TestGame.start();
        holdGreatsword(player, "bks_weapon_arts:thundercloud_form");
        // Spending 90 leaves 10, which is below the cost of 20, so the tap that follows must be
        // refused.
        assertTrue(ManaPools.tryConsume(player, 90.0F));
        tapArtKey();
        assertTrue(Host.CHAT.get(Host.CHAT.size() - 1).contains("Not enough mana."));
        // The tolerance allows for the small amount that came back during the tap's ticks.
        assertEquals(10.0F, ArtsManaStore.mana(player), 0.25F);
        assertNotEquals(RosterAnimations.byName("biped_weapon_skill_thundercloud_form_attack1"),
                patch(player).getAnimator().getPlayerFor(null).getRealAnimation());
        // A hundred ticks is 5 s, which gives back 10 mana and brings the pool to about 20, enough
        // for the cast.
        Host.tick(100);
        float before = ArtsManaStore.mana(player);
        tapArtKey();
        assertEquals(RosterAnimations.byName("biped_weapon_skill_thundercloud_form_attack1"),
                patch(player).getAnimator().getPlayerFor(null).getRealAnimation());
        // The tap takes one tick before the cast, which gives back 0.1 mana (2 per second divided
        // by 20 ticks). The cost of 20 then comes off that total.
        assertEquals(before + 0.1F - 20.0F, ArtsManaStore.clientMana(), 1e-3);
    }
}
