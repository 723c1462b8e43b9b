/*
 * Drives a started test game from the server side and checks what the client draws, judging only
 * by particles appended to the particle engine's added list. Every check records that list's size
 * first and looks only at the tail added afterwards, so particles from earlier steps never count.
 * Time passes only through Host.tick, and FlightFx.each shows whether any flight script is still
 * running. TestGame.start begins each test and TestGame.stop ends it. The last check rewrites the
 * arts config file and always restores it.
 */
package com.bk.arts.vfx.flight;

import static com.bk.arts.vfx.flight.FlightPacket.Kind.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.ExplosionSize;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import standin.Host;

/** The flight visuals the client draws: its particle types and every FlightPacket kind the server sends. */
class FlightClientTest {
    /**
     * AT is the shared origin; AHEAD points one block along +z and UP along +y, and end points
     * such as AT.add(0, 0, 6) sit six blocks ahead of it.
     */
    private static final Vec3 AT = new Vec3(3, 64, 3), AHEAD = new Vec3(0, 0, 1), UP = new Vec3(0, 1, 0);
    /**
     * Fetched when JUnit builds the test instance, before the test body calls TestGame.start; the
     * tests only read its added list, by size offsets.
     */
    private final ParticleEngine engine = Minecraft.getInstance().particleEngine;

    /**
     * Runs after every test, failed or not, so the game one test started is stopped before the
     * next test starts its own.
     */
    @AfterEach
    void stop() { TestGame.stop(); }

