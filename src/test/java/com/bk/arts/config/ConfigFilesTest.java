/*
 * Checks both config files against the running game. A file is deleted and reloaded to see the
 * defaults written out. Text is edited in place and the file reloaded to see the new values reach
 * mana, arts, the scroll catalogue and speed tuning. Each file's text from before its first change
 * is kept, and after every test it is written back and reloaded. The helpers for holding a weapon,
 * tapping the art key and getting the player patch are public and static, and the mana and Iron's
 * Spells tests use them too.
 */
package com.bk.arts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.mana.ArtsManaStore;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import standin.Host;
import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;

/** The two config files: written with their defaults, read again on a reload (as at the next start). */
public class ConfigFilesTest {
    /**
     * File names resolved under the game's config directory.
     */
    static final String ARTS = "bks_weapon_arts-arts.toml", SKILLS = "bks_weapon_arts-skills.toml";
    /** The files as they were before a test edited them; put back after it (the test JVM is shared). */
    private final Map<String, String> saved = new LinkedHashMap<>();

    @AfterEach
    void restore() throws IOException {
        // The key is released first, so the next test does not inherit a held art key.
        artKey(InputConstants.RELEASE);
        for (Map.Entry<String, String> file : saved.entrySet()) {
            // Each saved text is written back and then reloaded, so that the game's values match
            // the restored file before the game is stopped.
            Files.writeString(file(file.getKey()), file.getValue());
            Host.reloadConfig(file.getKey());
        }
        TestGame.stop();
    }

    @Test
    void defaultsAreWrittenAndEditedValuesApplyOnReload() throws IOException {
        ServerPlayer player = TestGame.start();
        holdGreatsword(player, null);
        // Before any edit, a greatsword with no stamp carries the default stance.
        assertEquals(WeaponArt.STANCE, WeaponArts.artOf(player));
        // A first start: no file yet, so each is written with its defaults.
        String arts = firstStart(ARTS), skills = firstStart(SKILLS);
        assertTrue(arts.contains("defaultArts = [\"GREATSWORD=stance\", \"UCHIGATANA=katana_stance\", \"KATANA=katana_stance\"]"));
        assertTrue(arts.contains("[arts.stomp]") && arts.contains("manaCost = 10.0") && arts.contains("disableParticles = false"));
        assertTrue(skills.contains("artSpeedMin = 0.75") && skills.contains("ownMagicalArtCost = 20.0") && skills.contains("maxMana = 100.0"));

        // Each edit names the old and new text in pairs. The greatsword's default becomes the
        // stomp, the stomp's cost drops to 7 and the particle switch is turned on.
        edit(ARTS, "\"GREATSWORD=stance\"", "\"GREATSWORD=stomp\"", "manaCost = 10.0", "manaCost = 7.0",
                "disableParticles = false", "disableParticles = true");
        edit(SKILLS, "maxMana = 100.0", "maxMana = 50.0");
        // One tick lets the new maximum reach the client. The current mana of 100 is brought down
        // to the new maximum of 50.
        Host.tick();
        assertEquals(50.0F, ArtsManaStore.clientMaxMana());
        assertEquals(50.0F, ArtsManaStore.clientMana());
        // The greatsword now carries the stomp: the brace costs 7 mana and, with the particle switch
        // on, neither it nor its follow-up spawns the mod's particles (the weapon trail is Epic Fight's).
        long particles = artParticles();
        tapArtKey();
        assertEquals(ArtAnimations.STOMP_BRACE, patch(player).getAnimator().getPlayerFor(null).getRealAnimation());
        // 50 minus the brace's cost of 7 leaves 43.
        assertEquals(43.0F, ArtsManaStore.clientMana());
        Host.tick(10);
        tapArtKey();
        assertEquals(ArtAnimations.STOMP_ATTACK, patch(player).getAnimator().getPlayerFor(null).getRealAnimation());
        Host.tick(40);
        assertEquals(particles, artParticles());
    }

