/*
 * Plays the roster arts the way a player does: a stamped iron sword in the main hand, presses
 * through the client mouse handler, and Host.tick to step the server. It then reads the animator's
 * real clip, the held stance, mana, chat, delivered packets and recorded sounds. start() sets the
 * player and patch fields that every later helper reads, so it must come first in each test. The
 * static block binds a hook on the muleta pass's event 1 that appends to the shared PASS_CONTACTS
 * list. That list outlives single tests, so the test that reads it clears it first. stop()
 * releases button 3 before TestGame.stop, so no test begins with the key held.
 */
package com.bk.arts.portable;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterArtControls;
import com.bk.arts.art.RosterEffectHooks;
import com.bk.arts.art.RosterStances;
import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.mana.ArtsManaStore;
import com.bk.arts.network.RosterStancePacket;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.flight.FlightPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import standin.Host;
import standin.Network;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.IdentifierProvider;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/** Roster arts cast from the arts slot with the art key (mouse button 3), as a player plays them. */
class RosterArtSkillTest {
    /**
     * Clip id of the thundercloud form's dive; clip paths put biped/weapon_skill/ in front of it,
     * and the release stages append suffixes to it.
     */
    private static final String DIVE = "biped_weapon_skill_thundercloud_form_attack1";
    /**
     * Elapsed clip time at each dispatch of the bound muleta hook; it is static so the lambda
     * bound once in the static block can reach it.
     */
    private static final List<Float> PASS_CONTACTS = new ArrayList<>();

    static {
        // The muleta pass's weapon contact (source event 1, no authored effect) reports where it is dispatched.
        RosterEffectHooks.bind("biped_assembled_muleta_attack1", 1,
                (patch, event) -> PASS_CONTACTS.add(patch.getAnimator().getPlayerFor(null).getElapsedTime()));
    }

    private ServerPlayer player;
    private ServerPlayerPatch patch;

    @AfterEach
    void stop() {
        mouse(3, false);
        TestGame.stop();
    }

    /**
     * Sets player and patch, then wields the art, which also ticks once.
     */
    private void start(String art) {
        player = TestGame.start();
        patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        wield(art);
    }

    /**
     * Stamps a fresh iron sword with the art id and puts it in the main hand, then ticks once so
     * the server sees the new weapon before the next input.
     */
    private ItemStack wield(String art) {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ArtStamp.set(sword, art);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Host.tick();
        return sword;
    }