    @Test
    void particleFamiliesGetProvidersAndSpritesFromTheirBanks() {
        ServerLevel level = TestGame.start().serverLevel();
        // FRAMES maps each particle family name to its frame count; this family is expected to
        // have 16.
        assertEquals(16, FlightParticles.FRAMES.get("reviewed_death_ember"), "a family of reviewed_particle_banks.json");
        for (String name : FlightParticles.FRAMES.keySet()) {
            ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name));
            assertNotNull(type, name);
            assertTrue(engine.hasProvider(type), name);
            // The engine's sprite set for the type must be the very object Flight.SPRITES holds
            // under that name, not an equal copy.
            assertSame(engine.getSpriteSet(type), Flight.SPRITES.get(name), name);
        }
        // The dark flames are the frames their particle file lists.
        assertTrue(sprites(level, School.DARK).stream().anyMatch(name -> name.matches("dark_flame_\\d\\d")));
    }

    @Test
    void artsCastFromAStampedWeaponDrawSpritesTheirParticleFilesList() {
        ServerPlayer player = TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        for (String art : List.of("thundercloud_form", "wave_of_destruction")) {
            // Each art gets a fresh iron sword with the art stamped on it, held in the main hand.
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            ArtStamp.set(sword, art);
            player.setItemInHand(InteractionHand.MAIN_HAND, sword);
            Host.tick();
            // Taken after the equip tick, so only what the press, hold and release draw is
            // examined.
            int before = engine.added.size();
            // Mouse button 3 is pressed, held for 60 ticks and released, and 40 more ticks give
            // the cast's particles time to appear before the tail is read.
            mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, InputConstants.PRESS, 0);
            Host.tick(60);
            mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, InputConstants.RELEASE, 0);
            Host.tick(40);
            // Only FlightParticle instances in the new tail count; each contributes its sprite's
            // path.
            Set<String> drawn = engine.added.subList(before, engine.added.size()).stream().filter(FlightParticle.class::isInstance)
                    .map(p -> ((FlightParticle) p).getSprite().name().getPath()).collect(Collectors.toSet());
            // Passes only if the blank sprite appears and every other name is a lowercase family
            // ending in two digits; the message shows the art and the names drawn.
            assertTrue(drawn.contains("blank") && drawn.stream().allMatch(name -> name.matches("blank|[a-z_]+_\\d\\d")), art + " " + drawn);
        }
    }

    @Test
    void everyKindDrawsItsFlightUntilItsScriptsEnd() throws Exception {
        ServerLevel level = TestGame.start().serverLevel();
        FlightSpec fire = spec(School.FIRE), frost = spec(School.FROST);
        // Twenty floats with only the first three set and the rest left at zero; the whole array
        // is passed as the float varargs of source art 3.
        float[] goldWave = new float[20];
        goldWave[0] = 3;
        goldWave[1] = 1;
        goldWave[2] = 7;
        // A LinkedHashMap, so the sends run in the listed order and a failing assertion names the
        // sender by its key.
        Map<String, Runnable> senders = new LinkedHashMap<>();
        senders.put("launch", () -> FlightPacket.launch(level, fire, AT, AHEAD));
        senders.put("landing", () -> FlightPacket.landing(level, fire, AT, AHEAD, false));
        senders.put("small landing", () -> FlightPacket.landing(level, fire, AT, AHEAD, true));
        senders.put("dissolve", () -> FlightPacket.dissolve(level, fire, AT, AHEAD));
        senders.put("explosion", () -> FlightPacket.explosion(level, fire, AT, AHEAD, ExplosionSize.SIX_BLOCKS, 1F));
        senders.put("vortex", () -> FlightPacket.vortex(level, fire, AT, AHEAD, 20, 3F, 1.5F, 0.2F, 4, 0.55F));
        senders.put("storm", () -> FlightPacket.storm(level, fire, AT, AHEAD, 4, 3F, 2F, 0.2F, 20, 2F));
        senders.put("surge", () -> FlightPacket.surge(level, fire, AT, AHEAD, 3, 6, 4, 1F));
        senders.put("frozen surge", () -> FlightPacket.surge(level, frost, AT, AHEAD, 3, 6, 4, 1F, true));
        senders.put("pillar", () -> FlightPacket.pillar(level, AT, 3F));
        for (int kind = 0; kind <= 7; kind++) {
            // A copy of the loop variable, because the lambda can only capture an effectively
            // final local; all eight field kinds, 0 to 7, get the same remaining arguments.
            int type = kind;
            senders.put("field " + kind, () -> FlightPacket.field(level, fire, AT, type, 20, 2F, 1F, 2F, 4F, true));
        }
        senders.put("redmanes", () -> FlightPacket.redmanes(level, fire, AT, AT.add(0, 0, 6), AHEAD));
        // The enhanced-for variable is a fresh local on each pass, so each lambda keeps its own
        // surge value, 0, 5, 6 or 7, sent as the single float after id 0.
        for (int surge : new int[] {0, 5, 6, 7}) senders.put("hand " + surge, () -> send(level, HAND, fire, AT, AHEAD, 0, surge));
        // For SOURCE_ART the first float matches the number in the key, and the floats after it
        // differ per variant.
        senders.put("source art 0", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, 0));
        senders.put("source art 1", () -> send(level, SOURCE_ART, frost, AT, AHEAD, 0, 1, 2));
        senders.put("source art 2", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, 2));
        senders.put("source art 3", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, goldWave));
        senders.put("source art 4", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, 4, 3, 1, 10));
        senders.put("source art 5", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, 5, 2, 10, 4));
        senders.put("source art 6", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, 6, 2, 4, 1));
        senders.put("source art 7", () -> send(level, SOURCE_ART, fire, AT, AHEAD, 0, 7, 5, 1));
        senders.put("ignition seed", () -> send(level, IGNITION_SEED, fire, AT, Vec3.ZERO, 0));
        senders.put("jet, re-aimed", () -> {
            // The JET_AIM that follows carries the same id 7 as the jet and an end point two
            // blocks to the side, so the loop below requires a re-aimed jet still to end.
            send(level, JET, fire, AT, AT.add(0, 0, 6), 7, 20, 0.3F, 0.5F, 4, 1F, 1);
            send(level, JET_AIM, fire, AT, AT.add(2, 0, 6), 7);
        });
        senders.put("jet, ended", () -> {
            send(level, JET, fire, AT, AT.add(0, 0, 6), 8, 200, 0.3F, 0.5F, 4, 1F, 1);
            // Three ticks pass before JET_END, whose positions are zero, so only id 8 ties it to
            // the jet; the jet's script must still stop within the 100-tick limit below.
            Host.tick(3);
            send(level, JET_END, fire, Vec3.ZERO, Vec3.ZERO, 8);
        });
        senders.put("beam", () -> {
            send(level, BEAM, fire, AT, AT.add(0, 0, 8), 9, 0.5F);
            // Same pattern as the ended jet, with id 9 for the beam.
            Host.tick(3);
            send(level, BEAM_END, fire, Vec3.ZERO, Vec3.ZERO, 9);
        });
        senders.put("tide", () -> send(level, TIDE, fire, AT, AHEAD, 0, 15, 1.5F, 0.4F));
        senders.put("slash", () -> send(level, SLASH, fire, AT, AHEAD, 0, 2.6F, 3F, 6, 6, 1F, 1));
        senders.put("chips", () -> send(level, CHIPS, fire, AT, AHEAD, 0, 0.5F, 3, 1, 2, 3));
        senders.put("embers", () -> send(level, EMBERS, fire, AT, AHEAD, 0, 6, 1F));
        senders.put("death weapon trail", () -> {
            // The tick in the loop's update runs after each send, so three sends one tick apart
            // step the points 0.3 blocks along x; the fourth send differs in its second float, 1
            // instead of 0.
            for (int i = 0; i < 3; i++, Host.tick()) send(level, DEATH_WEAPON_TRAIL, fire, AT.add(i * 0.3, 1, 0), AT.add(i * 0.3, 2, 1), 5, 0, 20);
            send(level, DEATH_WEAPON_TRAIL, fire, AT.add(1, 1, 0), AT.add(1, 2, 1), 5, 1, 20);
        });
        senders.put("fire afterslash", () -> {
            // Two sends with id 6 that differ in the second float, 0 then 1, and in the last, 5
            // then 0.
            send(level, FIRE_AFTERSLASH, fire, AT, AT.add(0, 1, 0), 6, 0, 1, 1, 3, 1, 0, 3, 5);
            send(level, FIRE_AFTERSLASH, fire, AT, AT.add(0, 1, 0), 6, 1, 1, 1, 3, 1, 0, 3, 0);
        });
        senders.put("blizzard", () -> send(level, BLIZZARD, frost, AT, UP, 0, 40, 3F, 4F, 10, 1));
        senders.forEach((name, sender) -> {
            int before = engine.added.size();
            sender.run();
            // Ticks until FlightFx reports no script left, at most 100 times; because every sender
            // drains its scripts before the next one runs, each count starts from zero.
            for (int tick = 0; tick < 100 && scripts() > 0; tick++) Host.tick();
            assertEquals(0, scripts(), name + " still runs");
            // A sender passes only if its scripts ended and it appended at least one particle.
            assertTrue(engine.added.size() > before, name + " drew nothing");
        });

        // The arts config's particle switch: with it on, a landing draws nothing.
        Path config = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-arts.toml");
        // The original text is kept so the finally block can write it back, however the assertion
        // turns out.
        String text = Files.readString(config);
        // Only the exact text "disableParticles = false" is replaced; if the file spells it any
        // other way nothing changes and the check below fails.
        Files.writeString(config, text.replace("disableParticles = false", "disableParticles = true"));
        try {
            // Rereads the rewritten file so the switch is on before the landing is sent.
            Host.reloadConfig("bks_weapon_arts-arts.toml");
            int before = engine.added.size();
            senders.get("landing").run();
            Host.tick(20);
            // With the switch on, the added list must have the same length 20 ticks after a
            // landing as before it.
            assertEquals(before, engine.added.size());
        } finally {
            Files.writeString(config, text);
            // Writing the text back and reloading turns particles on again for whatever runs after
            // this test.
            Host.reloadConfig("bks_weapon_arts-arts.toml");
        }
    }

    /**
     * Every spec here is a MID tier from SkillFx.spec with the same fixed arguments, differing
     * only by school.
     */
    private static FlightSpec spec(School school) { return SkillFx.spec(school, FlightSpec.Tier.MID, 1F, 12, 6); }

    /**
     * Builds the packet directly from kind, spec, two vectors, an id and the float varargs, so an
     * array such as goldWave can be passed whole.
     */
    private static void send(ServerLevel level, FlightPacket.Kind kind, FlightSpec spec, Vec3 at, Vec3 dir, int id, float... f) {
        FlightPacket.send(level, new FlightPacket(kind, spec, at, dir, id, f));
    }

    private static int scripts() {
        // A one-element array, because the lambda given to FlightFx.each cannot assign a local
        // int.
        int[] count = {0};
        FlightFx.each(script -> count[0]++);
        return count[0];
    }

    /** The sprite names (paths) of the particles a landing of the school draws over its first 15 ticks. */
    private Set<String> sprites(ServerLevel level, School school) {
        int before = engine.added.size();
        FlightPacket.landing(level, spec(school), AT, AHEAD, false);
        Host.tick(15);
        List<Particle> drawn = engine.added.subList(before, engine.added.size());
        // Each new particle is cast to TextureSheetParticle, so any other kind among them fails
        // the test with a ClassCastException.
        return drawn.stream().map(p -> ((TextureSheetParticle) p).getSprite().name().getPath()).collect(Collectors.toSet());
    }
}
