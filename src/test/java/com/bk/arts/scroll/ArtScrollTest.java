/*
 * Exercises art scrolls and the art stamp they write onto weapons, through the full game loop that
 * TestGame starts and Host drives. Each test starts a fresh game and the @AfterEach stops it, so
 * no stamp, stack or chat line carries from one test to the next. useScroll is the shared path: it
 * puts two stacks in the hands, clicks the right mouse button, runs one tick and returns only the
 * chat lines that click produced. That lets each test assert on the exact player-facing answer.
 * ScrollSourcesTest reuses scroll and useScroll.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.portable.RosterArtSkills;
import com.bk.arts.registry.ArtItems;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class ArtScrollTest {
    /**
     * The fully namespaced id expected once a bare "thundercloud_form" is stamped; it is also
     * compared with the registry name of the skill equipped in the art slot.
     */
    private static final String THUNDERCLOUD = "bks_weapon_arts:thundercloud_form";

    /**
     * Every test calls TestGame.start, so the game is stopped after each one, including a failing
     * one.
     */
    @AfterEach
    void stop() { TestGame.stop(); }

    /**
     * The art id is passed through as written, so tests can hand in bare, namespaced, legacy,
     * unknown or default ids and check how each one resolves.
     */
    static ItemStack scroll(String art) { return ArtScrollItem.of(ArtItems.ART_SCROLL.get(), art); }

    /** The player right-clicks (the use key) holding the two stacks (the scroll and the weapon, either way round). */
    static String useScroll(ServerPlayer player, ItemStack mainHand, ItemStack offHand) {
        player.setItemInHand(InteractionHand.MAIN_HAND, mainHand);
        player.setItemInHand(InteractionHand.OFF_HAND, offHand);
        Minecraft mc = Minecraft.getInstance();
        // The chat size is taken before the click so that only messages produced by this use are
        // returned, not those of earlier uses in the same test.
        int before = Host.CHAT.size();
        // A press and then a release are both sent so the use key sees one complete click; the
        // final 0 is the modifier mask.
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), InputConstants.MOUSE_BUTTON_RIGHT, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), InputConstants.MOUSE_BUTTON_RIGHT, InputConstants.RELEASE, 0);
        // One tick lets the server handle the use and send its reply before chat is read.
        Host.tick();
        // Several replies are joined with "|"; an empty string means the use produced no message,
        // as the blank scroll case relies on.
        return String.join("|", Host.CHAT.subList(before, Host.CHAT.size()));
    }

    @Test
    void stampOnTheHeldWeaponDecidesItsArt() {
        ServerPlayer player = TestGame.start();
        ItemStack blade = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, blade);
        // With no stamp, artOf falls back to the default art of the weapon's category, which is
        // STANCE for the greatsword.
        assertEquals(WeaponArt.STANCE, WeaponArts.artOf(player), "unstamped: the category's default art");
        // The stamp is stored in lower case: "Stance_Moonlight" reads back as "stance_moonlight".
        ArtStamp.set(blade, "Stance_Moonlight");
        assertEquals("stance_moonlight", ArtStamp.get(blade));
        assertEquals(WeaponArt.STANCE_MOONLIGHT, WeaponArts.artOf(player));

        ArtStamp.set(blade, "thundercloud_form");
        assertEquals(THUNDERCLOUD, ArtStamp.get(blade), "a bare skill id is stored under the mod's namespace");
        // The tick is needed before the Epic Fight patch's ART slot holds the skill for the new
        // stamp.
        Host.tick();
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        assertTrue(patch.getSkill(ArtSkillSlot.ART).getSkill() instanceof RosterArtSkill skill
                && skill.getRegistryName().toString().equals(THUNDERCLOUD));

        // Setting null removes the stamp; after the next tick the ART slot is empty as well.
        ArtStamp.set(blade, null);
        Host.tick();
        assertNull(ArtStamp.get(blade));
        assertNull(patch.getSkill(ArtSkillSlot.ART).getSkill());
    }

    @Test
    void useKeyStampsAnAllowedWeaponAndAWrongClassRefuses() {
        ServerPlayer player = TestGame.start();
        ItemStack blade = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
        ItemStack moonlight = scroll("stance_moonlight");
        assertEquals("Moonlight Stance stamped on Spectral Greatsword.", useScroll(player, blade, moonlight));
        assertEquals("stance_moonlight", ArtStamp.get(blade));
        assertTrue(moonlight.isEmpty(), "the scroll is spent");
        assertEquals(WeaponArt.STANCE_MOONLIGHT, WeaponArts.artOf(player));

        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemStack stance = scroll("stance");
        // Stance fits only GREATSWORD (see the tooltip test), so the diamond sword is refused and
        // stays unstamped.
        assertEquals("Stance does not fit that weapon.", useScroll(player, stance, sword));
        assertNull(ArtStamp.get(sword));
        assertEquals(1, stance.getCount());
    }

    @Test
    void scrollRefusesWhatItCannotStampTheClearScrollTakesTheStampOffAndLegacyIdsStampTheCurrentOne() {
        ServerPlayer player = TestGame.start();
        ItemStack blade = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
        // An iron sword cannot carry arts at all, so this is refused before the art on the scroll
        // is checked.
        assertEquals("Hold a weapon that can carry arts in your other hand.", useScroll(player, scroll("stance"), new ItemStack(Items.IRON_SWORD)));
        // A DEFAULT_ASH scroll is the clear scroll; on a blade with no stamp there is nothing to
        // take off, so it refuses.
        assertEquals("That weapon carries no stamped art.", useScroll(player, scroll(ArtCatalogue.DEFAULT_ASH), blade));
        // An id that does not resolve is refused, and the reply shows it with the mod's namespace
        // added.
        assertEquals("bks_weapon_arts:nothing cannot be stamped on a weapon.", useScroll(player, scroll("nothing"), blade));
        useScroll(player, scroll("stance"), blade);
        // Stamping the art a weapon already carries is refused, and the reply names that art.
        assertEquals("That weapon already carries Stance.", useScroll(player, scroll("stance"), blade));
        ItemStack clear = scroll(ArtCatalogue.DEFAULT_ASH);
        // The clear scroll removes the stamp and is spent, as with any successful use.
        assertEquals("The stamped art was taken off Spectral Greatsword.", useScroll(player, clear, blade));
        assertNull(ArtStamp.get(blade));
        assertTrue(clear.isEmpty());
        // A scroll with the legacy er_animations namespace stamps the id under the mod's own
        // namespace.
        useScroll(player, scroll("er_animations:way_of_crucible"), blade);
        assertEquals("bks_weapon_arts:way_of_crucible", ArtStamp.get(blade), "a legacy scroll stamps the art's current id");
        ItemStack blank = new ItemStack(ArtItems.ART_SCROLL.get());
        // A scroll with no art produces no chat line and is not consumed.
        assertEquals("", useScroll(player, blank, blade), "a blank scroll does nothing");
        assertEquals(1, blank.getCount());
    }

    @Test
    void scrollTooltipNamesTheArtAndTheWeaponClassesItFits() {
        TestGame.start();
        // The tooltip has three lines: the art's display name, the weapon classes it fits, and a
        // hint to hold the weapon in the other hand.
        assertEquals(List.of("Art Scroll: Stance", "Fits: GREATSWORD", "Use it with the weapon in your other hand."),
                Host.tooltip(scroll("stance")));
        List<String> thundercloud = Host.tooltip(scroll("thundercloud_form"));
        // Thundercloud Form has no class restriction, so its second line says it fits any weapon
        // that can carry arts.
        assertEquals(List.of("Art Scroll: Thundercloud Form", "Fits any weapon that can carry arts."), thundercloud.subList(0, 2));
        assertEquals("Art Scroll: Way of the Crucible", Host.tooltip(scroll("er_animations:way_of_crucible")).get(0), "a legacy id resolves to the current art");
        // Every roster art is named, never shown as its raw key.
        for (var art : RosterArtSkills.all()) {
            // Every roster art must have a display name, so the raw namespace never appears in the
            // first line.
            assertFalse(Host.tooltip(scroll(art.id())).get(0).contains("bks_weapon_arts"), art.id());
        }
        // An unknown id is shown as its raw namespaced key and fits no weapon class.
        assertEquals(List.of("Art Scroll: bks_weapon_arts:nothing", "Fits no weapon class."), Host.tooltip(scroll("nothing")).subList(0, 2));
        assertEquals(List.of("Art Scroll", "Carries no art."),
                Host.tooltip(new ItemStack(ArtItems.ART_SCROLL.get())));
        // resolves accepts the default ash, an upper-case id and a legacy namespace, and rejects
        // unknown ids and foreign namespaces.
        assertTrue(ArtCatalogue.resolves(ArtCatalogue.DEFAULT_ASH) && ArtCatalogue.resolves("STOMP")
                && ArtCatalogue.resolves("er_animations:way_of_crucible") && !ArtCatalogue.resolves("nothing")
                && !ArtCatalogue.resolves("other_mod:thundercloud_form"));
    }
}