    /** The lists of both files reach the scroll catalogue that reads them. */
    @Test
    void listedSkillsAndClassesReachTheCatalogue() throws IOException {
        TestGame.start();
        String thundercloud = "bks_weapon_arts:thundercloud_form";
        assertTrue(tooltip(thundercloud).contains("Fits any weapon that can carry arts."));
        // The old text includes the tabs and the comment line above categories. The edit fails
        // unless the written default matches this text exactly, and the replacement drops the
        // comment line.
        edit(ARTS, "[arts.stomp]\n\t\t#Weapon categories this art may be used with.\n\t\tcategories = [\"GREATSWORD\"]",
                "[arts.stomp]\n\t\tcategories = [\"SWORD\"]");
        // The ids in excluded are in mixed case, and one of them has the epicfight namespace. The
        // list for sword_dance is empty. The speed bounds are written in reverse order, and the
        // tuning line for spinning_slash is not numeric.
        edit(SKILLS, "excluded = []", "excluded = [\"Bks_Weapon_Arts:Vortex\", \"EpicFight:Guard\"]",
                "ownMoves = []", "ownMoves = [\"" + thundercloud + "\", \"bks_weapon_arts:lions_claw\"]",
                "ownMovesWithScroll = []", "ownMovesWithScroll = [\"bks_weapon_arts:lions_claw\"]",
                "scrollClasses = []", "scrollClasses = [\"" + thundercloud + "=sword, greatsword\", \"bks_weapon_arts:sword_dance=\"]",
                "artSpeedMin = 0.75", "artSpeedMin = 2.0", "artSpeedMax = 1.5", "artSpeedMax = 0.5",
                "tuning = []", "tuning = [\"bks_weapon_arts:vortex=0.5,1.1\", \"bks_weapon_arts:spinning_slash=fast\"]");
        // An art's categories are the config's: the stomp leaves the greatsword for the sword.
        assertFalse(ArtCatalogue.allowedOn("stomp", WeaponCategories.GREATSWORD));
        assertTrue(ArtCatalogue.allowedOn("stomp", WeaponCategories.SWORD));
        assertTrue(tooltip("stomp").contains("Fits no weapon class."));
        // Ids compare in any letter case, and a bare id is Epic Fight's.
        assertTrue(SkillReloadListener.getSkill("bks_weapon_arts:vortex") != null);
        assertNull(ArtCatalogue.skill("bks_weapon_arts:vortex"));
        // The bare id guard matches the excluded EpicFight:Guard.
        assertTrue(SkillCostConfig.isExcluded("guard"));
        // Thundercloud is listed only in ownMoves, so it is a locked own move and has no scroll.
        // lions_claw is listed in both lists, so it has a scroll.
        assertTrue(ArtCatalogue.isLockedOwnMove(SkillReloadListener.getSkill(thundercloud)));
        assertFalse(ArtCatalogue.hasScroll(SkillReloadListener.getSkill(thundercloud)));
        assertTrue(ArtCatalogue.hasScroll(SkillReloadListener.getSkill("bks_weapon_arts:lions_claw")));
        // The classes from scrollClasses are shown in upper case, in the order they were listed.
        // An axe is not among them, so the art does not fit one.
        assertTrue(tooltip(thundercloud).contains("Fits: SWORD, GREATSWORD"));
        assertFalse(ArtCatalogue.allowedOn(thundercloud, WeaponCategories.AXE));
        assertTrue(tooltip("bks_weapon_arts:sword_dance").contains("Fits no weapon class."));
        // The speed bounds are taken in either order; a malformed tuning line is dropped.
        assertEquals(0.5F, SkillCostConfig.artSpeedMin());
        assertEquals(2.0F, SkillCostConfig.artSpeedMax());
        assertEquals(new SkillCostConfig.Tuning(0.5F, 1.1F), SkillCostConfig.speedTuning("bks_weapon_arts:vortex"));
        // The line with "fast" cannot be read as numbers, so the lookup returns the neutral 1.0
        // and 1.0.
        assertEquals(new SkillCostConfig.Tuning(1.0F, 1.0F), SkillCostConfig.speedTuning("bks_weapon_arts:spinning_slash"));
    }

    private static Path file(String name) { return FMLPaths.CONFIGDIR.get().resolve(name); }

    private String firstStart(String name) throws IOException {
        // putIfAbsent keeps the text from before the first change, so the restore puts back the
        // file as it was before the test, even after several edits.
        saved.putIfAbsent(name, Files.readString(file(name)));
        // With the file deleted, the reload should write a fresh copy holding only the defaults.
        // That copy is what this method returns.
        Files.delete(file(name));
        Host.reloadConfig(name);
        return Files.readString(file(name));
    }

    /** Edits the file as a player would (pairs of old and new text), then reloads it. */
    private void edit(String name, String... replacements) throws IOException {
        saved.putIfAbsent(name, Files.readString(file(name)));
        String text = Files.readString(file(name));
        // The array holds pairs: an even index is the old text and the next index is its
        // replacement.
        for (int i = 0; i < replacements.length; i += 2) {
            // A missing old text fails the test at once and is named in the message. Without this,
            // an edit that changed nothing would let later assertions check the defaults by
            // mistake.
            assertTrue(text.contains(replacements[i]), replacements[i]);
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(file(name), text);
        Host.reloadConfig(name);
    }

    private static long artParticles() {
        // The engine's list only grows, so the count covers every non-trail particle added since
        // the game started. Callers compare one count with a later one.
        return Minecraft.getInstance().particleEngine.added.stream().filter(p -> !(p instanceof AnimationTrailParticle)).count();
    }

    private static String tooltip(String art) {
        // Each tooltip line is joined with a newline, so a caller can look for a phrase with
        // contains.
        return String.join("\n", Host.tooltip(ArtScrollItem.of(ArtItems.ART_SCROLL.get(), art)));
    }

    public static ItemStack holdGreatsword(ServerPlayer player, String stamp) {
        ItemStack weapon = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
        // A null stamp leaves the greatsword with the default art from the config.
        if (stamp != null) ArtStamp.set(weapon, stamp);
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        // The two ticks let the game register the new item in the hand before the caller presses
        // any key.
        Host.tick(2);
        return weapon;
    }

    /** The art key (trigger_2, V on the keyboard). */
    public static void artKey(int action) {
        Minecraft minecraft = Minecraft.getInstance();
        // The V key is sent as a key event to the client window, with no scan code and no
        // modifiers.
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), 86, 0, action, 0);
    }

    public static void tapArtKey() {
        // The press and the release each get their own tick, so the game sees a full tap instead
        // of a press and release within the same tick.
        artKey(InputConstants.PRESS);
        Host.tick();
        artKey(InputConstants.RELEASE);
        Host.tick();
    }

    public static ServerPlayerPatch patch(ServerPlayer player) {
        return EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
    }
}
