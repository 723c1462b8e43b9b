/*
 * Runs roster art effects end to end on the server. start() begins a fresh game, arms the player
 * with an iron sword at attack 10 and marks where new network packets begin, so calling it again
 * mid-test restarts from a clean game. Tests place Mobs, play a clip with /bkartroster and tick,
 * then read the outcome from mob health and position, the FlightPackets seen since the last
 * flights() call, the sounds the level recorded, and EffectTicker's running effects. Some tests
 * write the effect binding config; @AfterEach deletes it so the next start loads the shipped
 * bindings again.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.vfx.flight.FlightPacket;
import com.google.gson.JsonParser;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import standin.Host;
import standin.Network;

/** The effects of roster arts on the server: a player casts with an iron sword and attack 10, mobs stand around. */
class RosterEffectsTest {
    /**
     * A bare LivingEntity for the effects to hit; the tests treat 20 as its full health.
     */
    static final class Mob extends LivingEntity {
        Mob(EntityType<Mob> type, Level level) { super(type, level); }
    }
    /**
     * Monster category with a 0.6 by 1.8 box; each test spawns its own through mob().
     */
    static final EntityType<Mob> MOB = new EntityType<>(Mob::new, MobCategory.MONSTER,
            EntityDimensions.scalable(0.6F, 1.8F), false, 8, 3, "test_mob");
    /**
     * The clip name used as the binding key for Thundercloud Form's first attack.
     */
    static final String THUNDERCLOUD = "biped_weapon_skill_thundercloud_form_attack1";

    ServerPlayer player;
    ServerLevel level;
    /**
     * Index into Network.DELIVERED where the next flights() call starts reading.
     */
    int packets;

    @AfterEach
    void stop() throws IOException {
        TestGame.stop();
        // Deleting the config makes the next start copy the shipped bindings out again, as the
        // first test checks.
        Files.deleteIfExists(RosterEffectBindings.configPath());
    }

