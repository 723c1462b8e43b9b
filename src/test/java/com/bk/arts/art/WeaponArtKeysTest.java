/*
 * Drives the whole game loop with simulated keyboard and mouse events to check weapon arts end to
 * end. That covers client key handling, WeaponArtPacket and StanceArtPacket traffic, server stance
 * state, the walk-speed modifier, stamina and mana costs, and which clips the server player's
 * animator starts. Each test starts a game through hold or TestGame.start, sends input with key,
 * button, tapV and click, and then advances time with Host.tick or clips. clips also records which
 * animations start. The hooks release every key mapping before and after each test and stop the
 * game afterwards, so no held key or running game carries over.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.mana.ArtsManaStore;
import com.bk.arts.network.StanceArtPacket;
import com.bk.arts.network.WeaponArtPacket;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import standin.Host;
import standin.Network;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.ItemCapabilityProvider;
import yesman.epicfight.world.capabilities.item.WeaponCapability;
import yesman.epicfight.world.capabilities.item.WeaponCapabilityPresets;

/** The player holds a weapon and uses the art keys (V, mouse button 4), the use and the attack buttons. */
class WeaponArtKeysTest {
    /**
     * GLFW key codes for V and A, and GLFW mouse button indices: 0 is left, 1 is right and 3 is
     * the fourth button.
     */
    private static final int V = 86, A = 65, TRIGGER_BUTTON = 3, ATTACK = 0, USE = 1;
    /**
     * Registry-name prefixes of this mod's clips, matched against the names playing() reports.
     */
    private static final String OWN = "bks_weapon_arts:biped/", MOON = OWN + "moonknight/biped_";
    private static final String DOWNWARD = OWN + "crucible/crucible_downward", RUSH = OWN + "crucible/crucible_rush";

    private ServerPlayer player;
    private ServerPlayerPatch patch;

    @BeforeEach
    void keysUp() { KeyMapping.releaseAll(); }

    @AfterEach
    void stop() {
        KeyMapping.releaseAll();
        TestGame.stop();
    }

    @Test
    void artKeysReachTheServerAsOrderedPressesAndReleases() {
        hold("keys_greatsword", null);
        // Only packets delivered after this point are checked, so any sent while the game started
        // are ignored.
        int sent = Network.DELIVERED.size();
        button(TRIGGER_BUTTON, true);
        Host.tick();
        // The stance flag is already set after one tick; only the walk slowdown waits for the
        // entry lock, as the greatsword test shows.
        assertTrue(StanceTracker.isInStance(player));
        // Opening a screen (one that does not pause, like the inventory) with the key still down sends its release.
        Minecraft.getInstance().setScreen(new Screen(Component.literal("inventory")) {
            @Override public boolean isPauseScreen() { return false; }
        });
        // The trigger button is not released by hand here, so the open screen alone must end the
        // stance within these twelve ticks.
        Host.tick(12);
        assertFalse(StanceTracker.isInStance(player));
        button(TRIGGER_BUTTON, false);
        Minecraft.getInstance().setScreen(null);
        // Press and release between two ticks reach the server in that order: the release waits out the entry lock.
        tapV();
        Host.tick(7);
        assertTrue(StanceTracker.isInStance(player));
        Host.tick();
        assertFalse(StanceTracker.isInStance(player));
        // Exactly two press and release pairs arrive, from the screen's release and from the tap.
        // The button released under the open screen, and the screen closing, add no packet.
        assertEquals(List.of(ArtInput.ART_PRESS, ArtInput.ART_RELEASE, ArtInput.ART_PRESS, ArtInput.ART_RELEASE),
                Network.DELIVERED.subList(sent, Network.DELIVERED.size()).stream()
                        .filter(WeaponArtPacket.class::isInstance).map(p -> ((WeaponArtPacket) p).input()).toList());
    }

