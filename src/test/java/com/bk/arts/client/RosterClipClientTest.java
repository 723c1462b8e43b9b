/*
 * Runs roster clips through the typed play command and checks what the client side shows and plays
 * while a clip runs. Particles are read from the engine's list of added particles, and sounds from
 * the sound manager's list of playing voices. Each test first arms the player with an iron sword.
 * It then advances the game by fixed tick counts, at 20 ticks per second, so that each assertion
 * lands before, inside or after a timed window of the clip. TestGame is stopped after every test,
 * so each test starts from a fresh game.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.art.CrucibleAnimations;
import com.bk.arts.vfx.flight.FlightParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** What the client shows and plays while the player performs a roster clip (typed as /bkartroster play). */
class RosterClipClientTest {
    /**
     * The same client instance is read through all these fields, so the particle list and the
     * playing-sound list are the ones the command under test fills.
     */
    private final Minecraft minecraft = Minecraft.getInstance();
    private final ParticleEngine engine = minecraft.particleEngine;
    private final SoundManager sounds = minecraft.getSoundManager();

    @AfterEach
    void stop() { TestGame.stop(); }

    @Test
    void thundercloudDrawsTheEquippedWeaponTrailInItsProfileWindow() {
        ServerPlayer player = armed();
        // The engine's list only grows, so this index marks where the particles spawned by this
        // clip begin.
        int before = engine.added.size();
        Host.command("/bkartroster play thundercloud_form attack1");
        // The test fails with an exception if the clip spawned no trail particle.
        AnimationTrailParticle trail = engine.added.subList(before, engine.added.size()).stream()
                .filter(AnimationTrailParticle.class::isInstance).map(AnimationTrailParticle.class::cast).findFirst().orElseThrow();
        TrailInfo info = trail.getTrailInfo();
        // The weapon's strike span, started at the visual profile's 2.3 s, in the neutral grey the weapon's look replaces.
        assertEquals(2.3F, info.startTime(), 1e-4);
        // The window is 2.3 s to 2.6 s, which is ticks 46 to 52 of the clip.
        assertEquals(2.6F, info.endTime(), 1e-4);
        assertEquals(InteractionHand.MAIN_HAND, info.hand());
        // The red channel is expected to be 216 on the 0 to 255 scale, given as a fraction.
        assertEquals(216 / 255F, info.rCol(), 1e-4);
        // Where a mixin runtime makes the trail, the lightning school's wake starts it with the clip.
        assertEquals(0F, EquippedTrailFallback.restore(info, (LivingEntityPatch<?>) trail.getOwner(), trail.getAnimation()).startTime());
        // 44 ticks is 2.2 s, just short of the window's start at 46 ticks, so the trail is already
        // alive but has no edges yet.
        Host.tick(44);
        assertTrue(trail.isAlive() && trail.getTrailEdges().isEmpty(), "nothing before the window");
        // The clip is now at 52 ticks, the end of the window, and the trail should have gathered
        // more than eight edges.
        Host.tick(8);
        assertTrue(trail.getTrailEdges().size() > 8);
        // Every edge should end within four blocks of the player, so the trail follows the swing
        // and not some other point.
        assertTrue(trail.getTrailEdges().stream().allMatch(edge -> edge.end.distanceTo(player.position()) < 4.0));
        // At 72 ticks the window is well past, and the particle is expected to have removed
        // itself.
        Host.tick(20);
        assertFalse(trail.isAlive());
        // The owner of the Crucible's clips tints their trails like its embers.
        assertArrayEquals(new float[] {1.0F, 0.62F, 0.25F}, TrailOverrides.colorForAnimation(CrucibleAnimations.CRUCIBLE_DOWNWARD));
    }

    @Test
    void thundercloudPlaysSwingChargeFlightAndConjuredBladeSounds() {
        ServerLevel level = armed().serverLevel();
        Host.command("/bkartroster play thundercloud_form attack1");
        Host.tick(3);
        assertEquals(List.of("reviewed.charge.lightning"), playing(), "the charge loop before the first trail, before take-off");
        // At 40 ticks, or 2.0 s, the flight loop has joined the charge loop. The list is sorted,
        // so the order of the two names does not depend on the order they started in.
        Host.tick(37);
        assertEquals(List.of("item.elytra.flying", "reviewed.charge.lightning"), playing());
        assertEquals(0.7F, voice("item.elytra.flying").getPitch());
        // At 49 ticks the conjured blade's loop is playing. Its pitch is sampled here and compared
        // four ticks later.
        Host.tick(9);
        SoundInstance blade = voice("reviewed.charge.glintstone");
        float cue = blade.getPitch();
        Host.tick(4);
        assertTrue(blade.getPitch() > cue, "the conjured blade's voice rises");
        // At 69 ticks the clip is over, and no loop may still be playing.
        Host.tick(16);
        assertEquals(List.of(), playing(), "every loop ends with the clip");
        // The swing is a one-shot sound played in the server level, so it is looked for in the
        // level's sound record and not among the client's looping voices.
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound().getLocation().getPath().equals("reviewed.skill.lightning.swing.medium")));
    }

    @Test
    void frostStompPulsesItsChargeSoundAndPuffsEachTick() {
        armed();
        int before = engine.added.size();
        Host.command("/bkartroster play divine_beast_frost_stomp attack1");
        // After 10 ticks the frost charge loop is expected to be playing.
        Host.tick(10);
        assertTrue(playing().contains("reviewed.charge.frost"));
        Host.tick(30);
        // Only flight particles count as puffs. 0.2 s to 1.25 s is ticks 4 to 25, which is about
        // 21 puffs at one per tick, and the range allows a tick's slack at each end.
        long puffs = engine.added.subList(before, engine.added.size()).stream()
                .filter(FlightParticle.class::isInstance).count();
        assertTrue(puffs >= 18 && puffs <= 22, puffs + " puffs from 0.2 s to 1.25 s");
        assertEquals(List.of(), playing());
    }

    @Test
    void soundEngineReloadStartsTheLoopsAgainAtOnce() {
        armed();
        Host.command("/bkartroster play thundercloud_form attack1");
        // At 30 ticks the charge loop and the flight loop are both running.
        Host.tick(30);
        sounds.reload(Host.modBus());
        assertEquals(List.of(), playing());
        Host.tick();
        assertEquals(List.of("item.elytra.flying", "reviewed.charge.lightning"), playing());
    }

    /**
     * Starts a game and puts an iron sword in the main hand. The single tick lets the game
     * register the held item before any command is typed.
     */
    private static ServerPlayer armed() {
        ServerPlayer player = TestGame.start();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Host.tick();
        return player;
    }

    /** The sounds playing now, by name in alphabetical order. */
    private List<String> playing() {
        // The names are sorted so that the comparisons do not depend on the order in which the
        // voices started.
        return sounds.playing.stream().map(s -> s.getLocation().getPath()).sorted().toList();
    }

    private SoundInstance voice(String name) {
        // Throws if no voice with that name is playing, which makes the calling test fail at that
        // point.
        return sounds.playing.stream().filter(s -> s.getLocation().getPath().equals(name)).findFirst().orElseThrow();
    }
}