    private static void mouse(int button, boolean down) {
        Minecraft mc = Minecraft.getInstance();
        // PRESS and RELEASE go through the same handler the client's real input uses, so holds are
        // timed only by the ticks run between calls.
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    /**
     * Press and release with no tick between them, so nothing stays held over the ticks that
     * follow.
     */
    private static void click(int button) {
        mouse(button, true);
        mouse(button, false);
    }

    private static String playing(LivingEntityPatch<?> patch) {
        var real = patch.getAnimator().getPlayerFor(null).getRealAnimation();
        // Returns the path of the clip the animator is really playing, or null when none; stance
        // and release checks compare against it.
        return real == null ? null : real.registryName().getPath();
    }

    private ServerPlayer target(double z) {
        // Spawns a second server player at x 0.5, height 64 and the given z in the caster's level,
        // as something for the arts to hit; its health is compared against the full 20.
        ServerPlayer target = new ServerPlayer(player.serverLevel(), "Target");
        target.setPos(0.5, 64, z);
        player.serverLevel().addFreshEntity(target);
        return target;
    }

    private long holyImpacts() {
        // Counts holy impact sounds by path prefix over the whole level history, so a count of 1
        // means exactly one impact since the test began.
        return player.serverLevel().sounds.stream()
                .filter(sound -> sound.sound().getLocation().getPath().startsWith("reviewed.skill.holy.impact")).count();
    }

    @Test
    void everyRosterArtIsAnArtSlotSkillAndEveryClipARegisteredAnimation() {
        start("thundercloud_form");
        // Every art in the roster timeline must resolve to a RosterArtSkill under the
        // bks_weapon_arts namespace. Every clip must be registered under its path and be the same
        // object RosterAnimations returns for its id.
        var timeline = RosterAnimations.timeline();
        for (String art : timeline.arts().keySet()) {
            assertInstanceOf(RosterArtSkill.class, SkillReloadListener.getSkill(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", art)), art);
        }
        for (var clip : timeline.clips().values()) {
            var registered = AnimationManager.byKey("bks_weapon_arts:" + clip.path());
            assertNotNull(registered, clip.id());
            assertSame(registered, RosterAnimations.byName(clip.id()));
        }
        assertNotNull(AnimationManager.byKey(WeaponSkillAnimations.PIERCER_CHARGE.registryName()));
        // The dive's phase takes its damage and stun from the melee profile; skills wait for its chain point.
        AttackAnimation dive = (AttackAnimation) RosterAnimations.byName(DIVE).get();
        // Fed a base of 10, the phase's damage modifier totals 22; the tolerance only covers float
        // rounding.
        assertEquals(22.0F, dive.phases[0].getProperty(AttackPhaseProperty.DAMAGE_MODIFIER).orElseThrow().getTotalValue(10.0F), 1.0E-4F);
        assertEquals(StunType.KNOCKDOWN, dive.phases[0].getProperty(AttackPhaseProperty.STUN_TYPE).orElseThrow());
        // Skills are refused at 2.0 s and allowed at 2.9 s of elapsed time, which brackets the
        // chain point.
        assertFalse(dive.getState(patch, 2.0F).canUseSkill());
        assertTrue(dive.getState(patch, 2.9F).canUseSkill());
        // The stamped art is the skill in the ART slot, and that container is among the patch's
        // skill containers.
        assertSame(SkillReloadListener.getSkill(ResourceLocation.parse("bks_weapon_arts:thundercloud_form")),
                patch.getSkill(ArtSkillSlot.ART).getSkill());
        assertTrue(patch.getSkillContainers().contains(patch.getSkill(ArtSkillSlot.ART)));
    }

    @Test
    void artKeyCastsTheStampedArtAndLettingGoInItsWindowCutsToTheEarlyRelease() {
        start("thundercloud_form");
        // The target stands at z 1.3, within reach of the release's weapon contact.
        ServerPlayer target = target(1.3);
        var targetPatch = EpicFightCapabilities.getEntityPatch(target, ServerPlayerPatch.class);
        mouse(3, true);
        // 24 ticks at 20 per second is 1.2 s of hold.
        Host.tick(24);
        // Held through 1.1 s: still the windup.
        assertEquals("biped/weapon_skill/" + DIVE, playing(patch));
        // Letting go inside the windup's window switches to the early release within 3 ticks.
        mouse(3, false);
        Host.tick(3);
        assertEquals("biped/weapon_skill/" + DIVE + "_early_release", playing(patch));
        // Ticks until the target loses health or the clip stops being a release stage, so the
        // check below sees the first hit, or fails if the release ended without one.
        float health = target.getHealth();
        while (target.getHealth() == health && playing(patch) != null && playing(patch).endsWith("release")) Host.tick();
        // The release's weapon contact: at least 1.4 times the attack, with a long stun.
        assertTrue(health - target.getHealth() >= patch.getAttackDamage(InteractionHand.MAIN_HAND) * 1.4F);
        // hit_long is the clip the target's own patch plays for the long stun.
        assertEquals("biped/combat/hit_long", playing(targetPatch));
    }

    @Test
    void everyRosterArtPlaysItsEntryFromAStampedWeaponAndEachWindupLetGoInItsWindowItsRelease() {
        start("thundercloud_form");
        player.setGameMode(GameType.CREATIVE);
        var timeline = RosterAnimations.timeline();
        for (var art : timeline.arts().values()) {
            // Each art goes on a fresh sword; the end of the loop body waits for the animator to
            // reach empty, so every cast starts from rest.
            wield(art.id());
            mouse(3, true);
            Host.tick(2);
            // Arts with a control profile are stances and are checked through the held stance; the
            // rest are checked by the clip their entry stage plays.
            if (RosterArtControls.profile(art.id()) != null) {
                assertEquals(art.id(), RosterStances.held(player).art());
            } else {
                // The Wave of Cinders hosts its payload on the stomp's brace.
                assertEquals(art.id().equals("stomp_wave_of_cinders") ? ArtAnimations.STOMP_BRACE.registryName().getPath()
                        : timeline.stage(art.id(), art.entry()).path(), playing(patch), art.id());
            }
            if (art.stages().containsKey("attack1_early_release")) {
                // Ticks until elapsed time reaches the start of attack1's first chain window, for
                // at most 40 ticks, then lets go to get the early release.
                double open = timeline.stage(art.id(), "attack1").chainWindows().get(0).start();
                for (int tick = 0; tick < 40 && patch.getAnimator().getPlayerFor(null).getElapsedTime() < open; tick++) Host.tick();
                mouse(3, false);
                Host.tick(2);
                assertEquals(timeline.stage(art.id(), "attack1_early_release").path(), playing(patch), art.id());
            }
            // Makes sure the key is up for every art before the next one, whether or not it had an
            // early release.
            mouse(3, false);
            if (art.id().equals("stomp_wave_of_cinders")) {
                // Pressed again in the brace's window, the stomp throws the wave of cinders it hosts: a fire path.
                Host.tick(20);
                // Marks the delivered packet count, so only packets sent after the second tap are
                // searched for the TIDE flight.
                int sent = Network.DELIVERED.size();
                click(3);
                Host.tick(20);
                assertTrue(Network.DELIVERED.subList(sent, Network.DELIVERED.size()).stream()
                        .anyMatch(packet -> packet instanceof FlightPacket flight && flight.kind == FlightPacket.Kind.TIDE));
            }
            // An unstamped sword ends the art; the loop waits up to 100 ticks for the animator to
            // report empty, and the assert fails if it never does.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            for (int tick = 0; tick < 100 && !"empty".equals(playing(patch)); tick++) Host.tick();
            assertEquals("empty", playing(patch), art.id());
        }
    }

    @Test
    void ghostflameRightClickLaysTheFlamePathAndAttackBurstsTheSeed() {
        // Both follow-ups run in one test: the use key gives attack2, then after 120 ticks for the
        // art to end, the attack key gives attack3.
        start("ghostflame_ignition");
        Minecraft mc = Minecraft.getInstance();
        igniteThenClick(mc.options.keyUse.getKey().getValue(), "attack2");
        // The seed planted at 0.5 s is consumed by the path, launched from where the seed hung.
        assertEquals(2, ignitionSounds("launch"));
        assertEquals(0, ignitionSounds("explosion"));
        Host.tick(120);
        // The explosion count goes from 0 to 1 only after the attack follow-up, so the burst comes
        // from attack3 alone.
        igniteThenClick(mc.options.keyAttack.getKey().getValue(), "attack3");
        assertEquals(1, ignitionSounds("explosion"));
    }

    /** Casts the ignition, clicks the button once the seed hangs, and sees the follow-up's clip play out its event. */
    private void igniteThenClick(int button, String stage) {
        // Taps the art key, waits 12 ticks for the seed, then clicks the follow-up button; 6 ticks
        // later its clip must be playing, and 20 more let its event fire before the sounds are
        // counted.
        click(3);
        Host.tick(12);
        click(button);
        Host.tick(6);
        assertEquals("biped/weapon_skill/biped_weapon_skill_ghostflame_ignition_" + stage, playing(patch));
        Host.tick(20);
    }

    @Test
    void artKeyPressedAgainDuringTheArtPlaysTheFollowUpAtItsWindow() {
        start("magma_guillotine");
        // The scroll's tooltip must state the follow-up rule.
        ItemStack scroll = ArtScrollItem.of(ArtItems.ART_SCROLL.get(), "bks_weapon_arts:magma_guillotine");
        assertTrue(Host.tooltip(scroll).contains("Press the art key again during the art for a heavy follow-up."));
        // A tap, then a second tap 10 ticks in; 20 ticks later attack1 is still playing, so the
        // follow-up is waiting for its window.
        click(3);
        Host.tick(10);
        click(3);
        Host.tick(20);
        assertEquals("biped/weapon_skill/biped_weapon_skill_magma_guillotine_attack1", playing(patch));
        // Its fire burst at event 38 goes off as the blow lands; the follow-up waits for the window at 1.45 s.
        Host.tick(10);
        // Ten ticks on, attack2 plays and exactly one fire explosion sound has been recorded.
        assertEquals("biped/weapon_skill/biped_weapon_skill_magma_guillotine_attack2", playing(patch));
        assertEquals(1, player.serverLevel().sounds.stream()
                .filter(sound -> sound.sound().getLocation().getPath().equals("reviewed.ignition.fire.explosion")).count());
    }

    @Test
    void holdStanceWalksInTheStageOfItsDirection() {
        start("sacred_light_and_flame");
        mouse(3, true);
        Host.tick(2);
        var local = Minecraft.getInstance().player;
        // override with an empty base map gives the stance's pose for each motion; while the key
        // is held, IDLE maps to the hold stage.
        assertSame(RosterAnimations.stage("sacred_light_and_flame", "hold"),
                RosterStances.override(local, Map.of()).get(LivingMotions.IDLE));
        // Facing south (yaw 0), east is the player's left.
        player.setDeltaMovement(0.2, 0.0, 0.0);
        Host.tick();
        assertEquals("left", RosterStances.held(local).direction());
        assertSame(RosterAnimations.stage("sacred_light_and_flame", "walk_left"),
                RosterStances.override(local, Map.of()).get(LivingMotions.WALK));
        player.setDeltaMovement(-0.2, 0.0, 0.0);
        // One tick of movement the other way is enough to switch the walk pose to walk_right.
        Host.tick();
        assertSame(RosterAnimations.stage("sacred_light_and_flame", "walk_right"),
                RosterStances.override(local, Map.of()).get(LivingMotions.WALK));
    }

    private long ignitionSounds(String phase) {
        // The phase goes into the regex unescaped and the middle segment must be one word, so
        // launch matches a path ending in .ignition.fire.launch.
        return player.serverLevel().sounds.stream()
                .filter(sound -> sound.sound().getLocation().getPath().matches("reviewed\\.ignition\\.\\w+\\." + phase)).count();
    }

    @Test
    void stanceArtHoldsItsPoseOwnsTheMouseAndChainsByItsRules() {
        start("muleta");
        ServerPlayer target = target(1.3);
        List<String> casts = new ArrayList<>();
        // Records each cast by skill path, with cancelled ones suffixed, so the list shows casts
        // and refusals in the order they happened.
        patch.getEventListener().registerEvent(EpicFightEventHooks.Player.CAST_SKILL, event -> casts.add(
                event.getSkillContainer().getSkill().getRegistryName().getPath() + (event.isCanceled() ? " cancelled" : "")),
                IdentifierProvider.constant("test:casts"), Integer.MIN_VALUE);
        mouse(3, true);
        Host.tick(2);
        assertEquals(List.of("muleta"), casts);
        // The hold stage is a stance, mirrored to the client, whose poses replace idling and walking.
        var local = Minecraft.getInstance().player;
        assertEquals("muleta", RosterStances.held(local).art());
        // The stance is mirrored by a packet carrying the player's UUID, the art and the
        // direction; the same packet with an empty art clears it later.
        assertTrue(Network.DELIVERED.contains(new RosterStancePacket(player.getUUID(), "muleta", "forward")));
        var poses = RosterStances.override(local, Map.of());
        assertSame(RosterAnimations.stage("muleta", "muleta_hold"), poses.get(LivingMotions.IDLE));
        assertSame(RosterAnimations.muletaWalk(), poses.get(LivingMotions.WALK));
        // The art owns the mouse: another weapon skill's cast is cancelled, a click makes no combo attack.
        var innate = patch.getSkill(SkillSlots.WEAPON_INNATE);
        // With lions_claw in the innate slot, the held stance refuses its cast: the request
        // returns false and the cast event is marked cancelled.
        innate.setSkill(SkillReloadListener.getSkill(ResourceLocation.parse("bks_weapon_arts:lions_claw")));
        assertFalse(innate.requestCasting(patch, null));
        assertEquals(List.of("muleta", "lions_claw cancelled"), casts);
        click(Minecraft.getInstance().options.keyAttack.getKey().getValue());
        Host.tick(4);
        // A combo counter of 0 means the attack click started no combo attack.
        assertEquals(0, patch.getComboCounter());
        // The click is the paid "light" rule: a cast of the art, whose pass leaves the stance.
        assertEquals(List.of("muleta", "lions_claw cancelled", "muleta"), casts);
        assertEquals("biped/assembled_arts/muleta_attack1", playing(patch));
        assertNull(RosterStances.held(local));
        Host.tick(20);
        // Twenty ticks into the pass, the target at z 1.3 has taken damage.
        assertTrue(target.getHealth() < 20.0F);
        // At the clip's end, with the key still held, the unpaid end_held rule raises the stance again.
        assertEquals("muleta", RosterStances.held(local).art());
        // Still three casts: raising the stance again at the clip end fires no cast event.
        assertEquals(3, casts.size());
        // Letting go clears the stance on the client and sends a packet whose art is empty.
        mouse(3, false);
        Host.tick();
        assertNull(RosterStances.held(local));
        assertTrue(Network.DELIVERED.contains(new RosterStancePacket(player.getUUID(), "", "forward")));
    }

    @Test
    void clipEventsDispatchOnTimeAndClipEndsReachTheReview() {
        start("muleta");
        // PASS_CONTACTS is static, so it is cleared before this test counts.
        PASS_CONTACTS.clear();
        // The second play cuts the first after 5 ticks, before it reaches the contact at 0.3 s;
        // the second runs its full 21 ticks within the 30 given, and the chat lines record both.
        Host.command("/bkartroster play muleta attack1");
        Host.tick(5);
        int before = Host.CHAT.size();
        Host.command("/bkartroster play muleta attack1");
        Host.tick(30);
        assertEquals(List.of("Review of biped_assembled_muleta_attack1 interrupted after 5 ticks.",
                "Reviewing muleta attack1: biped_assembled_muleta_attack1",
                "Review of biped_assembled_muleta_attack1 finished after 21 ticks."), Host.CHAT.subList(before, Host.CHAT.size()));
        // One dispatch per play that reached the contact at 0.3 s, on the tick that reached it.
        assertEquals(1, PASS_CONTACTS.size());
        // 0.325 ± 0.026 spans 0.3 to 0.35 s, exactly one 0.05 s tick, so the dispatch came on the
        // tick that crossed 0.3 s.
        assertEquals(0.325F, PASS_CONTACTS.get(0), 0.026F);
    }

    @Test
    void magicalArtCostsManaAndIsRefusedWithoutIt() {
        start("thundercloud_form");
        // Mana before the cast; after it, the drop must equal the configured own magical art cost
        // within half a point.
        float mana = ArtsManaStore.mana(player);
        click(3);
        Host.tick(3);
        assertEquals("biped/weapon_skill/" + DIVE, playing(patch));
        assertEquals(mana - SkillCostConfig.ownMagicalArtCost(), ArtsManaStore.mana(player), 0.5F);
        // Seventy ticks let the dive finish, then all remaining mana is consumed so the next cast
        // finds none.
        Host.tick(70);
        ArtsManaStore.tryConsume(player, ArtsManaStore.mana(player));
        int before = Host.CHAT.size();
        click(3);
        Host.tick(3);
        // With no mana the dive does not play, and the chat gets the refusal line.
        assertNotEquals("biped/weapon_skill/" + DIVE, playing(patch));
        assertTrue(Host.CHAT.subList(before, Host.CHAT.size()).contains("Not enough mana."));
    }

    @Test
    void aWeaponWhoseStampNamesAnotherArtEndsTheArt() {
        start("thundercloud_form");
        mouse(3, true);
        // The key is held 20 ticks into the dive, then a sword stamped with muleta replaces the
        // weapon before the release.
        Host.tick(20);
        wield("muleta");
        mouse(3, false);
        Host.tick(5);
        // The release would cut to the early release; on a weapon stamped with another art it casts nothing.
        assertEquals("biped/weapon_skill/" + DIVE, playing(patch));
        // No stance is raised either, although muleta is a stance art.
        assertNull(RosterStances.held(player));
    }

    @Test
    void goldBreakerClimbsDivesAndStrikesWhereItLands() {
        start("gold_breaker");
        // The target at z 5.0 is checked for damage once the dive lands.
        ServerPlayer target = target(5.0);
        float mana = ArtsManaStore.mana(player);
        click(3);
        Host.tick(2);
        // Its landing's effect makes it a magical art.
        assertEquals(mana - SkillCostConfig.ownMagicalArtCost(), ArtsManaStore.mana(player), 0.5F);
        Host.tick(40);
        // Airborne for the climb, well above the ground (the climb's root keyframes come from this test's clip
        // file under src/test/resources: the mod's animation assets are not here).
        assertTrue(player.getY() > 67.0, "climbed to " + player.getY());
        Host.tick(5);
        // At 45 ticks the landing clip attack1_end plays; 15 ticks later the player stands exactly
        // at 64 again.
        assertEquals("biped/weapon_skill/biped_weapon_skill_gold_breaker_attack1_end", playing(patch));
        Host.tick(15);
        assertEquals(64.0, player.getY(), 1.0E-6);
        // The landing gate fired once: one holy impact ahead of where the dive came down.
        assertEquals(1, holyImpacts());
        assertTrue(target.getHealth() < 20.0F);
    }

    @Test
    void goldBreakersLandingBegunOnTheGroundStillStrikes() {
        start("gold_breaker");
        // Starting attack1_end by command, with the player never airborne, still sounds exactly
        // one holy impact within 6 ticks.
        Host.command("/bkartroster play gold_breaker attack1_end");
        Host.tick(6);
        assertEquals(1, holyImpacts());
    }
}