    @Test
    void artOfTakesOwnedOrTaggedWeaponsThenTheStampThenTheCategoryDefault() {
        player = TestGame.start();
        // Unstamped owned items take their category default: the greatsword gives STANCE and the
        // uchigatana gives KATANA_STANCE.
        assertEquals(WeaponArt.STANCE, artHeld(stack("keys_greatsword", null)));
        assertEquals(WeaponArt.KATANA_STANCE, artHeld(stack("keys_uchigatana", null)));
        assertEquals(WeaponArt.STOMP, artHeld(stack("keys_greatsword", "stomp")));
        assertNull(artHeld(stack("keys_greatsword", "katana_stance")), "a stamped art must fit the category");
        assertNull(artHeld(stack("art_scroll", "stomp")), "no weapon, no art");
        assertNull(artHeld(new ItemStack(item(ResourceLocation.fromNamespaceAndPath("keystest", "iron_greatsword")))),
                "neither owned nor in external_weapons");
        assertNull(artHeld(new ItemStack(Items.DIAMOND_SWORD)), "tagged, but a sword has no default art");
        // Binding the vanilla sword to the greatsword capability gives it a category whose default
        // art is STANCE. The finally block unbinds it so later tests see the sword as before.
        ItemCapabilityProvider.bind(Items.DIAMOND_SWORD, ResourceLocation.fromNamespaceAndPath("epicfight", "greatsword"));
        try {
            assertEquals(WeaponArt.STANCE, artHeld(new ItemStack(Items.DIAMOND_SWORD)));
        } finally {
            ItemCapabilityProvider.bind(Items.DIAMOND_SWORD, null);
        }
    }