    void start() {
        player = TestGame.start();
        level = player.serverLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Attack 10 makes damage easy to trace: a profile scale of 1.5 deals 15, for example.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10.0);
        packets = Network.DELIVERED.size();
    }

    /** A mob standing on the ground at (x, z); the player stands at (0.5, 0.5) facing +z. */
    Mob mob(double x, double z) {
        Mob mob = MOB.create(level);
        // Mobs stand on the ground level the player stands on.
        mob.setPos(x, Level.GROUND_Y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    void cast(String art, String stage, int ticks) {
        // A reply starting with "Reviewing " confirms the clip began; any refusal fails here
        // rather than later.
        assertTrue(Host.command("/bkartroster play " + art + " " + stage).get(0).startsWith("Reviewing "));
        Host.tick(ticks);
    }

    /** The flight packets the client handled since the start (or the last call). */
    List<FlightPacket.Kind> flights() {
        // Only FlightPackets are kept, in delivery order, and the mark then moves forward so each
        // call returns only new kinds.
        List<FlightPacket.Kind> kinds = Network.DELIVERED.subList(packets, Network.DELIVERED.size()).stream()
                .filter(FlightPacket.class::isInstance).map(p -> ((FlightPacket) p).kind).toList();
        packets = Network.DELIVERED.size();
        return kinds;
    }

    List<String> sounds() {
        // Sound paths are compared without their namespace.
        return level.sounds.stream().map(s -> s.sound().getLocation().getPath()).toList();
    }

    static void write(String json) throws IOException {
        Files.writeString(RosterEffectBindings.configPath(), json);
    }

    /**
     * Builds a config with one row keyed by clip and source event; effects is raw JSON placed
     * inside the effects array.
     */
    static String binding(String clip, int event, String effects) {
        return "{\"schema\": 1, \"bindings\": [{\"clip\": \"" + clip + "\", \"sourceEvent\": " + event
                + ", \"effects\": [" + effects + "]}]}";
    }

    @Test
    void selectionsLoadAtServerStartFromTheShippedCopyWithTheConfigLaidOver() throws IOException {
        // Booting first and then deleting the file ensures the server start below finds no config
        // and writes the shipped copy out.
        TestGame.boot();
        Files.deleteIfExists(RosterEffectBindings.configPath());
        start();
        byte[] shipped;
        try (InputStream in = getClass().getResourceAsStream("/assets/bks_weapon_arts/weapon_art_effect_bindings.json")) {
            shipped = in.readAllBytes();
        }
        // The copy written to the config path is byte for byte the shipped resource.
        assertArrayEquals(shipped, Files.readAllBytes(RosterEffectBindings.configPath()));
        String status = Host.command("/bkarteffects").get(0);
        int rows = JsonParser.parseString(new String(shipped, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonArray("bindings").size();
        // The status line reports one source event per row in the shipped bindings.
        assertTrue(status.startsWith("Effect selections: " + rows + " source events."), status);

        // The config's row replaces the shipped row of its key; the other shipped rows stay.
        write(binding(THUNDERCLOUD, 64, "{\"id\": \"arc_only\", \"type\": \"arc\", \"school\": \"fire\","
                + " \"combatProfile\": \"thundercloud_form_lightning\", \"healthDamageScale\": 0.4}"));
        // Bindings load at server start, so the game is restarted to pick up the written file.
        TestGame.stop();
        start();
        assertEquals(status, Host.command("/bkarteffects").get(0));
        // A preview plays only the selected effects, deals no damage, and does not play the
        // animation.
        assertEquals("Played 1 selected effects without damage; effect-only preview, not the full animation.",
                Host.command("/bkarteffects preview " + THUNDERCLOUD + " 64").get(0));
    }

    @Test
    void commandShowsReloadsSetsTheIgnitionSchoolAndPreviews() throws IOException {
        start();
        // The status line names the config path, so a player can find the file to edit.
        assertTrue(Host.command("/bkarteffects").get(0).contains(RosterEffectBindings.configPath().toString()));
        write(binding(THUNDERCLOUD, 64, "{\"id\": \"beam_only\", \"type\": \"beam\", \"school\": \"frost\","
                + " \"combatProfile\": \"thundercloud_form_lightning\", \"healthDamageScale\": 0.2}"));
        // reload applies the file written above without a restart.
        assertTrue(Host.command("/bkarteffects reload").get(0).startsWith("Loaded "));
        // One bad row rejects the whole file, and the selections loaded before stay.
        write(binding("nope", 1, ""));
        // One unknown clip rejects the whole file; the beam selection loaded above stays in use,
        // as the preview below shows.
        assertEquals(List.of("Effect selections kept: Unknown roster clip: nope"), Host.command("/bkarteffects reload"));
        Mob mob = mob(0.5, 4.5);
        assertTrue(Host.command("/bkarteffects preview " + THUNDERCLOUD + " 64").get(0).startsWith("Played 1 "));
        Host.tick(20);
        // After twenty ticks the mob in the beam's path is still at full health, because a preview
        // deals no damage.
        assertEquals(20.0F, mob.getHealth());
        assertTrue(flights().contains(FlightPacket.Kind.BEAM));
        // An afterslash can't be previewed: the answer names the roster stage that plays it in full.
        for (var row : EffectStageConfig.read(new java.io.InputStreamReader(getClass().getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_effect_bindings.json")), com.bk.arts.art.RosterAnimations.timeline()).entrySet()) {
            // Only shipped rows that include a FIRE_AFTERSLASH effect are checked.
            if (row.getValue().stream().noneMatch(c -> c.type() == EffectStageConfig.Type.FIRE_AFTERSLASH)) continue;
            String hint = Host.command("/bkarteffects preview " + row.getKey().clip() + " " + row.getKey().sourceEvent()).get(0);
            assertTrue(hint.startsWith("This effect needs full animation playback: "), hint);
            // The hint carries a runnable command between ": " and the next ". "; running it must
            // start the full review.
            String play = hint.substring(hint.indexOf(": ") + 2, hint.indexOf(". "));
            assertTrue(Host.command(play).get(0).startsWith("Reviewing "), play);
        }

        assertTrue(Host.command("/bkarteffects ignition_school frost").get(0).startsWith("Ignition element: FROST"));
        // The chosen element is stored in the player's persistent data.
        assertEquals("FROST", player.getPersistentData().getString("bk_ignition_school"));
        assertEquals(List.of("Unknown active element"), Host.command("/bkarteffects ignition_school lava"));
        // An unknown element is refused and the stored element is left as it was.
        assertEquals("FROST", player.getPersistentData().getString("bk_ignition_school"));
        Host.command("/bkarteffects ignition_school auto");
        // auto removes the key rather than storing a value.
        assertFalse(player.getPersistentData().contains("bk_ignition_school"));
    }

    @Test
    void thundercloudEventsRunTrailSourceArtExplosionArcBeamPathAndBlizzard() {
        start();
        // The effects sample the held blade: without one the review is refused rather than failing mid-clip.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the review is refused before the clip starts.
        assertTrue(Host.command("/bkartroster play thundercloud_form attack1").get(0).startsWith("Hold a weapon"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Mob near = mob(0.5, 2.5), far = mob(0.5, 8.5), side = mob(3.5, 0.5);
        // Eighty ticks cover source events 57 to 64 of the clip.
        cast("thundercloud_form", "attack1", 80);
        List<FlightPacket.Kind> kinds = flights();
        // 57: trail (slash look); 63: the cloud source art, the dive burst; 64: arc, beam, frost path, blizzard.
        for (FlightPacket.Kind kind : List.of(FlightPacket.Kind.SLASH, FlightPacket.Kind.SOURCE_ART, FlightPacket.Kind.LANDING,
                FlightPacket.Kind.LAUNCH, FlightPacket.Kind.BEAM, FlightPacket.Kind.TIDE, FlightPacket.Kind.BLIZZARD)) {
            assertTrue(kinds.contains(kind), kind + " in " + kinds);
        }
        assertTrue(sounds().containsAll(List.of("reviewed.skill.lightning.impact.medium", "reviewed.skill.lightning.launch.small",
                "reviewed.ignition.frost.launch", "reviewed.ignition.frost.impact")), sounds().toString());
        // The burst (5) and the blizzard's pulses (1 each) reach the side; the beam and the path run on to the far mob.
        assertTrue(side.getHealth() <= 13.0F, "side " + side.getHealth());
        // At most 15 health means the beam and the path dealt at least 5 to the far mob.
        assertTrue(far.getHealth() <= 15.0F, "far " + far.getHealth());
        assertTrue(near.getHealth() < far.getHealth(), "near " + near.getHealth());
        // The caster is never hurt by its own effects.
        assertEquals(20.0F, player.getHealth());
    }

    /**
     * Each effect type named for an art fires on a mob in front when that art is cast from a stamped weapon with the
     * art key, pressed again in the follow-up window (white_light_charge bursts its frost charge in the follow-up).
     */
    @Test
    void namedEffectsFireFromTheirOwnArts() {
        // Each row gives the art to stamp, the flight kind expected, and the z at which the mob
        // stands.
        String[][] arts = {{"flaming_strike", "HAND", "4.5"}, {"flame_of_the_redmanes", "HAND", "4.5"},
                {"glintstone_pebble", "LAUNCH", "4.5"}, {"cursed_blood_slice", "FIRE_AFTERSLASH", "2.5"},
                {"white_light_charge", "LANDING", "2.5"}};
        var mc = net.minecraft.client.Minecraft.getInstance();
        for (String[] art : arts) {
            start();
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            // Stamping the sword makes the art key cast this art.
            com.bk.arts.scroll.ArtStamp.set(sword, art[0]);
            player.setItemInHand(InteractionHand.MAIN_HAND, sword);
            Mob mob = mob(0.5, Double.parseDouble(art[2]));
            for (int press = 0; press < 2; press++) {
                Host.tick(15);
                // Button 3 is pressed (1) and released (0) twice, 15 ticks apart, so the second
                // press falls in the follow-up window.
                mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, 1, 0);
                mc.mouseHandler.onPress(mc.getWindow().getWindow(), 3, 0, 0);
            }
            Host.tick(40);
            assertTrue(flights().contains(FlightPacket.Kind.valueOf(art[1])), art[0]);
            assertTrue(mob.getHealth() < 20.0F, art[0] + " " + mob.getHealth());
            // Stopped inside the loop because the next row starts a new game.
            TestGame.stop();
        }
    }

    /** RosterEffectBindings' own clips: bursts ahead (fire ones as ignitions), the fixed glintstone beam, the blade-aimed arc. */
    @Test
    void clipTiedBindingsFireOnTheirOwnClips() {
        start();
        String[][] bursts = {{"magma_guillotine", "attack1"}, {"messmer_assault", "attack3"},
                {"lightspeed_slash", "attack1"}, {"lightspeed_slash", "attack1_early_release"}};
        for (String[] burst : bursts) {
            // Clearing the delivered list and resetting the mark limits the search to this cast's
            // packets.
            Network.DELIVERED.clear();
            packets = 0;
            cast(burst[0], burst[1], 50);
            // Each burst lands 2 blocks ahead of the player, at z 2.5.
            assertTrue(Network.DELIVERED.stream().anyMatch(packet -> packet instanceof FlightPacket flight
                    && flight.kind == FlightPacket.Kind.LANDING && Math.abs(flight.at.z - 2.5) < 1.0E-6), burst[0]);
        }
        // Exactly two of the four bursts play the fire ignition explosion.
        assertEquals(2, sounds().stream().filter("reviewed.ignition.fire.explosion"::equals).count());
        cast("night_and_flame_stance", "attack1", 30);
        assertTrue(flights().contains(FlightPacket.Kind.BEAM));
        assertTrue(sounds().contains("reviewed.skill.glint.launch.small"), sounds().toString());
        // The death arc sweeps level from the blade tip and cuts a mob beyond the blade's reach.
        Mob ahead = mob(0.5, 6.5);
        // The mob at z 6.5 stands beyond the blade's reach, so only the arc can hit it.
        cast("blade_of_death", "attack1", 60);
        assertTrue(ahead.getHealth() < 20.0F, "ahead " + ahead.getHealth());
    }

    @Test
    void destinedDeathAndPiercingFangRunFromTheirOwnClips() {
        start();
        Mob mob = mob(0.5, 2.5);
        cast("destined_death", "attack1", 25);
        // The blade's ribbon cuts while the swing is live (attack 10 x 1.0), then the traced path smoulders.
        assertEquals(10.0F, mob.getHealth());
        assertTrue(flights().contains(FlightPacket.Kind.DEATH_WEAPON_TRAIL));
        Host.tick(45);
        // ... and erupts along the path, throwing the mob back from the caster.
        assertEquals(0.0F, mob.getHealth());
        assertTrue(mob.getZ() > 3.0, "z " + mob.getZ());
        assertTrue(sounds().containsAll(List.of("reviewed.death.swing.medium", "reviewed.approved_dark.explosion_small")));

        start();
        Mob far = mob(0.5, 8.5), aside = mob(3.5, 4.5);
        cast("piercing_fang", "attack1", 20);
        // Glintstone: a straight beam from the blade tip to 40 blocks.
        assertEquals(15.0F, far.getHealth());
        assertEquals(20.0F, aside.getHealth());
        assertTrue(flights().contains(FlightPacket.Kind.BEAM));
        assertTrue(sounds().contains("reviewed.ignition.glint.launch"));
    }

    @Test
    void ignitionSeedTicksEachServerTickUntilItBurstsAndIsClearedWhenTheServerStops() {
        start();
        Mob mob = mob(0.5, 2.5);
        cast("ghostflame_ignition", "attack1", 12);
        // After 12 ticks the seed is running and its first hit has taken the mob from 20 to 15.
        assertTrue(EffectTicker.snapshot().stream().anyMatch(effect -> effect.getClass().getSimpleName().equals("Seed")));
        assertEquals(15.0F, mob.getHealth());
        flights();
        Host.tick(16);
        // The seed pulses every 2 ticks and burns what stands at it every 8 (ignition_seed, attack 10 x 0.5).
        assertEquals(8, flights().stream().filter(FlightPacket.Kind.IGNITION_SEED::equals).count());
        assertEquals(5.0F, mob.getHealth());
        Host.tick(20);
        assertTrue(flights().contains(FlightPacket.Kind.LANDING_SMALL));
        assertTrue(sounds().contains("reviewed.ignition.frost.impact"));
        // Once the seed bursts it leaves the ticker.
        assertTrue(EffectTicker.snapshot().isEmpty());

        start();
        cast("ghostflame_ignition", "attack1", 12);
        assertFalse(EffectTicker.snapshot().isEmpty());
        TestGame.stop();
        // Stopping the server clears a seed that has not burst yet.
        assertTrue(EffectTicker.snapshot().isEmpty());
    }

    @Test
    void legacyPayloadsRunTheTravellingWaveWithSpikesAndTheVacuumSlash() {
        start();
        Mob near = mob(0.5, 2.5), far = mob(0.5, 8.5);
        cast("wave_of_destruction", "attack1", 15);
        // Nothing is selected at hit trigger 10000, so the legacy wave runs: attack 10 x 1.5 to each target once.
        assertEquals(5.0F, near.getHealth());
        assertEquals(5.0F, far.getHealth());
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof com.bk.arts.vfx.entity.SpikeEntity));
        assertTrue(flights().contains(FlightPacket.Kind.SURGE));
        assertTrue(sounds().contains("reviewed.ignition.gravity.explosion"));

        start();
        near = mob(0.5, 2.5);
        far = mob(0.5, 8.5);
        // Takers' Flames runs its legacy slash and launch with the same damage to each target.
        cast("takers_flames", "attack1", 15);
        assertEquals(5.0F, near.getHealth());
        assertEquals(5.0F, far.getHealth());
        assertTrue(flights().containsAll(List.of(FlightPacket.Kind.SLASH, FlightPacket.Kind.LAUNCH)));
    }

    @Test
    void timedProtectionCutsIncomingDamageAndPlainSkillHitsGainTheirBonus() {
        start();
        Mob mob = mob(0.5, 1.0);
        cast("oath_of_vengeance", "attack1", 20);
        player.hurt(player.damageSources().mobAttack(mob), 10.0F);
        // A hit of 10 costs only 6 while protection is active (20 to 14).
        assertEquals(14.0F, player.getHealth());
        // After 110 more ticks the protection has expired, so the same hit costs the full 10.
        Host.tick(110);
        player.setHealth(20.0F);
        player.hurt(player.damageSources().mobAttack(mob), 10.0F);
        assertEquals(10.0F, player.getHealth());

        start();
        mob = mob(0.5, 1.0);
        cast("piercing_fang", "attack1", 20);
        // The sword's strike in a roster clip is a plain skill hit (no weapon element): 10 + 20 %.
        assertEquals(8.0F, mob.getHealth());
    }

    @Test
    void sourceArtRowsStartEveryShapeAndNamedEffectOfTheRelease() {
        start();
        Mob near = mob(0.5, 2.5), far = mob(0.5, 8.5), side = mob(3.5, 0.5);
        for (Mob mob : List.of(near, far, side)) {
            // A health of 1000 keeps every mob alive through all the effects of the release.
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
            mob.setHealth(1000.0F);
        }
        cast("promised_consort", "attack1", 12);
        // Every row of (clip, 3) started its part: the four shapes of each family (families whose shape classes
        // are the same text share one class) and the named effects.
        List<String> running = EffectTicker.snapshot().stream()
                .map(effect -> effect.getClass().getName().substring(getClass().getPackageName().length() + 1)).toList();
        List<String> expected = List.of("GravityRing", "GravityVortex", "GravityDetonation",
                "GravityContact", "SourceArtDelayedBurst", "SourceArtHitZone", "GravityPulse",
                "BlinkboltClouds$Cloak", "ConsortSurges$Controller", "MoonFireSurges$Controller", "NeedleVolley$1",
                "RollingSparks$Chain", "SourceMists$Mist", "SourceArtEffects$GoldWave", "SourceArtEffects$WindField",
                "BlinkPulse", "BlinkVortex", "DsImpactPulse", "HoarNoImpulseVortex", "HoarNoImpulseDetonation",
                "HoarNoImpulseContact", "MiquellaPulse", "MiquellaVortex", "MoonPulse", "NeedlePulse", "NeedleVortex",
                "NeedleContact", "ScattershotDetonation", "ShotPulse", "ShotContact");
        assertTrue(running.containsAll(expected), "missing " + expected.stream().filter(n -> !running.contains(n)).toList());
        // Projectiles, the boomerang, the thrown weapon, the crescent and the scattershot fly as bodies.
        assertTrue(level.getAllEntities().stream().filter(e -> e.getClass().getName().endsWith("SourceArtProjectile$Body")).count() >= 7);
        // The contact zones tell an observer what is about to hit it: the blink zone is a physical flurry.
        List<String> threats = SourceArtEffects.threats(level, null, java.util.UUID.randomUUID()).stream()
                .map(SourceArtEffects.Threat::kind).toList();
        assertTrue(threats.containsAll(List.of("contact", "waterfowl")), threats.toString());

        Host.tick(90);
        List<Float> parts = Network.DELIVERED.subList(packets, Network.DELIVERED.size()).stream()
                .filter(p -> p instanceof FlightPacket f && f.kind == FlightPacket.Kind.SOURCE_ART)
                .map(p -> ((FlightPacket) p).f[0]).distinct().toList();
        // Each SOURCE_ART packet carries its part number in f[0]; parts 0 to 6 must all have been
        // sent.
        assertTrue(parts.containsAll(List.of(0F, 1F, 2F, 3F, 4F, 5F, 6F)), parts.toString());
        assertTrue(flights().containsAll(List.of(FlightPacket.Kind.VORTEX, FlightPacket.Kind.SURGE, FlightPacket.Kind.LAUNCH,
                FlightPacket.Kind.LANDING)));
        assertTrue(sounds().containsAll(List.of("reviewed.ignition.holy.launch", "reviewed.ignition.holy.explosion")));
        // The near mob took more than 50 damage; the far and side mobs took at least some.
        assertTrue(near.getHealth() < 950.0F && far.getHealth() < 1000.0F && side.getHealth() < 1000.0F);
        // The gravity bands push outward from the caster and pull in toward a point 6 blocks ahead.
        assertTrue(side.getX() > 3.6, "side x " + side.getX());
        assertTrue(far.getZ() < 8.0, "far z " + far.getZ());
        assertEquals(20.0F, player.getHealth());

        // Cosmetic and magical answer from the same rows: the thundercloud's cloud only shows.
        assertTrue(SourceArtEffects.cosmetic(THUNDERCLOUD, 63));
        assertFalse(SourceArtEffects.cosmetic("biped_weaponart_promised_consort_040000", 3));
        assertTrue(SourceArtEffects.magical("biped_weaponart_promised_consort_040000"));
        assertFalse(SourceArtEffects.magical(THUNDERCLOUD));
    }

    @Test
    void ownClipEffectsAreRefusedAwayFromTheirClipEventAndDuration() {
        String oath = "biped_weaponart_oath_of_vengeance";
        // Each row gives a clip, a source event, the effect's JSON fields, and the exact message
        // the refusal must carry.
        String[][] rows = {
                {THUNDERCLOUD, "64", "\"type\": \"destined_death\", \"school\": \"death\", \"combatProfile\": \"destined_death_initial\"",
                        "Destined Death requires its selected source release event"},
                {THUNDERCLOUD, "64", "\"type\": \"piercing_fang\"", "Piercing Fang requires its current thrust contact"},
                {THUNDERCLOUD, "64", "\"type\": \"protection\", \"durationTicks\": 120", "Protection must use its selected reached stage and duration"},
                {oath, "2", "\"type\": \"protection\", \"durationTicks\": 200", "Protection must use its selected reached stage and duration"},
                {oath, "3", "\"type\": \"protection\", \"durationTicks\": 120", "No authored in-clip source event: Key[clip=" + oath + ", sourceEvent=3]"}};
        for (String[] row : rows) {
            String json = binding(row[0], Integer.parseInt(row[1]), "{\"id\": \"x\", " + row[2] + "}");
            IllegalArgumentException refused = org.junit.jupiter.api.Assertions.assertThrows(IllegalArgumentException.class,
                    () -> EffectStageConfig.read(new java.io.StringReader(json), com.bk.arts.art.RosterAnimations.timeline()));
            // Reading the single-row config must fail with exactly that message.
            assertEquals(row[3], refused.getMessage());
        }
    }
}