    @Test
    void greatswordStanceSlowsTheWalkStopsSprintingAndAttacksForStaminaAndMana() {
        hold("keys_greatsword", null);
        var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        key(V, true);
        Host.tick(7);
        assertEquals(0.1, speed.getValue(), 1e-9, "not slowed during the 6-tick entry lock");
        Host.tick();
        // 0.1 down to 0.06 leaves 60% of the base speed, applied through the stance_walk modifier
        // checked next.
        assertEquals(0.06, speed.getValue(), 1e-9);
        assertTrue(speed.hasModifier(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "stance_walk")));
        assertTrue(Network.DELIVERED.contains(new StanceArtPacket(player.getUUID(), true)), "mirrored on the client");
        LocalPlayer local = Host.localPlayer();
        // Sprinting is switched on for both the server and the client player; one tick in stance
        // must clear it on both.
        player.setSprinting(true);
        local.setSprinting(true);
        Host.tick();
        assertFalse(player.isSprinting());
        assertFalse(local.isSprinting());
        // Mana is read right before the attack so the difference below is the attack's cost alone,
        // within a 0.2 tolerance.
        float mana = ArtsManaStore.mana(player);
        click(USE);
        assertEquals(List.of(OWN + "greatsword/greatsword_stance_attack2"), clips(1));
        // Stamina starts at 15, as the Colossus Slayer test shows, so this attack costs 2 stamina
        // as well as about 2 mana.
        assertEquals(13F, patch.getStamina());
        assertEquals(mana - 2F, ArtsManaStore.mana(player), 0.2F);
        key(V, false);
        Host.tick(7);
        assertTrue(StanceTracker.isInStance(player), "the exit lock holds the stance for 6 ticks");
        Host.tick();
        assertFalse(StanceTracker.isInStance(player));
        assertTrue(Network.DELIVERED.contains(new StanceArtPacket(player.getUUID(), false)));
        assertEquals(0.1, speed.getValue(), 1e-9);
        key(V, true);
        Host.tick();
        assertFalse(StanceTracker.isInStance(player), "re-entry waits 4 ticks after the exit");
    }

    @Test
    void stanceEndsWhenTheWeaponIsLostOnSpectatingAndOnDeath() {
        // Three separate ways to lose the stance, each in a game freshly started by hold: an empty
        // main hand, spectator mode and zero health.
        List<Consumer<ServerPlayer>> ways = List.of(p -> p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY),
                p -> p.setGameMode(GameType.SPECTATOR), p -> p.setHealth(0F));
        for (Consumer<ServerPlayer> way : ways) {
            hold("keys_greatsword", null);
            key(V, true);
            // Eight ticks is past the entry lock, so both the stance and its speed modifier are in
            // place before the loss.
            Host.tick(8);
            way.accept(player);
            Host.tick();
            assertFalse(StanceTracker.isInStance(player));
            assertFalse(player.getAttribute(Attributes.MOVEMENT_SPEED)
                    .hasModifier(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "stance_walk")));
            // V is released only after the checks, so the loss and not a key release is what ended
            // the stance.
            key(V, false);
        }
    }

    @Test
    void katanaStanceRunsWithoutErAnimationsEntryClip() {
        hold("keys_uchigatana", null);
        key(V, true);
        // After five ticks the speed is already 0.06, so the katana's entry lock ends sooner than
        // the greatsword's, which still shows 0.1 after seven.
        Host.tick(5);
        assertEquals(0.06, player.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9, "3-tick entry lock");
        click(USE);
        // With the entry clip's animations absent, the stance still starts and the use button
        // plays the katana's own second attack.
        assertEquals(List.of(OWN + "katana/katana_stance_attack2"), clips(1));
    }

    @Test
    void ownedWeaponPresetsGetTheStanceComboAndPoses() {
        TestGame.start();
        var presets = WeaponCapabilityPresets.presets();
        // presets is the live map; this copy lets the finally block restore it exactly.
        // ItemCapabilityProvider.clear then drops the capabilities built from the test preset.
        var saved = new LinkedHashMap<>(presets);
        try {
            // A greatsword preset of an owned namespace, held in the stance style (what ArtStyleMixin reports in stance).
            presets.put(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "greatsword"), item -> WeaponCapability.builder()
                    .category(CapabilityItem.WeaponCategories.GREATSWORD).styleProvider(p -> ArtStyles.STANCE));
            // Called after the put so that the capabilities built from the presets include the
            // added greatsword preset.
            WeaponCapabilityPresets.postRegistryEvent();
            WeaponCapability own = (WeaponCapability) capability(stack("keys_greatsword", null));
            // er_animations' greatsword poses are absent, so the whole family set gives way to the generic stance.
            assertEquals(List.of(ArtAnimations.STANCE_ATTACK1, ArtAnimations.STANCE_ATTACK1, ArtAnimations.STANCE_ATTACK1),
                    own.getAutoAttackMotion(null));
            var motions = own.getLivingMotionModifier(null, InteractionHand.MAIN_HAND);
            assertEquals(ArtAnimations.STANCE_HOLD, motions.get(LivingMotions.IDLE));
            assertEquals(ArtAnimations.STANCE_WALK, motions.get(LivingMotions.WALK));
            assertEquals(ArtAnimations.STANCE_HOLD_UPPER, motions.get(LivingMotions.JUMP));
            WeaponCapability foreign = (WeaponCapability) capability(new ItemStack(
                    item(ResourceLocation.fromNamespaceAndPath("keystest", "iron_greatsword"))));
            // An item outside the owned namespace gets no STANCE combo.
            assertNull(foreign.getAutoAttackMotions().get(ArtStyles.STANCE));
        } finally {
            presets.clear();
            presets.putAll(saved);
            ItemCapabilityProvider.clear();
        }
    }

    @Test
    void moonknightMovesFollowTheDirectionBitsAndChainThroughTheDash() {
        hold("keys_greatsword", "moonknight_stance");
        key(V, true);
        Host.tick();
        assertEquals(0.1, player.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9, "moon stances walk freely");
        click(USE);
        // Ten ticks let the first move start before the directional attack below.
        List<String> seen = clips(10);
        // A directional attack while the pre-ult plays: held by MoonDashChain, then a dash left and its chained stab.
        key(A, true);
        click(ATTACK);
        seen.addAll(clips(1));
        key(A, false);
        // Sixty ticks let the held dash play and chain into its stab before the next use click.
        seen.addAll(clips(60));
        click(USE);
        seen.addAll(clips(30));
        click(USE);
        seen.addAll(clips(2));
        // A dash click early in the demise is held while its clip locks the chain, then replayed.
        key(A, true);
        click(ATTACK);
        seen.addAll(clips(1));
        key(A, false);
        seen.addAll(clips(70));
        // Both dash-left and stab pairs show that a held directional click is replayed once the
        // chain allows it, both during the first move and during the later one.
        assertEquals(List.of(MOON + "rellana_preult", MOON + "dash_left", MOON + "dash_left_rellana_slice_stab",
                MOON + "rellana_preult", MOON + "rellana_knights_demise", MOON + "dash_left",
                MOON + "dash_left_rellana_slice_stab"), seen);
    }

    @Test
    void stompBracesThenThrowsItsFollowUpWithTheMorph() {
        hold("keys_greatsword", "stomp");
        tapV();
        List<String> seen = clips(2);
        tapV();
        seen.addAll(clips(30));
        assertEquals(List.of(OWN + "stomp/stomp_brace", OWN + "stomp/stomp_attack"), seen);
        // Stamina falls from 15 to 9, so brace and attack together cost 6.
        assertEquals(9F, patch.getStamina());
        // The follow-up's effect is detected through any sound played on the level whose path ends
        // in explosion.
        assertTrue(player.serverLevel().sounds.stream().anyMatch(s -> s.sound().getLocation().getPath().endsWith("explosion")));
    }

    @Test
    void crucibleWindowLastsSixtyEightTicksAfterTheDownwardBlow() {
        hold("keys_greatsword", "way_of_crucible");
        tapV();
        Host.tick();
        // One tick starts the downward blow and 68 more follow; the follow-up window is still open
        // on the last of them and shut on the next.
        Host.tick(68);
        assertTrue(WeaponArts.crucibleFollowUpOpen(player));
        Host.tick();
        assertFalse(WeaponArts.crucibleFollowUpOpen(player));
        // A tap after the window has closed starts a fresh downward blow, not the rush.
        tapV();
        assertEquals(List.of(DOWNWARD), clips(1));
    }

    @Test
    void artsCostStaminaAndManaAndWithoutManaDoNotStart() {
        hold("keys_greatsword", "colossus_slayer");
        tapV();
        assertEquals(List.of(), clips(2), "Colossus Slayer's clip belongs to the absent er_animations");
        // Stamina and mana are both untouched because the art never started.
        assertEquals(15F, patch.getStamina());
        assertEquals(ArtsManaStore.maxMana(player), ArtsManaStore.mana(player));
        ItemStack crucible = stack("keys_greatsword", "way_of_crucible");
        player.setItemInHand(InteractionHand.MAIN_HAND, crucible);
        // Spends all remaining mana so the crucible art cannot pay its cost.
        ArtsManaStore.tryConsume(player, ArtsManaStore.mana(player));
        // The chat size is noted first so only lines added by the refused tap are compared.
        int chat = Host.CHAT.size();
        tapV();
        assertEquals(List.of(), clips(2));
        assertEquals(List.of("Not enough mana."), Host.CHAT.subList(chat, Host.CHAT.size()));
        assertEquals(15F, patch.getStamina());
        player.setGameMode(GameType.CREATIVE);
        tapV();
        assertEquals(List.of(DOWNWARD), clips(2), "creative pays neither");
        assertEquals(15F, patch.getStamina());
    }

    @Test
    void pressesWhileSkillsAreBlockedWaitForTheirTicks() {
        hold("keys_greatsword", "way_of_crucible");
        tapV();
        List<String> seen = clips(2);
        // Skills are blocked by the downward blow; the press waits for the open Crucible window (its release does not drop it).
        tapV();
        seen.addAll(clips(45));
        // Late in the rush nothing waits any more: the release drops the held press.
        tapV();
        seen.addAll(clips(40));
        // The second tap produced the rush; the third, made late in it, started nothing.
        assertEquals(List.of(DOWNWARD, RUSH), seen);
    }

    @Test
    void artActivityGoesLiveThenInactiveOnTheClientAndLogoutClearsTheClient() {
        hold("keys_greatsword", "way_of_crucible");
        LocalPlayer local = Host.localPlayer();
        tapV();
        // Twenty-five ticks into the downward blow, the client already reports the art as active.
        Host.tick(25);
        assertTrue(WeaponArtActivity.active(local));
        tapV();
        assertEquals(List.of(RUSH), clips(40));
        assertFalse(WeaponArtActivity.active(local), "the rush ended by itself");
        tapV();
        Host.tick();
        assertTrue(WeaponArtActivity.active(local));
        assertTrue(ArtsManaStore.hasClientMana());
        // Stopping the game must clear both client-side art activity and client mana.
        TestGame.stop();
        assertFalse(WeaponArtActivity.active(local));
        assertFalse(ArtsManaStore.hasClientMana());
    }

    // ---- the player's hands and keys ---------------------------------------------------------

    private void hold(String item, String stamp) {
        // Starts a new game and replaces player and patch, so each call, including each pass of
        // the loss loop, gets a fresh player.
        player = TestGame.start();
        patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack(item, stamp));
        // One tick after equipping lets the game register the new main-hand item before any key is
        // pressed.
        Host.tick();
    }

    private WeaponArt artHeld(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The stack is put into the main hand first, so WeaponArts judges it as really held.
        return WeaponArts.artOf(player);
    }

    /** A stack of this mod's item (registered here once when the mod has none by that name), stamped if given. */
    private static ItemStack stack(String path, String stamp) {
        ItemStack stack = new ItemStack(item(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", path)));
        // Unstamped stacks are left as they are, so they fall back to the item's own default art.
        if (stamp != null) ArtStamp.set(stack, stamp);
        return stack;
    }

    private static Item item(ResourceLocation id) {
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null ? item : Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().stacksTo(1)));
    }

    private static CapabilityItem capability(ItemStack stack) { return EpicFightCapabilities.getItemStackCapability(stack); }

    private static void key(int keysym, boolean down) {
        // Sends the raw event through the keyboard handler with window handle 1L and zero scancode
        // and modifiers.
        Minecraft.getInstance().keyboardHandler.keyPress(1L, keysym, 0, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    private static void button(int button, boolean down) {
        Minecraft.getInstance().mouseHandler.onPress(1L, button, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    /**
     * Press and release happen with no tick between them, so the art code must still see both, in
     * order.
     */
    private static void tapV() {
        key(V, true);
        key(V, false);
    }

    private static void click(int button) {
        button(button, true);
        button(button, false);
    }

    /** Runs the game; returns the clips the server player's animator started, in order. */
    private List<String> clips(int ticks) {
        List<String> started = new ArrayList<>();
        String last = playing();
        // The clip playing after each tick is compared with the one before. A clip is recorded
        // when it replaces a different one, and the empty name is never recorded, so a change to
        // nothing is not a start.
        for (int i = 0; i < ticks; i++) {
            Host.tick();
            String now = playing();
            if (!now.equals(last) && !now.equals("epicfight:empty")) started.add(now);
            last = now;
        }
        return started;
    }

    private String playing() {
        var animation = patch.getAnimator().getPlayerFor(null);
        // A finished animation counts as nothing playing, even if the player still holds it.
        AssetAccessor<?> real = animation.isEnd() ? null : animation.getRealAnimation();
        return real == null ? "epicfight:empty" : real.registryName().toString();
    }
}
