/*
 * Client-side particle choreography for flying arts. One-shot effects spawn everything in a single
 * call, while the Script classes (Slash, Beam, Jet, Aftermath, Field, Tide, Vortex, Surge) spawn
 * one tick's worth per tick() and return false when done; impact landings hand an Aftermath to
 * FlightFx.add. Sprite names are mapped per school by fire and roleSprite, then by the reviewed
 * banks in schoolSpawn, which also caps lightning lifetimes. Every particle passes through spawn,
 * which applies config, distance and density culls and multiplies size by the static SIZE, so most
 * entry points and every script tick set SIZE first.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.client.VfxDraw;
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The client-side flight effects: particle bursts, trails and satellites drawn from the
 * per-school sprite banks registered through {@link #sprites}. Purely client &amp; cosmetic.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
   /**
    * Only static members and nested types are used; the class is never instantiated.
    */
   private Flight() {
   }

   /** Registers the sprite set used for a particle name. */
   public static void sprites(String name, SpriteSet set) {
      // Replaces any set already registered under the same name. spawn looks sprites up by exact
      // name, so a name never registered here makes every spawn of it return null without error,
      // and the containsKey checks in art, fire, roleSprite and the scripts fall back to other
      // names.
      SPRITES.put(name, set);
   }

   /**
    * A multi-tick effect: each call to tick spawns one tick's worth of particles and returns false
    * once the effect is finished, after which it should no longer be ticked.
    */
   public static interface Script {
      boolean tick();
   }

   /**
    * Keyed by particle name. Besides serving spawn, its key set decides which variant name gets
    * used: art checks for a _big copy, fire and roleSprite for a school-prefixed copy, and Slash
    * and the storm vortex for optional sprites.
    */
   static final Map<String, SpriteSet> SPRITES = new HashMap<>();

   /**
    * Shared static state: fanSpew, handBurst, handGlow and Slash.tick assign it from the spec
    * before spawning; rocks and chips leave it as it was. Each tick() of a script assigns it from
    * its own spec before spawning anything, so keep that assignment first in any new script.
    */
   static float SIZE = 1f;
   /** Below 1, every fourth spawned particle is kept out of the particle engine. */
   static float emissionDensity = 1f;
   /**
    * Advanced only when emissionDensity is below 1, because the || in spawn short-circuits. Spawns
    * whose incremented count is a multiple of 4 (4, 8, 12, ...) are the ones left out of the
    * particle engine.
    */
   private static int emissionOrdinal;
   private static final float WAKE_BLADE = 2.12f;
   /**
    * Relative size spread used by wakeWidth: a width varies by up to 30% either way.
    */
   private static final float WAKE_SIZE_VAR = 0.30f;
   private static final float SPEW_OVER_TRAIL = 1.2f;
   /**
    * Base particle count of fanSpew before scaling by power; with fanSpew's 0.6 power floor there
    * are at least 12.
    */
   private static final int FAN_COUNT = 20;
   /**
    * Model width fed to wakeWidth for the fire flames in fanSpew, in place of the school's
    * wakeMote value.
    */
   private static final float WAKE_FIRE_FLAME = 0.11f;

   /**
    * Reads the loaded client level's random source. With no level loaded this field access fails,
    * so callers must run only while a level exists; they reach this before spawn's own null check.
    */
   static RandomSource rnd() {
      return Minecraft.getInstance().level.random;
   }

   /**
    * The world up axis, used as the normal for flat decals laid on the ground and as the launch
    * direction of Field bursts.
    */
   static final net.minecraft.world.phys.Vec3 UP = new net.minecraft.world.phys.Vec3(0, 1, 0);

   /** When true, roughly half of all spawns are skipped. */
   public static BooleanSupplier halved = () -> false;

   /** Per-school slash particle parts: a sprite name followed by six tuning values. */
   // slash parts per art prefix: {family, share, size, carry, drag, rise, gravity}
   static final Map<String, Object[][]> SLASH_PARTS = new HashMap<>();

   static final List<Script> unused;

   static {
      // Slash.tick reads each row by index: [0] is resolved through the reviewed banks, [1] is
      // multiplied by the spawn rate, [2] by the slash scale, [3] scales the blade's own motion,
      // [5] is added to the vertical velocity, and [4] and [6] go to FlightParticle.thrown. Rows
      // whose resolved sprite is unregistered are skipped.
      SLASH_PARTS.put("fire", new Object[][]{
         {"flight_fire_spew", 1.1f, 0.42f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"fire_flame", 0.6f, 0.26f, 0.5f, 0.92f, 0.003f, 0.0f},
         {"fire_ember", 0.4f, 0.09f, 0.6f, 0.93f, 0.005f, 0.001f},
         {"fire_smoke", 0.12f, 0.45f, 0.3f, 0.9f, 0.003f, 0.0f}});
      SLASH_PARTS.put("blood", new Object[][]{
         {"blood_spew", 0.9f, 0.21f, 0.6f, 0.92f, 0.0f, 0.012f},
         {"blood_flame", 0.6f, 0.32f, 0.45f, 0.9f, 0.003f, 0.0f},
         {"blood_trail", 0.6f, 0.13f, 0.7f, 0.94f, 0.0f, 0.015f},
         {"blood_cloud", 0.12f, 0.46f, 0.3f, 0.9f, 0.003f, 0.0f}});
      SLASH_PARTS.put("frost", new Object[][]{
         {"frost_flake", 0.9f, 0.2f, 0.55f, 0.93f, 0.001f, 0.003f},
         {"frost_spew", 0.5f, 0.26f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"frost_cloud", 0.15f, 0.5f, 0.3f, 0.9f, 0.003f, 0.0f}});
      SLASH_PARTS.put("lightning", new Object[][]{
         {"lightning_spark", 1.15f, 0.36f, 0.18f, 0.8f, 0.002f, 0.0f},
         {"lightning_twinkle", 0.18f, 0.18f, 0.1f, 0.9f, 0.002f, 0.0f}});
      SLASH_PARTS.put("holyg", new Object[][]{
         {"holy_mote", 0.9f, 0.28f, 0.5f, 0.9f, 0.003f, 0.0f},
         {"holy_dust", 0.8f, 0.2f, 0.55f, 0.92f, 0.004f, 0.0f},
         {"holy_twinkle", 0.25f, 0.3f, 0.4f, 0.9f, 0.003f, 0.0f}});
      SLASH_PARTS.put("glint", new Object[][]{
         {"glint_spew", 0.9f, 0.26f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"glint_twinkle", 0.4f, 0.28f, 0.45f, 0.9f, 0.002f, 0.0f},
         {"crystal_chip", 0.3f, 0.14f, 0.6f, 0.93f, 0.0f, 0.01f}});
      SLASH_PARTS.put("dark_legacy", new Object[][]{
         {"dark_soul", 0.3f, 0.34f, 0.4f, 0.9f, 0.004f, 0.0f},
         {"dark_trail", 0.7f, 0.3f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"dark_cloud", 0.4f, 0.5f, 0.35f, 0.9f, 0.003f, 0.0f}});
      SLASH_PARTS.put("poison", new Object[][]{
         {"poison_spew", 0.8f, 0.26f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"poison_trail", 0.6f, 0.22f, 0.55f, 0.92f, 0.002f, 0.0f},
         {"poison_cloud", 0.25f, 0.5f, 0.3f, 0.9f, 0.003f, 0.0f}});
      SLASH_PARTS.put("rot", new Object[][]{
         {"rot_butterfly", 0.25f, 0.3f, 0.4f, 0.9f, 0.004f, 0.0f},
         {"rot_spew", 0.7f, 0.26f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"rot_trail", 0.5f, 0.22f, 0.55f, 0.92f, 0.002f, 0.0f}});
      SLASH_PARTS.put("dark", new Object[][]{
         {"dark_fire_spew", 1.1f, 0.42f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"dark_flame", 0.6f, 0.26f, 0.5f, 0.92f, 0.003f, 0.0f},
         {"dark_frost_mote", 0.4f, 0.24f, 0.5f, 0.9f, 0.003f, 0.0f},
         {"dark_cloud", 0.2f, 0.48f, 0.3f, 0.9f, 0.003f, 0.0f}});
      // These keys share the fire array object rather than a copy, as velvet shares glint's, so
      // changing a row in place changes every school that uses it.
      SLASH_PARTS.put("frenzy", SLASH_PARTS.get("fire"));
      SLASH_PARTS.put("death", SLASH_PARTS.get("fire"));
      SLASH_PARTS.put("velvet", SLASH_PARTS.get("glint"));
      SLASH_PARTS.put("gravity", new Object[][]{
         {"gravity_trail", 0.8f, 0.28f, 0.5f, 0.9f, 0.0f, 0.0f},
         {"gravity_twinkle", 0.5f, 0.34f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"gravity_cloud", 0.3f, 0.5f, 0.35f, 0.9f, 0.003f, 0.0f}});
      unused = new ArrayList<>();
   }

   /**
    * The loaded client level; floorUnder passes it to the surface probe.
    */
   static ClientLevel level() {
      return Minecraft.getInstance().level;
   }

   /**
    * A random size factor, uniform in [0.85, 1.15). Each call draws afresh, so two particles from
    * one loop differ.
    */
   static float vary() {
      return 0.85f + rnd().nextFloat() * 0.30f; // +-15% size wobble
   }

   /**
    * Base model width per school for fanSpew motes; wakeWidth turns it into a sprite size. Being a
    * switch expression with no default, it must name every School constant, so adding a school
    * stops compilation until a case is added here.
    */
   static float wakeMote(School s) {
      return switch (s) {
         case FROST -> 0.12f;
         case LIGHTNING -> 0.182f;
         case FIRE, FRENZY, DEATH -> 0.17f;
         case GLINT, WIND, STARS, VELVET -> 0.12f;
         case BLOOD -> 0.10f;
         case HOLY -> 0.13f;
         case DARK -> 0.14f;
         case POISON, ROT -> 0.12f;
         case GRAVITY, VOID, BASALT -> 0.13f;
      };
   }

   /**
    * Fixed multipliers 4.24 and 1.2 times the model width, then a random spread of ±30%. Example:
    * modelW 0.12 gives 0.611, varying between about 0.427 and 0.794; the fire flame width 0.11
    * gives 0.560 before the spread.
    */
   static float wakeWidth(float modelW, RandomSource r) {
      return 4.24f * modelW * 1.2f * (1f + WAKE_SIZE_VAR * (r.nextFloat() * 2f - 1f));
   }

   /** Swaps to the palette's "_big" sprite for big tiers, except for the glint trail. */
   static String art(String palette, FlightSpec.Tier tier) {
      // Example: palette fire_ring24 on a big tier becomes fire_ring24_big only when that name is
      // registered; otherwise the plain palette is kept, so a missing big sprite never blanks the
      // effect.
      if (tier.big && !palette.equals("glint_trail") && SPRITES.containsKey(palette + "_big")) {
         return palette + "_big";
      }
      return palette;
   }

   /** Picks the fire-family sprite for fire specs, the plain one otherwise. */
   static String fam(FlightSpec spec, String plain, String fireName) {
      // Keeps the plain name for every non-fire spec; for fire specs the fire name is still mapped
      // onto the spec's school by fire.
      return spec.isFire() ? fire(spec, fireName) : plain;
   }

   /** Maps a fire-family sprite name onto the spec's school. */
   static String fire(FlightSpec spec, String name) {
      // Resolution order: a reviewed bank mapping that changes the name wins outright; DEATH picks
      // among three sprites by substring; FIRE keeps the name; any other school tries a
      // school-prefixed copy and finally a role lookup.
      String reviewed = ReviewedParticleBanks.family(spec.school(), name);
      if (!reviewed.equals(name)) return reviewed;
      // Substring tests, not exact names: fire_smoke, fire_crack and fire_afterglow all become
      // death_smoke, fire_ember and fire_ray become death_filament, and everything else
      // death_flame.
      if (spec.school() == School.DEATH) {
         if (name.contains("smoke") || name.contains("crack") || name.contains("afterglow")) return "death_smoke";
         if (name.contains("ember") || name.contains("ray")) return "death_filament";
         return "death_flame";
      }
      if (spec.school() == School.FIRE) return name;
      // A school-prefixed copy of the fire sprite is used when registered. Otherwise the name is
      // reduced to a role and resolved through roleSprite.
      String baked = spec.school().art.prefix + "_" + name;
      // The whole fire name is appended to the art prefix, so a school with prefix p asking for
      // fire_smoke uses p_fire_smoke when that sprite is registered.
      if (SPRITES.containsKey(baked)) return baked;
      // Names not listed, such as flight_fire_spew or fire_cast, fall into the spew role.
      return roleSprite(spec, switch (name) {
         case "fire_smoke" -> "cloud";
         case "fire_ring24", "fire_ring", "fire_tring24" -> "ring";
         case "fire_flare" -> "flare";
         case "fire_ray", "fire_lick" -> "ray";
         case "fire_afterglow", "fire_crack", "fire_lava" -> "afterglow";
         case "fire_ember", "fire_twinkle" -> "twinkle";
         case "fire_flame" -> "trail";
         default -> "spew";
      });
   }

   /** Maps an abstract role ("spew", "trail", "cloud", ...) to the school's sprite name. */
   static String roleSprite(FlightSpec spec, String role) {
      // Lookup order: reviewed bank role (null means none), then fixed tables for FIRE, DEATH and
      // WIND, then the school-prefixed role name if registered, then crystal_chip for chips, and
      // finally a glint_ name, so every role yields some name even when the school has no sprite
      // for it.
      String reviewed = ReviewedParticleBanks.role(spec.school(), role);
      if (reviewed != null) return reviewed;
      if (spec.school() == School.FIRE) return switch (role) {
         case "spew" -> "flight_fire_spew";
         case "trail" -> "fire_flame";
         case "chip" -> "fire_ember";
         case "cloud", "afterglow" -> "fire_smoke";
         case "ray" -> "fire_ray";
         case "ring" -> "fire_ring24";
         case "flare" -> "fire_flare";
         case "twinkle" -> "fire_ember";
         default -> "flight_fire_spew";
      };
      if (spec.school() == School.DEATH) return switch (role) {
         case "spew" -> "death_flame";
         case "trail" -> "death_flame";
         case "chip", "twinkle", "ray" -> "death_filament";
         case "cloud", "afterglow", "ring" -> "death_smoke";
         default -> "death_flame";
      };
      // Wind has no prefixed fallback: any role not listed, including spew, chip and twinkle,
      // becomes wind_puff.
      if (spec.school() == School.WIND) return switch (role) {
         case "cloud", "afterglow", "ring", "flare" -> "wind_cloud";
         case "trail", "streak", "ray" -> "wind_wisp";
         default -> "wind_puff";
      };
      String baked = spec.school().art.prefix + "_" + role;
      if (SPRITES.containsKey(baked)) return baked;
      // Example: a school with prefix p and no p_chip sprite gets crystal_chip; with no p_ray it
      // gets glint_ray, whose own registration spawn then checks.
      if (role.equals("chip")) return "crystal_chip";
      return "glint_" + role;
   }

   /**
    * Billboard spawn with course, fade and fade start, but no orientation or frame span.
    */
   static FlightParticle spawn(String sprite, Vec3 at, Vec3 vel, float scale, int life,
                                  FlightParticle.Course course, FlightParticle.Fade fade, int fadeOn) {
      return spawn(sprite, at, vel, scale, life, course, fade, FlightParticle.Mode.BILLBOARD, null, 0, fadeOn);
   }

   /**
    * Simplest spawn: no course, no fade, billboard.
    */
   static FlightParticle spawn(String sprite, Vec3 at, Vec3 vel, float scale, int life) {
      return spawn(sprite, at, vel, scale, life,
         FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.BILLBOARD, null, 0, 0);
   }

   /**
    * Like schoolOriented but with the raw sprite name, so no reviewed mapping and no lightning
    * lifetime cap. Names containing ring or cast get a late fade, others none; the particle has no
    * velocity.
    */
   static FlightParticle oriented(String sprite, Vec3 at, Vec3 normal, float scale,
                                     FlightParticle.Mode mode, int life, int fadeOn) {
      boolean flash = sprite.contains("ring") || sprite.contains("cast");
      return spawn(sprite, at, Vec3.ZERO, scale, life, FlightParticle.Course.NONE,
         flash ? FlightParticle.Fade.LATE : FlightParticle.Fade.NONE, mode, normal, 0, fadeOn);
   }

   /** Spawns one particle unless particles are disabled, the sprite is unknown or it is beyond 64 blocks. */
   static FlightParticle spawn(String sprite, Vec3 at, Vec3 vel, float scale, int life,
                                  FlightParticle.Course course, FlightParticle.Fade fade, FlightParticle.Mode mode,
                                  Vec3 orientation, int frameSpan, int fadeOn) {
      // Checked first, so disabled particles cost no map lookup or allocation.
      if (ArtConfig.disableParticles()) return null;
      Minecraft mc = Minecraft.getInstance();
      ClientLevel world = mc.level;
      SpriteSet sprites = SPRITES.get(sprite);
      // A non-positive life also drops the spawn; computed lifetimes such as Math.round(14 *
      // after) reach 0 when the after factor is small enough.
      if (world == null || sprites == null || life <= 0) return null;
      // Compared squared against the camera position: anything further than 64 blocks from the
      // camera is never created.
      if (at.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 64.0 * 64.0) return null;
      // With halved on, each spawn that got this far has an independent 50% chance of being
      // dropped.
      if (halved.getAsBoolean() && rnd().nextBoolean()) return null;
      // Frame count defaults to 1 for sprites not listed in FlightParticles.FRAMES. The requested
      // scale is multiplied by the shared SIZE here, which is why callers set SIZE before
      // spawning.
      FlightParticle fx = new FlightParticle(world, sprites, FlightParticles.FRAMES.getOrDefault(sprite, 1),
         at, vel, scale * SIZE, life, course, fade, mode, orientation, frameSpan, fadeOn);
      // With density below 1 the particle is still built and returned but not added to the engine,
      // so callers that go on to configure it (anchor, grow, pool, band, shell) act on a particle
      // that is never drawn.
      if (emissionDensity >= 1f || (++emissionOrdinal & 3) != 0) mc.particleEngine.add(fx);
      return fx;
   }

   /**
    * A null spec passes a null school, which is how embers and pillar called without a spec still
    * go through the reviewed banks.
    */
   private static String reviewed(FlightSpec spec, String role) {
      return ReviewedParticleBanks.family(spec == null ? null : spec.school(), role);
   }

   /** Caps lightning sprite lifetimes by sprite suffix. */
   private static int reviewedLife(FlightSpec spec, String slot, int life) {
      // Only lightning specs are capped, and the suffix is matched against the already resolved
      // sprite name. Examples: lightning_spark asked for 8 ticks lives 5; lightning_bolt asked for
      // 4 keeps 4; any unlisted lightning sprite is held to at most 6.
      if (spec == null || spec.school() != School.LIGHTNING) return life;
      if (slot.endsWith("_cloud")) return Math.min(life, 12);
      if (slot.endsWith("_bolt_plain") || slot.endsWith("_contact")) return Math.min(life, 3);
      if (slot.endsWith("_bolt")) return Math.min(life, 4);
      if (slot.endsWith("_spark")) return Math.min(life, 5);
      return Math.min(life, 6);
   }

   /**
    * Billboard schoolSpawn with course and fade but no orientation.
    */
   static FlightParticle schoolSpawn(FlightSpec spec, String name, Vec3 at, Vec3 vel, float scale, int life,
                                          FlightParticle.Course course, FlightParticle.Fade fade, int fadeOn) {
      return schoolSpawn(spec, name, at, vel, scale, life, course, fade, FlightParticle.Mode.BILLBOARD, null, 0, fadeOn);
   }

   static FlightParticle schoolSpawn(FlightSpec spec, String slot, Vec3 at, Vec3 vel, float scale, int life) {
      return schoolSpawn(spec, slot, at, vel, scale, life, FlightParticle.Course.NONE, FlightParticle.Fade.NONE,
         FlightParticle.Mode.BILLBOARD, null, 0, 0);
   }

   /**
    * Spawns an upright sprite, then sets its anchor point and mirroring; when the spawn is
    * filtered out it returns null and nothing is anchored.
    */
   static FlightParticle schoolUpright(FlightSpec spec, String slot, Vec3 at, float scale,
         float anchorU, float anchorV, boolean left, int life, int fadeOn) {
      FlightParticle fx = schoolSpawn(spec, slot, at, Vec3.ZERO, scale, life,
         FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.UPRIGHT, null, 0, fadeOn);
      if (fx != null) {
         fx.anchor(anchorU, anchorV, left);
      }
      return fx;
   }

   /**
    * As oriented, but resolved for the spec's school: ring and cast slots fade late, the normal is
    * passed as orientation and the particle has no velocity.
    */
   static FlightParticle schoolOriented(FlightSpec spec, String slot, Vec3 at, Vec3 normal, float scale,
         FlightParticle.Mode mode, int life, int fadeOn) {
      boolean flash = slot.contains("ring") || slot.contains("cast");
      return schoolSpawn(spec, slot, at, Vec3.ZERO, scale, life, FlightParticle.Course.NONE,
         flash ? FlightParticle.Fade.LATE : FlightParticle.Fade.NONE, mode, normal, 0, fadeOn);
   }

   /**
    * Core of every school spawn: the slot is replaced by its reviewed family before the lifetime
    * cap is looked up, so the cap sees the final sprite name.
    */
   static FlightParticle schoolSpawn(FlightSpec spec, String slot, Vec3 at, Vec3 vel, float scale, int life,
                                          FlightParticle.Course course, FlightParticle.Fade fade,
                                          FlightParticle.Mode mode, Vec3 orientation, int frameSpan, int fadeOn) {
      slot = reviewed(spec, slot);
      return spawn(slot, at, vel, scale, reviewedLife(spec, slot, life), course, fade, mode, orientation, frameSpan, fadeOn);
   }

   /**
    * Probes from 0.2 above the point, so a point resting on or just inside a surface still finds
    * it; returns null when VfxDraw reports no surface.
    */
   static Double floorUnder(Vec3 at) {
      Float top = VfxDraw.surfaceUnder(level(), at.x, at.y + 0.2, at.z);
      return top == null ? null : (double) top;
   }

   /**
    * True when a surface exists and the point is within 0.6 of it vertically. Example: surface at
    * 64.0 and point at 64.3 counts; a point at 64.7 does not.
    */
   static boolean onFloor(Vec3 at) {
      Double top = floorUnder(at);
      return top != null && Math.abs(at.y - top) < 0.6;
   }

   /** The point moved onto the floor below it (if any), raised by {@code lift}. */
   static Vec3 onGround(Vec3 at, double lift) {
      // With no surface below, the point keeps its own height and is only raised by lift.
      Double top = floorUnder(at);
      return new Vec3(at.x, (top == null ? at.y : top) + lift, at.z);
   }

   /**
    * The launch burst: per school, a cast flash at the launch point plus a forward spew along
    * the throw.
    */
   public static void launchFlash(FlightSpec spec, Vec3 pos, Vec3 vel) {
      // SIZE is set before any branch so the holy hand-off, which sets it again, and every branch
      // below spawn at the spec's size.
      SIZE = spec.size();
      if (spec.isHoly()) {
         holyLaunch(spec, pos, vel);
         return;
      }
      FlightSpec.Tier tier = spec.tier();
      // Launch effects use 70% of the burst scale. The frame's ex axis points along the throw
      // velocity, or along +x when the velocity is zero.
      float scale = spec.burstScale() * 0.7f;
      Frame along = Frame.along(vel);
      RandomSource r = rnd();
      // Fire: a flat cast decal facing along the throw, a flare, then round(6 × tier.n) flames,
      // e.g. 6 at tier.n 1 and 9 at 1.5, each moving mostly forward with a small sideways kick
      // from side(a, b).
      if (spec.isFire()) {
         schoolOriented(spec, fire(spec, "fire_cast"), pos, vel, 2.2f * scale, FlightParticle.Mode.FLAT, 16, 0);
         schoolSpawn(spec, fire(spec, "fire_flare"), pos, Vec3.ZERO, 1.1f * scale, 8);
         for (int i = 0; i < Math.round(6f * tier.n); i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double b = 0.02 + r.nextDouble() * 0.04;
            schoolSpawn(spec, fire(spec, "fire_flame"), pos,
               along.ex.scale(0.05 + r.nextDouble() * 0.06).add(along.side(a, b)),
               (0.30f + spec.L() * 0.05f) * vary(), 12,
               FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
         }
         return;
      }
      // Lightning art: one upright crackle 0.3 ahead with random mirroring and a short life, plus
      // round(5 × tier.n) sparks thrown forward a little faster than the fire flames.
      if (spec.school().art == School.Art.LIGHTNING) {
         schoolUpright(spec, "lightning_crackle",
            pos.add(along.ex.scale(0.3)), 0.7f * scale, 0.5f, 0.5f, r.nextBoolean(), 5, 0);
         for (int i = 0; i < Math.round(5f * tier.n); i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double b = 0.02 + r.nextDouble() * 0.04;
            schoolSpawn(spec, "lightning_spark", pos,
               along.ex.scale(0.08 + r.nextDouble() * 0.06).add(along.side(a, b)),
               0.20f * vary(), 8, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
         }
         return;
      }
      // Remaining schools: roles resolved through roleSprite, with the spew sprite swapped for its
      // big copy on big tiers by art.
      schoolSpawn(spec, roleSprite(spec, "flare"), pos, Vec3.ZERO, 1.1f * scale, 8);
      schoolSpawn(spec, roleSprite(spec, "twinkle"), pos, Vec3.ZERO, 0.5f * scale, 12);
      for (int i = 0; i < Math.round(5f * tier.n); i++) {
         double a = r.nextDouble() * Math.PI * 2;
         double b = 0.02 + r.nextDouble() * 0.03;
         schoolSpawn(spec, art(roleSprite(spec, "spew"), tier), pos,
            along.ex.scale(0.05 + r.nextDouble() * 0.05).add(along.side(a, b)),
            0.24f + spec.L() * 0.05f, 12);
      }
   }

   /**
    * Orbiting satellite burst: {@code count} motes circling {@code heading} at {@code radius},
    * rotated by {@code phaseStep} radians per {@code phase} step.
    */
   public static void satellites(FlightSpec spec, Vec3 at, Vec3 heading, Vec3 drift, int phase, int count,
                                 float power, double radius, double phaseStep) {
      // SIZE is set before the count check, so even an empty call leaves SIZE at this spec's size.
      SIZE = spec.size();
      // Guards the division by count in the angle below; zero or negative counts spawn nothing.
      if (count <= 0) return;
      Frame f = Frame.along(heading);
      RandomSource r = rnd();
      for (int i = 0; i < count; i++) {
         // Example: count 4, phase 1, phaseStep 0.5 puts motes at 0.5, 0.5 + π/2, 0.5 + π and 0.5
         // + 3π/2 radians.
         double a = phase * phaseStep + i * Math.PI * 2 / count;
         Vec3 p = at.add(f.side(a, radius));
         String spewArt = spec.isFire() ? "fire_flame" : roleSprite(spec, "trail");
         // Only when phase + i is even, so half the positions shed a trail each call and the set
         // alternates between calls; with count 4 and phase 1, i = 1 and 3 spawn.
         if ((phase + i) % 2 == 0) {
            schoolSpawn(spec, spewArt, p, drift.scale(0.30),
               (0.20f + power * 0.05f) * vary(), 8,
               FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
         }
         // Every fourth position gets a twinkle placed 0.3 rad further round and 0.15 out,
         // drifting up slightly; with count 4 and phase 1 only i = 3 qualifies.
         if ((phase + i) % 4 == 0) {
            schoolSpawn(spec, spec.isFire() ? "fire_twinkle" : roleSprite(spec, "twinkle"),
               p.add(f.side(a + 0.3, 0.15)), drift.scale(0.2).add(0, 0.004, 0),
               0.22f * vary(), 8 + r.nextInt(4),
               FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
         }
      }
   }

   /** Trail along the sampled points with no extra offset. */
   public static void trail(FlightSpec spec, List<Vec3> path, Vec3 dir, boolean haloOnly,
                            int tick, int seed) {
      // Passing Vec3.ZERO as velocity means trail particles inherit no projectile motion, only
      // their own drift.
      SIZE = spec.size();
      trail(spec, path, dir, Vec3.ZERO, haloOnly, tick, seed);
   }

   /** An orthonormal frame whose {@code ex} axis points along a direction. */
   record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
      /**
       * A zero velocity falls back to +x. The reference axis switches from up to +z when the
       * direction is within about 18° of vertical, so the cross product below never collapses to
       * zero.
       */
      static Frame along(Vec3 vel) {
         Vec3 fwd = vel.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : vel.normalize();
         Vec3 ref = Math.abs(fwd.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
         Vec3 ez_ = fwd.cross(ref).normalize();
         // ez is perpendicular to fwd and of unit length, so ez × fwd is already unit length and
         // needs no normalize.
         Vec3 ey_ = ez_.cross(fwd);
         return new Frame(fwd, ey_, ez_);
      }

      /**
       * A point on a circle of the given radius in the plane across ex: angle 0 lies on ez, π/2 on
       * ey.
       */
      Vec3 side(double ang, double radius) {
         return ey.scale(Math.sin(ang) * radius).add(ez.scale(Math.cos(ang) * radius));
      }
   }

    /**
     * Per tick, a number of streams each pass a gate based on tick, seed and index, pick a host
     * point along the sampled path and spawn the school's trail sprites around it. vel is added,
     * scaled, to particle velocities so they keep pace with the projectile; fire also leaves a
     * tail ring, and every school a periodic twinkle.
     */
    public static void trail(FlightSpec spec, List<Vec3> path, Vec3 dir, Vec3 vel,
                             boolean haloOnly, int tick, int seed) {
        SIZE = spec.size();
        // Interpolation needs at least one segment, so paths of fewer than two points draw
        // nothing.
        if (path.size() < 2) return;
        FlightSpec.Tier t = spec.tier();
        RandomSource rng = rnd();
        // One stream in halo-only mode, else round(trail × tier.n), tripled for fire and never
        // below 1. Example: trail 2, tier.n 1.5, fire gives round(9) = 9 streams.
        int streams = haloOnly ? 1
                : Math.max(1, Math.round(spec.trail() * t.n * (spec.isFire() ? 3f : 1f)));
        Frame fr = Frame.along(dir);
        for (int i = 0; i < streams; i++) {
            int gate = haloOnly ? 1 : 2;
            // Only residues below gate pass: two of the four values of (tick*3 + i*7 + seed) mod 4
            // normally and one in halo mode, so about half or a quarter of the streams spawn per
            // tick, and which ones rotates with tick.
            if ((tick * 3 + i * 7 + seed) % 4 >= gate) continue;
            // Raising a uniform draw to 1.6 skews it toward 0, e.g. 0.5 becomes about 0.33, so
            // host points cluster near the first sampled point.
            double f = Math.pow(rng.nextDouble(), 1.6);
            // Segment index from the skewed fraction; both ends are clamped to the last index, and
            // a random lerp along that segment gives the host point hv.
            int host = (int) Math.floor(f * Math.max(1, path.size() - 1));
            int h0 = Math.min(host, path.size() - 1);
            int h1 = Math.min(host + 1, path.size() - 1);
            Vec3 hv = path.get(h0).add(path.get(h1).subtract(path.get(h0)).scale(rng.nextDouble()));
            double theta = rng.nextDouble() * Math.PI * 2;
            // Offset radius is 35% of the spec's rw; off is a random unit direction across the
            // travel axis.
            double mag = spec.rw() * 0.35;
            Vec3 off = fr.side(theta, 1.0);
            if (spec.isFire()) {
                // Fire uses a deterministic roll angle that advances with tick and stream instead
                // of a random one, so successive flames wind round the axis.
                double roll = (tick * 2 + i) * 2.39996 + seed;
                // Alternating bright flames sit 15% further out and 0.12 × L behind the host and
                // are 10% larger; dim ones sit at 70% of mag and 0.02 × L behind, 10% smaller.
                boolean bright = (tick + i) % 2 == 0;
                Vec3 o = fr.side(roll, 1.0);
                double offMag = mag * (bright ? 1.15 : 0.7);
                double recess = (bright ? 0.12 : 0.02) * spec.L();
                schoolSpawn(spec, fire(spec, "fire_flame"),
                        hv.add(o.scale(offMag)).subtract(fr.ex.scale(recess)),
                        vel.scale(0.9).add(o.scale(0.02 + rng.nextDouble() * 0.015))
                                .add(0, 0.008, 0),
                        (0.28f + spec.L() * 0.06f) * (bright ? 1.1f : 0.9f)
                                * (0.9f + rng.nextFloat() * 0.2f),
                        24, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                // Big tiers add a larger spew sprite on each passing fire stream, living 28 ticks.
                if (t.big) {
                    schoolSpawn(spec, fire(spec, "flight_fire_spew"),
                            hv.add(off.scale(mag)),
                            vel.scale(0.9).add(off.scale(0.004)).add(0, 0.004, 0),
                            (0.3f + spec.L() * 0.08f) * (0.7f + 0.3f * t.s) * 1.3f * vary(),
                            28, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
            } else if (spec.school().art == School.Art.GRAVITY) {
                // Gravity art: trail motes placed 2.2 × mag out and moving back inward (velocity
                // minus off), plus a twinkle from stream 0 on even ticks at 3 × mag.
                schoolSpawn(spec, roleSprite(spec, "trail"),
                        hv.add(off.scale(mag * 2.2)),
                        vel.scale(0.9).subtract(off.scale(0.02)).add(0, -0.002, 0),
                        (0.3f + spec.L() * 0.07f) * (0.7f + 0.3f * t.s) * vary(), 16,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (i == 0 && tick % 2 == 0)
                    schoolSpawn(spec, roleSprite(spec, "twinkle"),
                            hv.add(off.scale(mag * 3.0)),
                            vel.scale(0.7).subtract(off.scale(0.03)),
                            (0.36f + spec.L() * 0.08f) * vary(), 12,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            } else if (spec.school() == School.DARK) {
                // Dark school, matched by school rather than art: a flame per stream, a frost mote
                // from stream 0 every tick and a cloud from stream 0 when tick mod 3 is 1.
                schoolSpawn(spec, "dark_flame",
                        hv.add(off.scale(mag)), vel.scale(0.5).add(0, 0.003, 0),
                        0.32f * vary(), 14, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (i == 0) {
                    schoolSpawn(spec, "dark_frost_mote", hv, vel.scale(0.5).add(off.scale(0.015)),
                            0.24f * vary(), 14, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
                if (i == 0 && tick % 3 == 1) {
                    schoolSpawn(spec, "dark_cloud", hv,
                            vel.scale(0.3).add(0, 0.003, 0), 0.48f * vary(), 14,
                            FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 2);
                }
            } else if (spec.school().art == School.Art.LIGHTNING) {
                // Lightning: only stream 0 spawns. It gives a short-lived spark each passing tick
                // and, every third tick, a crackle set 15% of bodyL behind the host and aligned
                // with the travel axis, plus a twinkle at twice mag.
                if (i == 0) {
                    schoolSpawn(spec, "lightning_spark",
                            hv.add(off.scale(mag * 1.4)),
                            vel.scale(0.35).add(off.scale(0.015)),
                            (0.24f + spec.L() * 0.05f) * vary(),
                            5 + rng.nextInt(3), FlightParticle.Course.TRAIL, FlightParticle.Fade.NONE, 0);
                    if (tick % 3 == 0) {
                        schoolOriented(spec, "lightning_crackle",
                                hv.subtract(fr.ex.scale(spec.bodyL() * 0.15)), fr.ex,
                                (0.35f + spec.L() * 0.1f) * vary(),
                                FlightParticle.Mode.CROSS, 4, 0);
                    }
                }
                if (i == 0 && tick % 3 == 0) {
                    schoolSpawn(spec, roleSprite(spec, "twinkle"),
                            hv.add(off.scale(mag * 2.0)), off.scale(0.004),
                            0.16f * vary(), 10,
                            FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                }
            } else if (spec.school().art == School.Art.BLOOD) {
                // Blood: the same winding roll as fire, with a flame per stream and a trail chip
                // from stream 0 on odd ticks.
                Vec3 o2 = fr.side((tick * 2 + i) * 2.39996 + seed, 1.0);
                schoolSpawn(spec, "blood_flame",
                        hv.add(o2.scale(mag * 1.1)).subtract(fr.ex.scale(0.06 * spec.L())),
                        vel.scale(0.88).add(o2.scale(0.015)).add(0, 0.01, 0),
                        (0.26f + spec.L() * 0.06f) * vary(), 20,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (i == 0 && tick % 2 == 1)
                    schoolSpawn(spec, roleSprite(spec, "trail"),
                            hv.add(off.scale(mag)),
                            vel.scale(0.3).add(off.scale(0.01)),
                            (0.26f + spec.L() * 0.07f) * vary(), 18,
                            FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
            } else if (spec.school().art == School.Art.ROT) {
                // Rot: stream 0 on even ticks releases a long-lived butterfly; every other pass
                // drops a trail mote instead.
                if (i == 0 && tick % 2 == 0) {
                    schoolSpawn(spec, "rot_butterfly",
                            hv.add(off.scale(mag * 1.3)),
                            vel.scale(0.5).add(off.scale(0.01)).add(0, 0.008, 0),
                            (0.3f + spec.L() * 0.06f) * vary(),
                            36 + rng.nextInt(10),
                            FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, 0);
                } else {
                    schoolSpawn(spec, roleSprite(spec, "trail"),
                            hv.add(off.scale(mag)),
                            off.scale(0.006).add(0, 0.003, 0),
                            (0.4f + spec.L() * 0.12f) * (0.6f + 0.4f * t.s), 22);
                }
            } else if (spec.isHoly()) {
                // Holy: every third stream a larger mote, the others dust; the huge tier adds a
                // falling leaf from stream 0 on even ticks.
                schoolSpawn(spec, i % 3 == 0 ? "holy_mote" : "holy_dust",
                        hv.add(off.scale(mag)), off.scale(0.004).add(0, 0.006, 0),
                        (i % 3 == 0 ? 0.3f + spec.L() * 0.08f : 0.22f + spec.L() * 0.05f)
                                * (0.7f + 0.3f * t.s) * vary(),
                        26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                if (t == FlightSpec.Tier.HUGE && i == 0 && tick % 2 == 0)
                    schoolSpawn(spec, "holy_leaf10",
                            hv.add(off.scale(mag * 1.5)),
                            new Vec3((rng.nextDouble() - 0.5) * 0.015,
                                    -0.01 - rng.nextDouble() * 0.008,
                                    (rng.nextDouble() - 0.5) * 0.015),
                            0.13f * vary(), 30,
                            FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
            } else {
                // Fallback for the remaining schools: a trail mote scaled by tier strength, 30%
                // smaller for glint on the small tier.
                float s = (t == FlightSpec.Tier.SMALL && spec.school().art == School.Art.GLINT)
                        ? 0.7f : 1f;
                schoolSpawn(spec, roleSprite(spec, "trail"),
                        hv.add(off.scale(mag)),
                        off.scale(0.006).add(0, 0.003, 0),
                        (0.45f + spec.L() * 0.14f) * (0.6f + 0.4f * t.s) * s,
                        24 + rng.nextInt(16));
            }
        }
        // Every fourth tick a fire trail drops a flat ring at the first path point facing along
        // dir, sized by bodyL and set to grow; grow is skipped when the spawn was filtered out.
        if (spec.isFire() && !haloOnly && tick % 4 == 0) {
            FlightParticle ring = schoolOriented(spec, fire(spec, "fire_tring24"), path.get(0), dir,
                    1.35f * spec.bodyL(), FlightParticle.Mode.FLAT, 18, 0);
            if (ring != null) ring.grow(0.3f);
        }
        // A twinkle once every 9 ticks at a seed-set phase: seed 2 gives 8, so ticks 8, 17, 26.
        // Only paths of more than four points qualify, and the index 2 + nextInt(size - 3) stays
        // in 2..size-2, e.g. 2 or 3 for five points.
        if (tick % 9 == seed * 4 % 9 && path.size() > 4) {
            Vec3 twin = path.get(2 + rng.nextInt(path.size() - 3));
            schoolSpawn(spec, spec.isHoly() ? "holy_twinkle" : fam(spec, roleSprite(spec, "twinkle"), "fire_twinkle"), twin, new Vec3(0, 0.002, 0),
                    (0.34f + spec.L() * 0.12f) * t.s, 12);
        }
    }

    /**
     * Breaks a trail figure into 28 × 2 particles along a curved outline behind tail, then adds a
     * flare and four clouds. The outline is laid out in the frame along axis, rolled by the spec's
     * tilt.
     */
    public static void dissolve(FlightSpec spec, Vec3 tail, Vec3 axis) {
        SIZE = spec.size();
        RandomSource rng = rnd();
        Frame fr = Frame.along(axis);
        // Rotating ey and ez by the tilt angle rolls the outline's plane about the axis while ex
        // stays along it.
        double ct = Math.cos(spec.tilt()), st = Math.sin(spec.tilt());
        Vec3 ex = fr.ex;
        Vec3 ey = fr.ey.scale(ct).add(fr.ez.scale(st));
        Vec3 ez = fr.ey.scale(-st).add(fr.ez.scale(ct));
        // A non-positive figure curve is treated as 1; curl is 20 × sw, and kS expresses every
        // outline offset below in units of bodyL / 32.
        float sw = spec.figure().curve <= 0 ? 1f : spec.figure().curve;
        float curl = 20f * sw;
        float kS = spec.bodyL() / 32f;
        int N = 28;
        for (int i = 0; i < N; i++) {
            // p runs over bin centres from just above -1 to just below 1: with N = 28, i = 0 gives
            // about -0.964 and i = 27 about 0.964; r = sqrt(1 - p²) is the matching half-circle
            // height.
            float p = ((i + 0.5f) / N) * 2 - 1;
            float r = (float) Math.sqrt(Math.max(0, 1 - p * p));
            // c is 29 at the middle (r = 1) and 29 - curl at the ends, so with sw = 1 the ends sit
            // at 9 and the outline bows along ex.
            float c = 29f - curl + curl * r;
            float halfEnd = (2f + 6f * r) * sw;
            for (int side = 0; side < 2; side++) {
                // Two samples per bin, side 0 at 20% of halfEnd and side 1 at 80%. Example near
                // the middle with sw 1: halfEnd 8, side 0 offset 1.6, so the point lies kS × (29 -
                // 1.6 - 16) = 11.4 kS along ex.
                float off = halfEnd * (0.2f + 0.6f * side);
                Vec3 at = tail.add(ex.scale(kS * (c - off - 16f)))
                        .add(ez.scale(kS * (p * 14f))).add(ey.scale((rng.nextDouble() - 0.5) * 0.06));
                Vec3 v = ex.scale(0.04 + rng.nextDouble() * 0.04).add(ez.scale(p * 0.012))
                        .add(ey.scale((rng.nextDouble() - 0.5) * 0.01)).add(0, 0.004, 0);
                // Every third sample by (i + side) is a twinkle, the rest trail or dust; fade
                // starts are staggered 0 to 2 ticks.
                boolean twinkle = (i + side) % 3 == 0;
                if (spec.isHoly()) {
                    schoolSpawn(spec, twinkle ? "holy_twinkle" : "holy_dust", at, v,
                            (twinkle ? 0.34f : 0.26f) * vary(), 14 + rng.nextInt(8),
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, rng.nextInt(3));
                } else {
                    schoolSpawn(spec, twinkle ? roleSprite(spec, "twinkle") : roleSprite(spec, "trail"), at, v,
                            (twinkle ? 0.36f : 0.3f) * vary(), 14 + rng.nextInt(8),
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, rng.nextInt(3));
                }
            }
        }
        // The flare is sized by burstScale and uses the big sprite on big tiers; holy always uses
        // holy_flare.
        schoolSpawn(spec, spec.isHoly() ? "holy_flare" : art(roleSprite(spec, "flare"), spec.tier()), tail, Vec3.ZERO,
                1.2f * spec.burstScale(), 8,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        // Four clouds spread up to ±12 kS across the axis and 0.2 back along it, fading early.
        for (int i = 0; i < 4; i++) {
            Vec3 at = tail.add(ez.scale((rng.nextDouble() - 0.5) * 24.0 * kS)).add(ex.scale(-0.2));
            schoolSpawn(spec, spec.isHoly() ? "holy_glow" : roleSprite(spec, "cloud"), at, ex.scale(0.01).add(0, 0.006, 0), 0.7f * vary(),
                    14, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, rng.nextInt(3));
        }
    }

    /**
     * Draws two upright bolts, a contact flash, twelve radial sparks and two clouds, plus a splash
     * and ring when the anchor is near a floor.
     */
    public static void lightningStrike(FlightSpec spec, Vec3 anchor, Vec3 axis) {
        SIZE = spec.size();
        float kS = spec.burstScale();
        RandomSource rng = rnd();
        // Near a floor (within 0.6) the bolts and splash are snapped onto the surface 0.04 up;
        // otherwise they stay at the anchor. The contact flash, sparks and clouds always use the
        // raw anchor.
        boolean floor = onFloor(anchor);
        Vec3 p = floor ? onGround(anchor, 0.04) : anchor;
        // The second bolt is a plain variant shifted 0.16 kS along world x, mirrored, shorter and
        // starting its fade one tick later, giving a doubled stroke.
        schoolUpright(spec, "lightning_bolt", p, 4.75f * kS, 0.26f, 0.98f, false, 4, 0);
        schoolUpright(spec, "lightning_bolt_plain",
                p.add(0.16 * kS, 0, 0), 3.8f * kS, 0.26f, 0.98f, true, 3, 1);
        schoolSpawn(spec, "lightning_contact", anchor.add(0, 0.25 * kS, 0),
                Vec3.ZERO, 1.5f * kS, 3);
        if (floor) {
            schoolOriented(spec, "lightning_splash_top", p, UP, 2.6f * kS,
                    FlightParticle.Mode.FLAT, 6, 0);
            schoolOriented(spec, "lightning_ring",
                    p.add(0, 0.02, 0), UP, 2.4f * kS, FlightParticle.Mode.FLAT, 6, 1);
        }
        for (int i = 0; i < 12; i++) {
            // Each spark stays in its own 30° slot: slot i plus up to 0.6 of a slot of jitter,
            // keeping the ring even.
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2 / 12;
            double v = (0.16 + rng.nextDouble() * 0.12) * kS;
            schoolSpawn(spec, "lightning_spew",
                    anchor.add(0, (0.12 + rng.nextDouble() * 0.16) * kS, 0),
                    new Vec3(Math.cos(ang) * v, (0.015 + rng.nextDouble() * 0.025) * kS,
                            Math.sin(ang) * v),
                    (0.13f + rng.nextFloat() * 0.07f) * kS, 6,
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.NONE, i % 2);
        }
        // Clouds sit 0.25 kS to either side along world x and 0.18 kS up.
        for (int ci = 0; ci < 2; ci++) {
            schoolSpawn(spec, "lightning_cloud",
                    anchor.add((ci == 0 ? 0.25 : -0.25) * kS, 0.18 * kS, 0),
                    Vec3.ZERO, 0.7f * kS, 12, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 1);
        }
    }

    /**
     * Dark landing: a ring of fire spew, rising dark flames, frost motes and
     * two dark clouds. A soft landing shrinks the burst to 65%.
     */
    private static void darkLanding(FlightSpec spec, Vec3 anchor, boolean soft) {
        // kS combines burstScale with the soft factor, and every offset and speed below is
        // multiplied by it, so a soft landing is both smaller and slower.
        Vec3 p = anchor;
        float kS = spec.burstScale() * (soft ? 0.65f : 1f);
        RandomSource rng = rnd();
        // Slot angles plus up to 0.6 of a slot of jitter keep the twelve spew sprites roughly
        // evenly spaced round the anchor.
        for (int i = 0; i < 12; i++) {
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2 / 12;
            double len = (0.075 + rng.nextDouble() * 0.065) * kS;
            schoolSpawn(spec, "dark_fire_spew",
                    p.add(0, 0.15 * kS, 0),
                    new Vec3(Math.cos(ang) * len, (0.03 + rng.nextDouble() * 0.07) * kS,
                            Math.sin(ang) * len),
                    (0.35f + rng.nextFloat() * 0.15f) * kS,
                    12 + rng.nextInt(5), FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, i % 2);
        }
        for (int i = 0; i < 8; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double v = (0.03 + rng.nextDouble() * 0.06) * kS;
            schoolSpawn(spec, "dark_flame",
                    p.add(0, (0.18 + rng.nextDouble() * 0.16) * kS, 0),
                    new Vec3(Math.cos(ang) * v, (0.035 + rng.nextDouble() * 0.04) * kS,
                            Math.sin(ang) * v),
                    (0.32f + rng.nextFloat() * 0.18f) * kS, 12 + rng.nextInt(5),
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, i % 2);
        }
        for (int i = 0; i < 8; i++) {
            double ang = (i + rng.nextDouble() * 0.6) * Math.PI * 2 / 8;
            double v = (0.07 + rng.nextDouble() * 0.07) * kS;
            schoolSpawn(spec, "dark_frost_mote",
                    p.add(0, 0.15 * kS, 0),
                    new Vec3(Math.cos(ang) * v, (0.02 + rng.nextDouble() * 0.025) * kS, Math.sin(ang) * v),
                    (0.18f + rng.nextFloat() * 0.1f) * kS, 14 + rng.nextInt(4),
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, i % 2);
        }
        for (int ci = 0; ci < 2; ci++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            schoolSpawn(spec, "dark_cloud",
                    p.add(Math.cos(ang) * 0.3 * kS, 0.18 * kS, Math.sin(ang) * 0.3 * kS),
                    new Vec3(0, 0.012 * kS, 0), (0.9f + rng.nextFloat() * 0.35f) * kS, 18,
                    FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, ci + 1);
        }
    }

    /**
     * Raw-name upright spawn without school resolution or lifetime cap; anchor and mirror are
     * applied only when a particle came back.
     */
    static FlightParticle upright(String sprite, Vec3 at, float scale, float anchorU,
                                          float anchorV, boolean mirror, int life, int fadeOn) {
        FlightParticle fp = spawn(sprite, at, Vec3.ZERO, scale, life, FlightParticle.Course.NONE,
                FlightParticle.Fade.NONE, FlightParticle.Mode.UPRIGHT, null, 0, fadeOn);
        if (fp != null) {
            fp.anchor(anchorU, anchorV, mirror);
        }
        return fp;
    }

    /**
     * Finds the face being hit by probing along the travel axis, then straight down, then up, each
     * over a segment from 0.6 behind the point to 0.9 ahead. The result is the negated face
     * direction, pointing into the block. With no level, player or usable axis the axis comes back
     * unchanged; with no hit, normalized.
     */
    static Vec3 surface(Vec3 at, Vec3 axis) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || axis.lengthSqr() < 1.0e-6) {
            return axis;
        }
        Vec3 a = axis.normalize();
        for (Vec3 v : new Vec3[]{a, new Vec3(0, -1, 0), new Vec3(0, 1, 0)}) {
            BlockHitResult h = mc.level.clip(new ClipContext(
                    at.subtract(v.scale(0.6)), at.add(v.scale(0.9)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (h.getType() == HitResult.Type.BLOCK) {
                Direction d = h.getDirection();
                // Example: landing on a floor hits its UP face, giving (0, -1, 0); landing then
                // subtracts 0.05 × n, which lifts the point 0.05 above the floor.
                return new Vec3(-d.getStepX(), -d.getStepY(), -d.getStepZ());
            }
        }
        return a;
    }

    /**
     * Random throw direction: azimuth theta around the frame axis and a tilt of up to ±0.4 rad.
     * The ex part is always negative, between 0.15 and about 0.36 of mag, so particles fly back
     * against ex; landing aligns ex with the normal into the block, so they leave the surface.
     */
    static Vec3 sideways(Frame fr, RandomSource rng, double mag) {
        double theta = rng.nextDouble() * Math.PI * 2;
        double spin = (rng.nextDouble() - 0.5) * 0.8;
        return fr.ey.scale(Math.cos(theta) * Math.cos(spin) * mag)
                .add(fr.ez.scale(Math.sin(theta) * Math.cos(spin) * mag))
                .add(fr.ex.scale(-(0.15 + 0.55 * Math.abs(Math.sin(spin))) * mag));
    }

    /**
     * k is 45% of bodyL clamped to 0.25..0.8; bodyL 1 gives 0.45, with the ring 1.6 times larger.
     */
    private static void lightningContact(FlightSpec spec, Vec3 at, Vec3 axis) {
        float k = Math.max(0.25f, Math.min(0.8f, spec.bodyL() * 0.45f));
        schoolOriented(spec, "lightning_crackle", at, axis, k, FlightParticle.Mode.CROSS, 4, 0);
        schoolOriented(spec, "lightning_ring", at, axis, k * 1.6f, FlightParticle.Mode.FLAT, 7, 1);
        Frame fr = Frame.along(axis);
        for (int i = 0; i < 6; i++) {
            schoolSpawn(spec, "lightning_spark",
                    at, sideways(fr, rnd(), 0.05 + rnd().nextDouble() * 0.05),
                    0.2f * vary(), 5 + rnd().nextInt(4),
                    FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, i % 2);
        }
    }

    /**
     * Public entry with variant 0, which fireLanding reads for its flare size and ring frame span.
     */
    public static void landing(FlightSpec spec, Vec3 anchor, Vec3 axis, boolean direct) {
        landing(spec, anchor, axis, direct, 0);
    }

	/**
	 * Order of early returns: dark handles both contacts and impacts; fire and holy take only
	 * impacts, so their contacts fall through to the generic path; lightning splits into contact
	 * and strike. Fire, holy and lightning strikes hand an Aftermath to FlightFx.add, as does the
	 * generic impact path at its end; dark landings and contacts do not.
	 */
	static void landing(FlightSpec spec, Vec3 pos, Vec3 dir, boolean contact, int variant) {
		SIZE = spec.size();
		// n points into the struck surface (see surface); p is pulled 0.05 back out of it so flat
		// decals sit just off the surface.
		Vec3 n = surface(pos, dir);
		Vec3 p = pos.subtract(n.scale(0.05));// OFFSET FROM THE SURFACE

		if (spec.school() == School.DARK) { darkLanding(spec, p, contact); return; }
		if (spec.isFire() && !contact) { fireLanding(spec, p, n, variant); FlightFx.add(new Aftermath(spec, p, n)); return; }
		if (spec.isHoly() && !contact) { holyLanding(spec, p, n); FlightFx.add(new Aftermath(spec, p, n)); return; }
		if (spec.school().art == School.Art.LIGHTNING) {
			if (contact) lightningContact(spec, p, n); else { lightningStrike(spec, p, n); FlightFx.add(new Aftermath(spec, p, n)); }
			return;
		}

		FlightSpec.Tier tier = spec.tier();
		// M sets the size of the whole burst: 45% of bodyL for contacts, the spec's burstScale for
		// impacts. after stretches lifetimes, e.g. round(14 × after).
		float M = contact ? spec.bodyL() * 0.45f : spec.burstScale();
		float after = spec.afterOf();
		Frame fr = Frame.along(n);
		RandomSource r = rnd();

		schoolSpawn(spec, spec.isHoly() ? "holy_flare" : art(roleSprite(spec, "flare"), tier), p, Vec3.ZERO,
			(contact ? 1.0f : 0.9f) * M, 6);

		// Contact: only the flare and four spew sprites thrown back and sideways, then return with
		// no rings, rays or aftermath.
		if (contact) {
			for (int i = 0; i < 4; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.3) * 1.2; // BACK AND SIDE
				double spd = 0.05 + r.nextDouble() * 0.06;
				// The ex component is -|cos w · cos tilt| times speed, never positive, so with ex
				// pointing into the surface each sprite leaves away from it; tilt in [-0.36, 0.84)
				// favours positive ey.
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.6)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				if (spec.isHoly()) schoolSpawn(spec, "holy_mote", p, vel, 0.3f + M * 0.2f,
					12, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
				else schoolSpawn(spec, roleSprite(spec, "spew"), p, vel, 0.3f + M * 0.2f, 12);
			}
			return;
		}

		// Two flat rings on the surface, the smaller one starting its fade 3 ticks later.
		schoolOriented(spec, art(roleSprite(spec, "ring"), tier), p, n, 2.4f * M, FlightParticle.Mode.FLAT, 16, 0);
		schoolOriented(spec, art(roleSprite(spec, "ring"), tier), p, n, 1.6f * M, FlightParticle.Mode.FLAT, 16, 3);

		// Blood impacts add a crown flare, splash chips and flames, rising clouds and, on a floor,
		// a long ground glow and ring; the generic layers below still follow.
		if (spec.school().art == School.Art.BLOOD) {
			// CROWN FLARE
			schoolSpawn(spec, art(roleSprite(spec, "flare"), FlightSpec.Tier.HUGE), p, Vec3.ZERO, 2.4f * M, 7,
				FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
			// SPLASHES
			int chips = Math.round(18.0f * tier.n);
			// round(18 × tier.n) chips, e.g. 18 at tier.n 1, with throw speed scaled by M.
			for (int i = 0; i < chips; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.1) * 1.3; // BACK AND SIDE
				double spd = (0.12 + r.nextDouble() * 0.14) * M;
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.4)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				schoolSpawn(spec, roleSprite(spec, "trail"), p, vel,
					(0.28f + spec.L() * 0.06f) * vary(), 26, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
			}
			int sFlames = Math.round(12.0f * tier.n);
			// round(12 × tier.n) flames on a fireball course, with fades staggered by 0 or 1 tick.
			for (int i = 0; i < sFlames; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.2) * 1.4;
				double spd = (0.10 + r.nextDouble() * 0.12) * M;
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.4)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				schoolSpawn(spec, "blood_flame", p, vel,
					(0.30f + spec.L() * 0.05f) * vary(), 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(2));
			}
			// CLOUDS
			int puff = 3 + Math.round(2.0f * tier.n);
			// 3 + round(2 × tier.n) puffs within 0.6 M of the centre, drifting outward and up.
			for (int i = 0; i < puff; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double rr = r.nextDouble() * 0.6 * M;
				schoolSpawn(spec, roleSprite(spec, "cloud"), p.add(fr.side(w, rr)), fr.side(w, 0.005).add(0, 0.012 + r.nextDouble() * 0.008, 0),
					(0.9f + 0.4f * M) * vary(), 24, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 2 + r.nextInt(4));
			}
			// GROUND GLOW AND RING
			if (onFloor(p)) {
				// The glow lies flat facing UP, lives 60 ticks with frame span 60 and is lifted
				// 0.02 above the floor; the ring sits 0.04 up.
				schoolSpawn(spec, roleSprite(spec, "afterglow"), onGround(p, 0.02), Vec3.ZERO, 3.2f * M, 60,
					FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, 60, 3);
				schoolOriented(spec, art(roleSprite(spec, "ring"), tier), onGround(p, 0.04), UP, 3.6f * M, FlightParticle.Mode.FLAT, 14, 2);
			}
		}
		// Gravity impacts add a huge-tier flare, two more rings, a twinkle splash and three clouds
		// before the generic layers.
		if (spec.school().art == School.Art.GRAVITY) {
			// FLARE AND DOUBLE RING
			schoolSpawn(spec, art(roleSprite(spec, "flare"), FlightSpec.Tier.HUGE), p, Vec3.ZERO, 2.4f * M, 9,
				FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 1);
			schoolOriented(spec, art(roleSprite(spec, "ring"), tier), p, n, 3.6f * M, FlightParticle.Mode.FLAT, 14, 2);
			schoolOriented(spec, art(roleSprite(spec, "ring"), tier), p, n, 2.6f * M, FlightParticle.Mode.FLAT, 14, 5);
			// SPLASH
			int splash = Math.round(12.0f * tier.n);
			for (int i = 0; i < splash; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				double tilt = (r.nextDouble() - 0.3) * 1.4;
				double spd = (0.10 + r.nextDouble() * 0.14) * M;
				Vec3 vel = fr.ex().scale(-Math.abs(Math.cos(w) * Math.cos(tilt)) * spd * 0.5)
					.add(fr.ey().scale(Math.sin(tilt) * spd)).add(fr.ez().scale(Math.sin(w) * Math.cos(tilt) * spd));
				schoolSpawn(spec, roleSprite(spec, "twinkle"), p, vel,
					0.4f * vary(), 16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
			}
			// CLOUDS
			for (int i = 0; i < 3; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				schoolSpawn(spec, roleSprite(spec, "cloud"), p.add(fr.side(w, 0.4 * M)), fr.side(w, 0.006).add(0, 0.01, 0),
					(1.0f + 0.4f * M) * vary(), 26, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 3 + r.nextInt(4));
			}
		}
		// Rot impacts release round(6 × tier.n) + 3 butterflies, e.g. 9 at tier.n 1, with fades
		// staggered up to 4 ticks.
		if (spec.school().art == School.Art.ROT) {
			int flies = Math.round(6.0f * tier.n) + 3;
			for (int i = 0; i < flies; i++) {
				double w = r.nextDouble() * Math.PI * 2.0;
				schoolSpawn(spec, "rot_butterfly", p.add(fr.side(w, r.nextDouble() * 0.5 * M)),
					fr.side(w, 0.02).add(0, 0.015 + r.nextDouble() * 0.01, 0),
					(0.34f + 0.12f * M) * vary(), 40 + r.nextInt(12), FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, r.nextInt(5));
			}
		}
		// RAYS
		for (int i = 0; i < Math.round(spec.rays() * tier.n); i++) {
			// round(rays × tier.n) rays. Each points back out of the surface by 0.7 |sin tilt|
			// plus up to 0.2, while its across-surface part turns with azimuth w.
			double w = r.nextDouble() * Math.PI * 2.0;
			double tilt = (r.nextDouble() - 0.5) * Math.PI * 0.9;
			Vec3 spk = fr.ex().scale(-Math.abs(Math.sin(tilt)) * 0.7 - r.nextDouble() * 0.2)
				.add(fr.ey().scale(Math.cos(tilt) * Math.sin(w))).add(fr.ez().scale(Math.cos(tilt) * Math.cos(w)));
			schoolOriented(spec, roleSprite(spec, "ray"), p, spk, (0.9f + r.nextFloat() * 0.5f) * M, FlightParticle.Mode.CROSS, 8, r.nextInt(3));
		}

		// SPEW (NONE FOR GLINT)
		int chips = spec.school().art == School.Art.GLINT ? 0 : Math.round(spec.burst() * tier.n * 1.5f);
		// round(burst × tier.n × 1.5) spew sprites and none for glint art; burst 6 at tier.n 1
		// gives 9. Lifetimes follow after.
		for (int i = 0; i < chips; i++) {
			Vec3 vel = sideways(fr, r, (0.06 + r.nextDouble() * 0.09) * (0.6 + 0.4 * tier.s));
			schoolSpawn(spec, art(roleSprite(spec, "spew"), tier), p, vel, (0.42f + spec.L() * 0.1f) * tier.s,
				Math.round(14 * after));
		}
		// CHIPS, MORE AND BIGGER WHEN SHATTERING
		int shards = Math.round(spec.burst() * tier.n / 2.0f) + spec.shatter();
		// round(burst × tier.n / 2) + shatter shards, e.g. burst 6, tier.n 1, shatter 3 gives 6;
		// any shatter makes each chip 1.6 times faster, 1.4 times larger and live 16 ticks instead
		// of 10.
		for (int i = 0; i < shards; i++) {
			double w = r.nextDouble() * Math.PI * 2.0;
			double spd = (0.05 + r.nextDouble() * 0.06) * (spec.shatter() > 0 ? 1.6 : 1.0);
			schoolSpawn(spec, roleSprite(spec, "chip"), p, fr.ex().scale(-Math.abs(Math.cos(w)) * spd * 0.5)
					.add(0, 0.05 + r.nextDouble() * 0.05, Math.sin(w) * spd),
				(0.2f + spec.L() * 0.04f) * (spec.shatter() > 0 ? 1.4f : 1.0f),
				spec.shatter() > 0 ? 16 : 10, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
		}

		// CORE FLASH
		schoolSpawn(spec, art(roleSprite(spec, "twinkle"), tier), p, Vec3.ZERO, 0.7f * M, 16);
		// DIM PUFFS
		int puffs = Math.max(1, Math.round((1.0f + spec.L() * 0.8f) * (0.5f + 0.5f * tier.n)));
		// Puff count is max(1, round((1 + 0.8 L)(0.5 + 0.5 tier.n))), so L 1 and tier.n 1 give 2.
		// dimS caps puff scale and drift at 1.3.
		float dimS = Math.min(M, 1.3f);
		for (int i = 0; i < puffs; i++) {
			double w = r.nextDouble() * Math.PI * 2.0;
			double rr = (0.15 + r.nextDouble() * 0.5) * M;
			// Each puff sits 0.1 to 0.5 M out from the surface along -ex and up to 0.65 M to the
			// side.
			Vec3 at = p.add(fr.ex().scale(-(0.1 + r.nextDouble() * 0.4) * M)).add(fr.side(w, rr));
			schoolSpawn(spec, roleSprite(spec, "cloud"), at,
				fr.ex().scale(-0.004 * dimS).add(0, 0.003 + r.nextDouble() * 0.003, (r.nextDouble() - 0.5) * 0.004),
				(0.7f + r.nextFloat() * 0.5f) * dimS, Math.round(22 * after),
				FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, r.nextInt(3));
		}
		// AFTERGLOW
		schoolSpawn(spec, roleSprite(spec, "afterglow"), p.add(n.scale(-0.05 * M)), new Vec3(0, 0.001, 0),
			2.2f * M, Math.round(20 * after), FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);

		// LINGERING AFTERMATH
		FlightFx.add(new Aftermath(spec, p, n));
	}

    /**
     * Public fire impact with variant 0; landing calls the private form directly.
     */
    public static void fireLanding(FlightSpec spec, Vec3 where, Vec3 normal) {
        fireLanding(spec, where, normal, 0);
    }

    private static void fireLanding(FlightSpec spec, Vec3 where, Vec3 normal, int variant) {
		SIZE = spec.size();
		FlightSpec.Tier tier = spec.tier();
        // M is L with a floor of 0.6, so small fire specs still leave a readable burst. A positive
        // variant doubles the flare and is passed as the frame span of both rings.
        float M = Math.max(0.6f, spec.L());
        Frame fr = Frame.along(normal);
		RandomSource r = rnd();

		// FLARE AND RINGS
		schoolSpawn(spec, fire(spec, "fire_flare"), where, Vec3.ZERO, (variant > 0 ? 1.1f * 2.0f : 1.1f) * M, 6);
        // Both rings lie flat facing the given normal; the second starts fading 3 ticks later.
        schoolSpawn(spec, fire(spec, "fire_ring24"), where, Vec3.ZERO, 2.2f * M, 14,
			FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, normal, variant, 0);
        schoolSpawn(spec, fire(spec, "fire_ring24"), where, Vec3.ZERO, 1.5f * M, 14,
			FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, normal, variant, 3);
		// FIRE SPEW
		for (int i = 0; i < 3 * Math.round(spec.burst() * tier.n * 1.5f); i++) {
			// 3 × round(burst × tier.n × 1.5) spew sprites, e.g. 27 for burst 6 and tier.n 1,
			// thrown back off the surface by sideways.
			Vec3 v = sideways(fr, r, (0.16 + r.nextDouble() * 0.14) * M);
			schoolSpawn(spec, fire(spec, "flight_fire_spew"), where, v,
				(0.30f + spec.L() * 0.06f) * (0.7f + 0.3f * tier.s) * 1.3f * vary(), 16,
				FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
		}
        // Three rays per configured ray, shaped like landing's rays but with a fixed 0.2 back
        // push.
        for (int i = 0; i < 3 * spec.rays(); i++) {
			double w = r.nextDouble() * Math.PI * 2.0, tilt = (r.nextDouble() - 0.5) * Math.PI * 0.9;
			Vec3 ray = fr.ex().scale(-Math.abs(Math.sin(tilt)) * 0.7 - 0.2)
				.add(fr.ey().scale(Math.cos(tilt) * Math.sin(w))).add(fr.ez().scale(Math.cos(tilt) * Math.cos(w)));
            schoolOriented(spec, fire(spec, "fire_ray"), where, ray, (1.0f + r.nextFloat() * 0.5f) * M,
				FlightParticle.Mode.CROSS, 8, r.nextInt(3));
		}
		// SMOKE
        float smM = spec.smokeMul();
        // 3 × round((3 + 2 tier.n) × smokeMul) puffs: multiplier 1 and tier.n 1 give 15. A
        // multiplier above 1 also makes each puff 35% larger.
        int smoke = 3 * Math.round((3 + 2 * tier.n) * smM);
        for (int i = 0; i < smoke; i++) {
			double w = r.nextDouble() * Math.PI * 2.0, rr = (0.2 + r.nextDouble() * 0.6) * M;
            schoolSpawn(spec, fire(spec, "fire_smoke"), where.add(fr.ex().scale(-0.2 * M)).add(fr.side(w, rr)),
                new Vec3(0, 0.012 + r.nextDouble() * 0.008, 0), 0.98f * Math.min(M, 1.3f) * (smM > 1.0F ? 1.35f : 1.0f) * vary(),
                15, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, r.nextInt(3) + 2);
        }
		// GROUND: POOL + PILLAR + CRACK
        if (onFloor(where)) {
			// Ground layers only when the impact is within 0.6 of a floor: an optional lava pool
			// sized by pool(), an optional pillar of height pillar(), and a crack decal.
			Vec3 gp = onGround(where, 0.02);
            if (spec.pool() > 0f) {
                schoolSpawn(spec, fire(spec, "fire_lava"), onGround(where, 0.015), Vec3.ZERO, spec.pool(), 70,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, 70, 2);
            }
            if (spec.pillar() > 0f) pillar(spec, onGround(where, 0.0), spec.pillar(), 1.0f, 1.0f);
            schoolSpawn(spec, fire(spec, "fire_crack"), gp, Vec3.ZERO, 2.6f * M, 44, FlightParticle.Course.NONE,
                FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, UP, 8, 0);
		}
		// 3 × round(6 × tier.n) embers around the impact, spread by M.
		embers(spec, where, 3 * Math.round(6.0f * tier.n), M);
        // 3 × round(burst × tier.n × 2.1) flames: burst 6 at tier.n 1 gives round(12.6) = 13,
        // times 3 = 39.
        for (int i = 0; i < 3 * Math.round(spec.burst() * tier.n * 2.1f); i++) {
			Vec3 v = sideways(fr, r, (0.14 + r.nextDouble() * 0.14) * M);
            schoolSpawn(spec, fire(spec, "fire_flame"), where, v, (0.3f + spec.L() * 0.05f) * vary(),
                13, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
		}
		// AFTERGLOW
        schoolSpawn(spec, fire(spec, "fire_afterglow"), where.add(normal.scale(-0.05 * M)), new Vec3(0, 0.001, 0),
            1.8f * M, 22, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
	}

	// RISING EMBERS AROUND A POINT
    public static void embers(Vec3 pos, int count, float scale) { embers(null, pos, count, scale); }

    /**
     * A null spec uses plain fire_ember and a null school for the reviewed lookup; otherwise the
     * ember is mapped onto the spec's school. Embers start within a disc of radius 0.5 × scale and
     * up to 0.3 × scale high, rising 0.025 to 0.055 per tick with fades staggered up to 5 ticks.
     */
    private static void embers(FlightSpec spec, Vec3 pos, int count, float scale) {
		RandomSource r = rnd();
		for (int i = 0; i < count; i++) {
			double w = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.5 * scale;
            schoolSpawn(spec, spec == null ? "fire_ember" : fire(spec, "fire_ember"),
                pos.add(Math.cos(w) * rr, r.nextDouble() * 0.3 * scale, Math.sin(w) * rr),
                new Vec3((r.nextDouble() - 0.5) * 0.01, 0.025 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.01),
                0.28f * vary(), 18 + r.nextInt(10), FlightParticle.Course.NONE, FlightParticle.Fade.NONE, r.nextInt(6));
        }
    }

	// PILLAR WITHOUT A SPEC
    public static void pillar(Vec3 base, float height) { pillar(base, height, 1.0f); }

    /**
     * Intensity defaults to 1.
     */
    public static void pillar(Vec3 base, float height, float scale) { pillar(base, height, scale, 1.0f); }

    /**
     * The arguments shift on the way to the private form: this scale becomes its power (particle
     * counts) and intensity becomes its scale (lifetimes).
     */
    public static void pillar(Vec3 base, float height, float scale, float intensity) { pillar(null, base, height, scale, intensity); }

    /**
     * Default surge 0, which reaches the holy, other non-fire or fire burst.
     */
    public static void handBurst(FlightSpec spec, Vec3 pos, Vec3 dir) {
        SIZE = spec.size();
        handBurst(spec, pos, dir, 0);
    }

    /**
     * Same spew without the cursor flag.
     */
    public static void schoolSpew(FlightSpec spec, Vec3 pos, Vec3 dir) {
        SIZE = spec.size();
        schoolSpew(spec, pos, dir, false);
    }

    /** Spew cone along {@code dir} from {@code eye}: flare, rays, filler, twinkles, smoke, plus
     *  school-specific extras for dark and rot art. */
    public static void schoolSpew(FlightSpec sp, Vec3 eye, Vec3 dir, boolean cursor) {
        SIZE = sp.size();
        // L scales counts, sizes and speeds throughout: L = 1 gives a 1.3 flare, 56 filler sprites
        // and 8 twinkles.
        float L = sp.L();
        Frame f = Frame.along(dir);
        RandomSource rng = rnd();
        FlightSpec.Tier tier = sp.tier();
        // Muzzle flare.
        schoolSpawn(sp, art(roleSprite(sp, "flare"), tier), eye.add(f.ex.scale(0.3)), Vec3.ZERO, 1.3f * L, 6);
        // Narrow cone of cross rays.
        int rays = 4;
        int n = Math.round(56 * L);                   // filler count
        for (int i = 0; i < rays; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double spread = rng.nextDouble() * 0.22;
            // Rays stay in a narrow cone: a side offset of at most 0.22 before normalizing, about
            // 12° off the axis.
            Vec3 d = f.ex.add(f.side(ang, spread)).normalize();
            schoolOriented(sp, roleSprite(sp, "ray"), eye.add(d.scale(0.5)), d,
                    (0.8f + rng.nextFloat() * 0.4f) * L, FlightParticle.Mode.CROSS, 7, rng.nextInt(2));
        }
        // Filler flying forward on a FIREBALL course, fading late.
        for (int i = 0; i < n; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            // The 0.8 exponent pushes draws slightly toward the rim (0.5 becomes about 0.57); the
            // spread then reaches up to 0.28, about 16°.
            double u = Math.pow(rng.nextDouble(), 0.8);
            double spread = u * 0.28;
            double spd = 0.20 + rng.nextDouble() * 0.15;
            spd *= L;
            Vec3 d = f.ex.add(f.side(ang, spread)).normalize();
            // Filler starts 0.15 to 0.5 ahead of eye along the cone axis, moving at 0.20 to 0.35
            // times L.
            Vec3 start = eye.add(f.ex.scale(0.15 + rng.nextDouble() * 0.35));
            // Split the filler 50/50 between cross rays and spew sprites.
            if (i % 2 == 0) {
                // Even indices are cross rays aligned with their own flight direction d.
                schoolSpawn(sp, roleSprite(sp, "ray"), start, d.scale(spd),
                        (0.6f + rng.nextFloat() * 0.3f) * L, 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE,
                        FlightParticle.Mode.CROSS, d, 0, rng.nextInt(4));
            } else {
                schoolSpawn(sp, art(roleSprite(sp, "spew"), tier), start, d.scale(spd),
                        (0.34f + rng.nextFloat() * 0.16f) * L, 14, FlightParticle.Course.FIREBALL,
                        FlightParticle.Fade.LATE, rng.nextInt(4));
            }
        }
        // Sparse twinkles drifting up just beyond the cone.
        int dustN = Math.round(8 * L);
        // Twinkles sit 0.6 ahead and up to 0.5 L to the side, drifting up, with fades staggered up
        // to 5 ticks.
        for (int i = 0; i < dustN; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double spread = rng.nextDouble() * 0.5 * L;
            schoolSpawn(sp, roleSprite(sp, "twinkle"), eye.add(f.ex.scale(0.6)).add(f.side(ang, spread)),
                    f.ex.scale(0.02).add(0, 0.025 + rng.nextDouble() * 0.03, 0), 0.28f * vary(),
                    18 + rng.nextInt(10), FlightParticle.Course.NONE, FlightParticle.Fade.NONE, rng.nextInt(6));
        }
        // A couple of cloud puffs ahead of the plume, drifting up and forward with a late fade.
        int smokeN = 2;
        // Clouds sit 1.6 to 2.6 ahead and 0.1 to 0.5 up, jittered along world z rather than across
        // the cone.
        for (int i = 0; i < smokeN; i++) {
            schoolSpawn(sp, roleSprite(sp, "cloud"),
                    eye.add(f.ex.scale(1.6 + rng.nextDouble()))
                            .add(0, 0.1 + rng.nextDouble() * 0.4,
                                    (rng.nextDouble() - 0.5) * 0.5 * L),
                    f.ex.scale(0.03).add(0, 0.012, 0), 0.45f * L * vary(), 14,
                    FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 6 + rng.nextInt(3));
        }
        // Dark art only: dark_soul sprites trail out of the spew.
        if (sp.school().art == School.Art.DARK) {
            int sn = 3;
            for (int i = 0; i < sn; i++) {
                schoolSpawn(sp, "dark_soul",
                        eye.add(f.ex.scale(0.5 + rng.nextDouble() * 0.8))
                           .add(f.side(rng.nextDouble() * Math.PI * 2, 0.3 * L)),
                        f.ex.scale(0.06 + rng.nextDouble() * 0.04).add(0, 0.01, 0), 0.36f * L * vary(), 26,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, rng.nextInt(3));
            }
        }
        // Rot art only: butterflies flutter out alongside the spew.
        if (sp.school().art == School.Art.ROT) {
            int mn = 4;
            for (int i = 0; i < mn; i++) {
                schoolSpawn(sp, "rot_butterfly",
                        eye.add(f.ex.scale(0.4 + rng.nextDouble() * 0.9))
                           .add(f.side(rng.nextDouble() * Math.PI * 2, 0.3 * L)),
                        f.ex.scale(0.05 + rng.nextDouble() * 0.04).add(0, 0.01, 0), 0.34f * L * vary(), 34,
                        FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, rng.nextInt(4));
            }
        }
    }

    /** Holy landing: flare, two rings, a fan of rays, a geyser burst of motes, twinkles, rising dust,
     *  a closing flare, leaves on the huge tier and a fading glow. */
    public static void holyLanding(FlightSpec sp, Vec3 hit, Vec3 n) {
        SIZE = sp.size();
        FlightSpec.Tier t = sp.tier();
        // Layout sizes use burstScale (L), while mote sizes also read the spec's own L(); A
        // stretches the mote and glow lifetimes, e.g. round(16 × A).
        float L = sp.burstScale(), A = sp.afterOf();
        Frame f = Frame.along(n);
        RandomSource rng = rnd();
        // Hot flare ball at the point of impact.
        schoolSpawn(sp, "holy_flare", hit, Vec3.ZERO, 1.4f * L, 8);
        // Two luminous rings, face-on.
        schoolOriented(sp, "holy_ring", hit, n, 2.6f * L, FlightParticle.Mode.FLAT, 16, 0);
        schoolOriented(sp, "holy_ring", hit, n, 1.7f * L, FlightParticle.Mode.FLAT, 16, 3);
        // Light rays fanning out against the normal (cross-decal sunbursts).
        int rays = Math.round(sp.rays() * t.n);
        // round(rays × tier.n) cross rays pointing back out of the surface, shaped like landing's
        // rays.
        for (int i = 0; i < rays; i++) {
            double azm = rng.nextDouble() * Math.PI * 2;
            double tilt = (rng.nextDouble() - 0.5) * Math.PI * 0.9;
            Vec3 dir = f.ex.scale(-Math.abs(Math.sin(tilt)) * 0.7 - rng.nextDouble() * 0.2)
                    .add(f.ey.scale(Math.cos(tilt) * Math.sin(azm)))
                    .add(f.ez.scale(Math.cos(tilt) * Math.cos(azm)));
            schoolOriented(sp, "holy_ray", hit, dir, (1.0f + rng.nextFloat() * 0.6f) * L,
                    FlightParticle.Mode.CROSS, 8, rng.nextInt(3));
        }
        // Burst of motes on a GEYSER course.
        int moteN = Math.round(sp.burst() * t.n);
        for (int i = 0; i < moteN; i++) {
            double azm = rng.nextDouble() * Math.PI * 2;
            double elev = (rng.nextDouble() - 0.2) * 1.2;             // mostly up, some out
            double spd = 0.07 + rng.nextDouble() * 0.09;
            spd *= (0.6 + 0.4 * t.s);                                 // tier strength scales the throw
            // The ex part throws back off the surface at half speed, ey gets a fixed 0.010 lift on
            // top, and ez carries the azimuth; the geyser course takes it from there.
            Vec3 vel = f.ex.scale(-Math.abs(Math.cos(azm) * Math.cos(elev)) * spd * 0.5)
                    .add(f.ey.scale(Math.sin(elev) * spd + 0.010))
                    .add(f.ez.scale(Math.sin(azm) * Math.cos(elev) * spd));
            schoolSpawn(sp, "holy_mote", hit, vel,
                    (0.30f + sp.L() * 0.08f) * t.s * vary(), Math.round(16 * A),
                    FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, 0);
        }
        // Fine twinkle glitter.
        int twN = Math.round(4 * t.n);
        // round(4 × tier.n) twinkles on a ring 0.3 to 0.9 L around the impact.
        for (int i = 0; i < twN; i++) {
            Vec3 p = hit.add(f.side(rng.nextDouble() * Math.PI * 2, (0.3 + rng.nextDouble() * 0.6) * L));
            schoolSpawn(sp, "holy_twinkle", p, new Vec3(0, 0.006, 0), 0.40f * t.s, 16);
        }
        // Slowly rising holy_dust around the impact.
        int dustN = Math.round(14 * t.n);
        // round(14 × tier.n) dust motes within 0.2 to 1.1 L, up to 0.3 L back off the surface,
        // with fades staggered up to 7 ticks.
        for (int i = 0; i < dustN; i++) {
            double azm = rng.nextDouble() * Math.PI * 2;
            double rd = (0.2 + rng.nextDouble() * 0.9) * L;
            schoolSpawn(sp, "holy_dust", hit.add(f.side(azm, rd)).add(f.ex.scale(-rng.nextDouble() * 0.3 * L)),
                    f.side(azm, 0.003).add(0, 0.008 + rng.nextDouble() * 0.008, 0),
                    (0.20f + 0.08f * L) * vary(), 28 + rng.nextInt(14),
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, rng.nextInt(8));
        }
        // Larger closing flare.
        schoolSpawn(sp, "holy_flare", hit, Vec3.ZERO, 2.0f * L, 8, FlightParticle.Course.NONE,
                FlightParticle.Fade.LATE, 3);
        // Huge tier only: holy_leaf10 sprites drifting down from above the impact.
        int leafN = t == FlightSpec.Tier.HUGE ? 6 : 0;
        // leafN is 6 only on the huge tier and is then scaled by tier.n; every other tier loops
        // zero times.
        for (int i = 0; i < Math.round(leafN * t.n); i++) {
            double a3 = rng.nextDouble() * Math.PI * 2;
            double rd = (0.2 + rng.nextDouble() * 0.7) * L;
            schoolSpawn(sp, "holy_leaf10", hit.add(0, 0.3 * L, 0).add(f.side(a3, rd)),
                    new Vec3((rng.nextDouble() - 0.5) * 0.02, -0.012 - rng.nextDouble() * 0.010,
                            (rng.nextDouble() - 0.5) * 0.02),
                    0.13f * vary(), 30, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE,
                    rng.nextInt(4));
        }
        // Light glow dissipation on the impact point.
        schoolSpawn(sp, "holy_glow", hit.add(n.scale(-0.05 * L)), new Vec3(0, 0.002, 0),
                2.0f * L, Math.round(18 * A), FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
    }

    /** Holy launch (counterpart to {@link #holyLanding}): cast ring and flare at the origin, a little
     *  dust and a few motes riding the throw direction. */
    public static void holyLaunch(FlightSpec sp, Vec3 from, Vec3 dir) {
        SIZE = sp.size();
        // L is burstScale; the four motes use the spec's L() for their size instead.
        float L = sp.burstScale();
        Frame f = Frame.along(dir);
        RandomSource rng = rnd();
        // Cast ring face-on down the throw, plus a flare.
        schoolOriented(sp, "holy_cast", from, dir, 2.0f * L, FlightParticle.Mode.FLAT, 16, 0);
        schoolSpawn(sp, "holy_flare", from, Vec3.ZERO, 1.0f * L, 8);
        // Dust drifting up around the origin.
        for (int i = 0; i < 6; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double rd = 0.1 + rng.nextDouble() * 0.3;
            schoolSpawn(sp, "holy_dust", from.add(f.side(a, rd)),
                    f.ex.scale(0.01).add(0, 0.008, 0), 0.20f * vary(), 20, FlightParticle.Course.NONE,
                    FlightParticle.Fade.LATE, rng.nextInt(3));
        }
        // A handful of motes riding the throw direction.
        for (int i = 0; i < 4; i++) {
            double a2 = rng.nextDouble() * Math.PI * 2;
            double rd2 = 0.02 + rng.nextDouble() * 0.03;
            schoolSpawn(sp, "holy_mote", from,
                    f.ex.scale(0.05 + rng.nextDouble() * 0.05).add(f.side(a2, rd2)),
                    0.26f + sp.L() * 0.05f, 14, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        }
    }

    /** Holy burst, one layout per variant (2, 3, 4, anything else is the default). */
    public static void holyBurst(FlightSpec sp, Vec3 hit, Vec3 n, int variant) {
        SIZE = sp.size();
        float L = sp.L();
        Frame f = Frame.along(n);
        RandomSource rng = rnd();
        // ground is the floor below plus 0.03, or the hit point raised 0.03 when no floor is
        // found; variant 2 and the default layout build on it, variants 3 and 4 use hit directly.
        Vec3 ground = onGround(hit, 0.030);
        // Flare just above the hit point.
        schoolSpawn(sp, "holy_flare", hit.add(0, 0.40, 0), Vec3.ZERO, 1.6f * L, 8);
        // Variants are tested 4, 2, then 3, each returning; any other value, such as 0, 1 or 5
        // passed by handBurst, draws the default layout.
        if (variant == 4) {
            // (4): cast ring on the ground and a glow, with rising leaves and motes, plus twinkles.
            schoolOriented(sp, "holy_cast", hit.add(0, 0.05, 0), UP, 2.4f * L, FlightParticle.Mode.FLAT, 20, 0);
            schoolSpawn(sp, "holy_glow", hit.add(0, 1.0, 0), new Vec3(0, 0.004, 0), 2.6f * L, 24,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            // Fourteen spawns on a ring 0.4 to 1.1 out: every third a rising leaf, the rest motes
            // rising straight up.
            for (int i = 0; i < 14; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double rd = 0.4 + rng.nextDouble() * 0.7;
                Vec3 p = hit.add(Math.cos(a) * rd, 0.10 + rng.nextDouble() * 0.4, Math.sin(a) * rd);
                if (i % 3 == 0) {
                    schoolSpawn(sp, "holy_leaf10", p, new Vec3((rng.nextDouble() - 0.5) * 0.01,
                            0.020 + rng.nextDouble() * 0.015, (rng.nextDouble() - 0.5) * 0.01),
                            0.13f * vary(), 34, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE,
                            rng.nextInt(6));
                } else {
                    schoolSpawn(sp, "holy_mote", p, new Vec3(0, 0.025 + rng.nextDouble() * 0.020, 0),
                            0.30f * vary(), 26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                            rng.nextInt(6));
                }
            }
            for (int i = 0; i < 5; i++) {
                schoolSpawn(sp, "holy_twinkle", hit.add((rng.nextDouble() - 0.5) * 1.4,
                        0.5 + rng.nextDouble() * 1.6, (rng.nextDouble() - 0.5) * 1.4),
                        new Vec3(0, 0.006, 0), 0.40f * vary(), 14, FlightParticle.Course.NONE,
                        FlightParticle.Fade.NONE, rng.nextInt(10));
            }
            return;
        }
        if (variant == 2) {
            // (2): three concentric holy rings face-up on the ground, spoke rays, and a shower of
            // motes climbing off it.
            for (int r = 0; r < 3; r++) {
                // Ring r has scale (2.0 + 1.6 r) L and starts fading after 3 r ticks; r = 2 gives
                // 5.2 L fading from tick 6.
                schoolOriented(sp, "holy_ring", ground, UP, (2.0f + r * 1.6f) * L, FlightParticle.Mode.FLAT, 18, r * 3);
                for (int s = 0; s < 6; s++) {
                    // Six spokes per ring, 60° apart, each ring's set turned by r radians and
                    // pushed out to (1.0 + 0.8 r) L.
                    double a = s * Math.PI / 3 + r;
                    schoolOriented(sp, "holy_ray", ground.add(Math.cos(a) * (1.0 + r * 0.8) * L,
                            0.5, Math.sin(a) * (1.0 + r * 0.8) * L), UP, 1.4f * L, FlightParticle.Mode.CROSS, 8, r * 3);
                }
            }
            // round(30 L) alternating motes and dust on a disc up to 3.6 L across in radius,
            // thrown up on a geyser course.
            int mn = Math.round(30 * L);
            for (int i = 0; i < mn; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double rd = rng.nextDouble() * 3.6 * L;
                schoolSpawn(sp, i % 2 == 0 ? "holy_mote" : "holy_dust", ground.add(Math.cos(a) * rd, 0.10, Math.sin(a) * rd),
                        new Vec3(0, 0.030 + rng.nextDouble() * 0.03, 0), 0.30f * vary(), 16,
                        FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, rng.nextInt(8));
            }
            return;
        }
        if (variant == 3) {
            // (3): cast ring along the direction, a forward spray of twinkles and motes, and a few
            // holy leaves.
            schoolOriented(sp, "holy_cast", hit.add(f.ex.scale(0.3)), n, 2.4f * L, FlightParticle.Mode.FLAT, 16, 0);
            // round(40 L) sprites sprayed along n with a side spread up to 0.6; the 0.7 exponent
            // biases them toward the edge, and every third is a twinkle.
            int sp2 = Math.round(40 * L);
            for (int i = 0; i < sp2; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double u = Math.pow(rng.nextDouble(), 0.7);
                double rd = u * 0.6;
                double spd = (0.18 + rng.nextDouble() * 0.14) * L;
                Vec3 d = f.ex.add(f.side(a, rd)).normalize();
                schoolSpawn(sp, i % 3 == 0 ? "holy_twinkle" : "holy_mote", hit.add(f.ex.scale(0.2)), d.scale(spd),
                        0.30f * L * vary(), 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE,
                        rng.nextInt(3));
            }
            // round(3 L) leaves, so a small L may give none.
            int lf = Math.round(3 * L);
            for (int i = 0; i < lf; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double rd = rng.nextDouble() * 0.5;
                double spd = 0.12 + rng.nextDouble() * 0.10;
                Vec3 d = f.ex.add(f.side(a, rd)).normalize();
                schoolSpawn(sp, "holy_leaf10", hit.add(f.ex.scale(0.3)), d.scale(spd), 0.13f * vary(), 26,
                        FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
            }
            return;
        }
        // Default: cast and ring on the ground, eight rays around, motes rising, leaves falling from
        // above, and a glow.
        schoolOriented(sp, "holy_cast", ground, UP, 3.4f * L, FlightParticle.Mode.FLAT, 18, 0);
        // The ring is larger than the cast and starts fading 3 ticks after it.
        schoolOriented(sp, "holy_ring", ground, UP, 5.0f * L, FlightParticle.Mode.FLAT, 20, 3);
        // Eight rays 45° apart, 1.2 L out and 0.9 up; fade starts are i / 3 in integer division,
        // giving 0, 0, 0, 1, 1, 1, 2, 2.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            schoolOriented(sp, "holy_ray", ground.add(Math.cos(a) * 1.2 * L, 0.9, Math.sin(a) * 1.2 * L),
                    UP, 2.4f * L, FlightParticle.Mode.CROSS, 9, i / 3);
        }
        // round(36 L) geyser motes, every fourth a twinkle, thrown up at 1.4 × spd with 0.35 × spd
        // outward.
        int mn = Math.round(36 * L);
        for (int i = 0; i < mn; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double rd = rng.nextDouble() * 0.6;
            double spd = 0.12 + rng.nextDouble() * 0.10;
            schoolSpawn(sp, i % 4 == 0 ? "holy_twinkle" : "holy_mote",
                    ground.add(Math.cos(a) * rd, 0.10, Math.sin(a) * rd),
                    new Vec3(Math.cos(a) * spd * 0.35, spd * 1.4, Math.sin(a) * spd * 0.35), 0.32f * L * vary(), 18,
                    FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, rng.nextInt(3));
        }
        // round(8 L) leaves start 1.8 to 2.8 above the ground and fall at 0.010 per tick, with
        // fades staggered 4 to 11 ticks.
        int sp3 = Math.round(8 * L);
        for (int i = 0; i < sp3; i++) {
            double a3 = rng.nextDouble() * Math.PI * 2;
            double rd3 = 0.5 + rng.nextDouble() * 1.6;
            schoolSpawn(sp, "holy_leaf10", ground.add(Math.cos(a3) * rd3, 1.8 + rng.nextDouble(), Math.sin(a3) * rd3),
                    new Vec3((rng.nextDouble() - 0.5) * 0.02, -0.010, (rng.nextDouble() - 0.5) * 0.02), 0.13f * vary(), 34,
                    FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 4 + rng.nextInt(8));
        }
        schoolSpawn(sp, "holy_glow", ground.add(0, 1.0, 0), new Vec3(0, 0.004, 0), 3.0f * L, 20,
                FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
    }

    /** Ground shatter: crack decals, rings of flat rays, twinkles, smoke and flying deepslate chips. */
    public static void groundShatter(FlightSpec sp, Vec3 hit, float size) {
        SIZE = sp.size();
        RandomSource rng = rnd();
        // The central crack sits 0.03 above hit and the six side cracks 0.005 below that, their
        // fades starting 1 to 3 ticks late.
        Vec3 c = hit.add(0, 0.03, 0);
        // A large face-up crack decal.
        schoolSpawn(sp, "stone_crack", c, Vec3.ZERO, size * 1.3f, 40,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                FlightParticle.Mode.FLAT, UP, 6, 0);
        // Six smaller cracks around it.
        for (int i = 0; i < 6; i++) {
            // One crack per 60° sector with up to 0.5 rad jitter, placed 0.55 to 0.85 × size from
            // the centre.
            double a = i * Math.PI * 2 / 6 + rng.nextDouble() * 0.5;
            double r = size * (0.55 + rng.nextDouble() * 0.3);
            schoolSpawn(sp, "stone_crack", c.add(Math.cos(a) * r, -0.005, Math.sin(a) * r), Vec3.ZERO,
                    size * (0.50f + rng.nextFloat() * 0.25f), 34, FlightParticle.Course.NONE,
                    FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, 6, 1 + rng.nextInt(3));
        }
        // Two offset rings of flat rays near the core.
        for (int r = 0; r < 2; r++) {
            for (int s = 0; s < 8; s++) {
                // Two rings of eight flat rays, the second turned 0.4 rad; fade starts 1 + 9 r + s
                // mod 3 give 1 to 3 for the first ring and 10 to 12 for the second.
                double a = s * Math.PI * 2 / 8 + r * 0.4;
                Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                schoolOriented(sp, roleSprite(sp, "ray"), hit.add(Math.cos(a) * size * 0.45, 0.05, Math.sin(a) * size * 0.45),
                        dir, size * 0.8f, FlightParticle.Mode.FLAT, 10, 1 + r * 9 + s % 3);
            }
        }
        // Rising twinkles.
        for (int i = 0; i < 14; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double r = rng.nextDouble() * size;
            schoolSpawn(sp, roleSprite(sp, "twinkle"), hit.add(Math.cos(a) * r, 0.10, Math.sin(a) * r),
                    new Vec3(0, 0.015, 0), 0.30f * vary(), 20, FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
                    2 + rng.nextInt(10));
        }
        // Smoke puffs drifting outward.
        for (int i = 0; i < 10; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double r = size * (0.3 + rng.nextDouble() * 0.5);
            schoolSpawn(sp, roleSprite(sp, "cloud"), hit.add(Math.cos(a) * r, 0.15, Math.sin(a) * r),
                    new Vec3(Math.cos(a) * 0.03, 0.010, Math.sin(a) * 0.03), 0.60f * vary(), 16,
                    FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, rng.nextInt(3));
        }
        // Deepslate chips thrown up and outward, each with a random axis.
        for (int i = 0; i < 24; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double s = 0.08 + rng.nextDouble() * 0.08;
            // Cube-mode chips with a random normalized axis and frame span -1, thrown up 0.15 to
            // 0.30 and out 0.08 to 0.16.
            schoolSpawn(sp, "deepslate_chip", hit.add(0, 0.2, 0), new Vec3(Math.cos(a) * s,
                    0.15 + rng.nextDouble() * 0.15, Math.sin(a) * s), 0.07f, 22,
                    FlightParticle.Course.CHIP, FlightParticle.Fade.LATE, FlightParticle.Mode.CUBE,
                    new Vec3(rng.nextDouble() - 0.5, rng.nextDouble() - 0.5, rng.nextDouble() - 0.5).normalize(), -1, 0);
        }
    }

    /** A burst of rock cubes thrown up and outward from a point. */
    public static void rocks(Vec3 c, int n) {
        // Raw-name spawns: no school mapping, no lifetime cap, and SIZE stays whatever the last
        // effect set. Each cube is thrown up 0.16 to 0.32 with an outward speed of 0.03 to 0.10 on
        // a bomb course.
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2, sp = 0.03 + r.nextDouble() * 0.07;
            double sy = 0.16 + r.nextDouble() * 0.16;
            spawn("rock", c.add(0, 0.2, 0), new Vec3(Math.cos(a) * sp, sy, Math.sin(a) * sp),
                    0.1f + r.nextFloat() * 0.14f, 44 + r.nextInt(12),
                    Course.BOMB, Fade.NONE, Mode.CUBE, null, 0, 0);
        }
    }

    /** A row of deepslate-chip chunks along a centerline, on both sides. */
    public static void chips(Vec3 origin, Vec3 dir, float spacing, float[] step, int perBurst) {
        RandomSource r = rnd();
        // side is dir turned 90° in the horizontal plane; its length is dir's horizontal length,
        // so a non-unit dir also scales the spacing.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        // sd = -1 and +1 mirror every step to both sides of the centreline.
        for (int sd = -1; sd <= 1; sd += 2)
            for (float s : step) {
                // Each step value times spacing sets a base point out to the side, jittered up to
                // ±0.35 along dir.
                Vec3 base = origin.add(side.scale(sd * s * spacing)).add(dir.scale((r.nextDouble() - 0.5) * 0.7));
                for (int i = 0; i < perBurst; i++) {
                    // outward carries the sign of the side, so chips always fly away from the
                    // centreline.
                    double outward = sd * (0.03 + r.nextDouble() * 0.06), along = (r.nextDouble() - 0.5) * 0.16;
                    spawn("deepslate_chip", base.add(dir.scale(along)).add(0, 0.15 + r.nextDouble() * 0.5, 0),
                            side.scale(outward).add(dir.scale(along * 0.3)).add(0, 0.09 + r.nextDouble() * 0.1, 0),
                            0.09f + r.nextFloat() * 0.06f, 18 + r.nextInt(8), Course.BOMB, Fade.NONE, Mode.BILLBOARD, null, -1, 0);
                }
                for (int i = 0; i < 2; i++)  // the sliver left lying behind
                    spawn("deepslate_chip", base.add((r.nextDouble() - 0.5) * 0.4, 0.05, (r.nextDouble() - 0.5) * 0.4),
                            new Vec3(0, 0.01, 0), 0.08f + r.nextFloat() * 0.05f, 14, Course.BOMB, Fade.NONE, Mode.BILLBOARD, null, -1, 0);
            }
    }

    /** Resolves a school name and prefix to a reviewed sprite family as {set, frame count, family},
     *  or null. Keep school names here deliberate: a wrong label must not silently become another school. */
    public static Object[] reviewedBladeFamily(String requestedSchool, String prefix) {
        // Returns null rather than guessing for null arguments, an unknown school label, a family
        // not prefixed reviewed_, or one with no registered sprite or frame count.
        if (requestedSchool == null || prefix == null) return null;
        // Labels are matched case-insensitively in the ROOT locale, so results do not depend on
        // the system language; several aliases map to each school.
        School school = switch (requestedSchool.toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> School.FIRE;
            case "frost", "frosty", "ice" -> School.FROST;
            case "lightning", "storm" -> School.LIGHTNING;
            case "death", "destined_death" -> School.DEATH;
            case "dark", "sculk" -> School.DARK;
            case "glint", "glintstone" -> School.GLINT;
            case "gravity", "magic" -> School.GRAVITY;
            case "blood", "bloody" -> School.BLOOD;
            case "poison", "poisonous" -> School.POISON;
            case "holy" -> School.HOLY;
            case "madness", "frenzy" -> School.FRENZY;
            case "sleep", "velvet" -> School.VELVET;
            case "rot" -> School.ROT;
            default -> null;
        };
        if (school == null) return null;
        // A leading death_ is stripped, so death-prefixed names resolve to the same reviewed
        // family as their base prefix.
        String basePrefix = prefix.startsWith("death_") ? prefix.substring("death_".length()) : prefix;
        String family = ReviewedParticleBanks.family(school, basePrefix);
        SpriteSet set = SPRITES.get(family);
        Integer count = ReviewedParticleBanks.frames().get(family);
        // The result is {SpriteSet, Integer frame count, String family name}; callers read it by
        // position.
        return (!family.startsWith("reviewed_") || set == null || count == null) ? null : new Object[]{set, count, family};
    }

    /** A fan-shaped spew of school particles along the look direction. */
    public static void fanSpew(FlightSpec s, Vec3 eye, Vec3 look) {
        SIZE = s.size();
        RandomSource r = rnd();
        // Frame from look and world up: ey = look × UP, falling back to +x when looking straight
        // up or down, and ez completes it.
        Vec3 ex = look.normalize(),
                ey = ex.cross(UP); if (ey.lengthSqr() < 1e-6) ey = new Vec3(1, 0, 0);
        ey = ey.normalize(); Vec3 ez = ey.cross(ex).normalize();
        // Power has a floor of 0.6, so weak specs still get round(20 × 0.6) = 12 fan sprites.
        float power = Math.max(0.6f, s.L());
        boolean fire = s.isFire();
        FlightSpec.Tier tier = s.tier();

        // A one-in-three flare per call.
        if (r.nextInt(3) == 0)
            schoolSpawn(s, fire ? "fire_flare" : art(roleSprite(s, "flare"), tier), eye.add(ex.scale(0.3)), Vec3.ZERO, 0.7f * power, 5);
        for (int i = 0, n = Math.round(FAN_COUNT * power); i < n; i++) {
            // ay spans ±0.35 rad sideways and az ±0.08 rad vertically, applied through tan on the
            // frame plane, giving a wide, flat fan.
            double ay = (r.nextDouble() - 0.5) * 0.7, az = (r.nextDouble() - 0.5) * 0.16;
            Vec3 d = ex.add(ey.scale(Math.tan(ay))).add(ez.scale(Math.tan(az))).normalize();
            double sp = 0.34 + r.nextDouble() * 0.26;
            Vec3 pos = eye.add(d.scale(0.2 + r.nextDouble() * 0.5));
            // Size comes from wakeWidth of the school's wakeMote width and does not depend on
            // power.
            float size = wakeWidth(wakeMote(s.school()), r);
            // Fire alternates even flames (using the fixed fire flame width) and odd spew; other
            // schools alternate crossed rays aligned with their flight and spew.
            if (fire && (i & 1) == 0) {
                schoolSpawn(s, "fire_flame", pos, d.scale(sp), wakeWidth(WAKE_FIRE_FLAME, r), 16,
                        Course.FIREBALL, Fade.LATE, r.nextInt(3));
            } else if (fire) {
                schoolSpawn(s, "flight_fire_spew", pos, d.scale(sp), size, 16,
                        Course.FIREBALL, Fade.LATE, r.nextInt(3));
            } else if (i % 2 == 0) {
                schoolSpawn(s, roleSprite(s, "ray"), pos, d.scale(sp), size, 16,
                        Course.FIREBALL, Fade.LATE, Mode.CROSS, d, 0, r.nextInt(3));
            } else {
                schoolSpawn(s, art(roleSprite(s, "spew"), tier), pos, d.scale(sp), size, 16,
                        Course.FIREBALL, Fade.LATE, r.nextInt(3));
            }
        }
        // Four twinkles 1 to 3 along the fan, drifting forward and up.
        for (int i = 0; i < 4; i++) {
            double ay = (r.nextDouble() - 0.5) * 0.7;
            Vec3 d = ex.add(ey.scale(Math.tan(ay))).normalize();
            schoolSpawn(s, fire ? "fire_twinkle" : roleSprite(s, "twinkle"),
                    eye.add(d.scale(1 + r.nextDouble() * 2)), d.scale(0.05).add(0, 0.02, 0),
                    0.22f * vary(), 16 + r.nextInt(8), Course.NONE, Fade.LATE, r.nextInt(4));
        }
        // Half the time, two embers 0.8 ahead.
        if (fire && r.nextInt(2) == 0)
            embers(s, eye.add(ex.scale(0.8)), 2, 0.6f);
    }

    public static void handBurst(FlightSpec s, Vec3 eye, Vec3 look, int surge) {
        SIZE = s.size();
        // Dispatch by surge: 9, 7 and 8 hand off to other flight classes (8 sets their flag), 6
        // draws fanSpew, holy specs use holyBurst with surge as the variant, and other non-fire
        // specs use schoolSpew with cursor set for surge 5; only fire reaches the code below.
        if (surge == 9) { RedmanesFlight.draw(s, eye, look, Vec3.ZERO); return; }
        if (surge == 7 || surge == 8) { FlamingStrikeFlight.draw(s, eye, look, surge == 8); return; }
        if (surge == 6) { fanSpew(s, eye, look); return; }
        if (s.isHoly()) { holyBurst(s, eye, look, surge); return; }
        float power = s.L(); Frame f = Frame.along(look); RandomSource r = rnd();
        if (!s.isFire()) { schoolSpew(s, eye, look, surge == 5); return; }
        // Fire burst: flare, four fire licks in a narrow cone, round(56 × power) alternating
        // flames and spew, embers and four smoke puffs.
        schoolSpawn(s, fire(s, "fire_flare"), eye.add(f.ex.scale(0.3)), Vec3.ZERO, 1.3f * power, 6);
        for (int i = 0; i < 4; i++) {
            double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.22;
            Vec3 d = f.ex.add(f.side(a, rad)).normalize();
            schoolOriented(s, fire(s, "fire_lick"), eye.add(d.scale(0.5)), d,
                    (0.8f + r.nextFloat() * 0.4f) * power, Mode.CROSS, 7, r.nextInt(2));
        }
        // Same cone as schoolSpew's filler: side spread up to 0.28 with a 0.8 exponent, speed 0.20
        // to 0.35 times power.
        for (int i = 0, n = Math.round(56 * power); i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2, rad = Math.pow(r.nextDouble(), 0.8) * 0.28;
            double sp = (0.20 + r.nextDouble() * 0.15) * power;
            Vec3 d = f.ex.add(f.side(a, rad)).normalize();
            if ((i & 1) == 0) {
                schoolSpawn(s, "fire_flame",
                        eye.add(f.ex.scale(0.15 + r.nextDouble() * 0.35)), d.scale(sp), 0.3f * power, 14,
                        Course.FIREBALL, Fade.LATE, r.nextInt(4));
            } else {
                schoolSpawn(s, "flight_fire_spew",
                        eye.add(f.ex.scale(0.15 + r.nextDouble() * 0.35)), d.scale(sp), (0.34f + r.nextFloat() * 0.16f) * power, 14,
                        Course.FIREBALL, Fade.LATE, r.nextInt(4));
            }
        }
        embers(s, eye.add(f.ex.scale(0.6)), Math.round(8 * power), power);
        // Smoke sits 1 to 2 ahead and 0.1 to 0.5 up, jittered along world z by up to ±0.25 power.
        for (int i = 0; i < 4; i++)
            schoolSpawn(s, fire(s, "fire_smoke"), eye.add(f.ex.scale(1 + r.nextDouble() * 1)).add(0, 0.1 + r.nextDouble() * 0.4, (r.nextDouble() - 0.5) * 0.5 * power),
                    f.ex.scale(0.02).add(0, 0.016, 0), 0.7f * power * vary(), 14, Course.SMOKE, Fade.LATE, 4 + r.nextInt(3));
    }

    /** A small glow of school particles around the palm; count, size and spread grow with `level`. */
    public static void handGlow(FlightSpec s, Vec3 palm, Vec3 look, int level, boolean off) {
        // Particle count: off gives 3 + 3 level, otherwise 1 + 2 level, so level 2 gives 9 or 5.
        // Size a is 0.2 × (1 + 0.1(level - 1)), 0.24 at level 3. From level 2 a flare appears with
        // chance 1 / (7 - level): 1 in 5 at level 2, every call at level 6; the bound 7 - level
        // must stay positive.
        SIZE = s.size();
        RandomSource r = rnd(); Frame f = Frame.along(look);
        int n = (off ? 3 : 1) + level * (off ? 3 : 2);
        float a = 0.2f * (1 + 0.1f * (level - 1)); // grows with level
        // the spread radius grows with level too
        double radius = 0.09 + 0.05 * level;
        for (int i = 0; i < n; i++) {
            double ang = r.nextDouble() * Math.PI * 2;
            // Each particle starts within the spread disc around the palm and ±0.05 along the look
            // axis.
            Vec3 p = palm.add(f.side(ang, r.nextDouble() * radius)).add(f.ex.scale((r.nextDouble() - 0.5) * 0.1));
            // rise swirls tangentially (angle + 90°) as it climbs 0.012 to 0.030 per tick.
            Vec3 rise = f.side(ang + Math.PI / 2, 0.012).add(0, 0.012 + r.nextDouble() * 0.018, 0);
            if (s.isFire())
                schoolSpawn(s, i % 2 == 0 ? "fire_flame" : "flight_fire_spew", p, rise, a * vary(), 7 + r.nextInt(6), Course.NONE, Fade.LATE, r.nextInt(3));
            else if (s.school().art == School.Art.LIGHTNING)
                schoolSpawn(s, "lightning_spark", p, rise.scale(0.3), a * vary(), 4 + r.nextInt(4), Course.NONE, Fade.NONE, 0);
            else {
                // Schools other than fire and lightning use the tier-aware spew sprite.
                schoolSpawn(s, art(roleSprite(s, "spew"), s.tier()) , p, rise, a * vary(), 8 + r.nextInt(6), Course.NONE, Fade.LATE, r.nextInt(3));
            }
        }
        // in-the-hand twinkle now and then
        if (r.nextInt(3) == 0)
            schoolSpawn(s, roleSprite(s, "twinkle"), palm.add(f.side(r.nextDouble() * Math.PI * 2, radius)), new Vec3(0, 0.02, 0), 0.18f * vary(), 10 + r.nextInt(6), Course.NONE, Fade.NONE, 0);
        // Fire glows also drop a single ember one call in three.
        if (s.isFire() && r.nextInt(3) == 0) embers(s, palm, 1, 0.5f);
        // from level 2 an occasional flare, more often at higher levels
        if (level >= 2 && r.nextInt(7 - level) == 0)
            schoolSpawn(s, s.school().art == School.Art.LIGHTNING ? "lightning_crackle" : s.isFire() ? "fire_flare" : roleSprite(s, "flare"),
                    palm, Vec3.ZERO, 0.5f * (1 + 0.1f * (level - 1)), 5);
    }

    /** A fire pillar rising from base: core jet, shimmer, ground crack and ring, spew, embers and smoke. */
    private static void pillar(FlightSpec s, Vec3 base, float h, float power, float scale) {
        // h sets both rise speed and decal size: core speeds are (0.22 to 0.42) × h / 3.2, so h
        // 3.2 gives 0.22 to 0.42 per tick and h 1.6 half that. power scales the counts (16, 7 and
        // 8 per unit) and scale the lifetimes.
        RandomSource r = rnd();
        for (int i = 0; i < Math.round(16 * power); i++) { // the core jet: full-column height
            double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.25;
            double v = (0.22 + r.nextDouble() * 0.2) * h / 3.2;
            schoolSpawn(s, "fire_flame", base.add(Math.cos(a) * rad, 0.1, Math.sin(a) * rad),
                    new Vec3(Math.cos(a) * 0.012, v, Math.sin(a) * 0.012), 0.5f * vary(), Math.round((12 + r.nextInt(5)) * scale), Course.GEYSER, Fade.LATE, r.nextInt(4));
        }
        for (int i = 0; i < Math.round(7 * power); i++) {  // the heat shimmer hugging it
            double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.2;
            double v = (0.18 + r.nextDouble() * 0.16) * h / 3.2;
            schoolSpawn(s, "flight_fire_spew",
                    base.add(Math.cos(a) * rad, 0.2, Math.sin(a) * rad),
                    new Vec3(Math.cos(a) * 0.01, v, Math.sin(a) * 0.01), 0.6f * vary(), Math.round(15 * scale), Course.GEYSER, Fade.LATE, r.nextInt(3));
        }
        // Crack at 0.7 h and ring at 0.6 h, both flat facing up, so taller pillars leave wider
        // ground marks.
        schoolSpawn(s, "fire_crack", base.add(0, 0.02, 0), Vec3.ZERO, h * 0.7f, 30, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 0);
        schoolOriented(s, "fire_ring24", base.add(0, 0.05, 0), UP, h * 0.6f, Mode.FLAT, 14, 0);
        for (int i = 0; i < Math.round(8 * power); i++) { // spew pushed outward, rising
            double a = r.nextDouble() * Math.PI * 2, rad = 0.06 + r.nextDouble() * 0.08;
            schoolSpawn(s, "flight_fire_spew", base.add(0, 0.2, 0),
                    new Vec3(Math.cos(a) * rad * 0.5, 0.05 + r.nextDouble() * 0.1, Math.sin(a) * rad * 0.5),
                    0.45f * vary(), Math.round(16 * scale), Course.NONE, Fade.LATE, 0);
        }
        embers(s, base.add(0, 0.3, 0), Math.round(8 * power), 0.8f);
        // At least one smoke puff, placed at 0.8 h near the top of the column.
        for (int i = 0; i < Math.max(1, Math.round(2 * power)); i++)
            schoolSpawn(s, "fire_smoke",
                    base.add((r.nextDouble() - 0.5) * 0.4, h * 0.8, (r.nextDouble() - 0.5) * 0.4),
                    new Vec3(0, 0.02, 0), 0.9f * vary(), Math.round(16 * scale), Course.SMOKE, Fade.LATE, Math.round((8 + r.nextInt(4)) * scale));
    }

    // ---------- script plumbing ----------
    /** A horizontal blade slash around a pivot: one swing, or a swing and a return swing
     *  after a pause, coated with the school's slash parts. */
    public static final class Slash implements Script {
        /**
         * pivot and reach define the arc, sweep its full angle, ticks the first swing's length,
         * rate the expected spawns per unit share per tick and scale the part sizes; single skips
         * the return swing.
         */
        final FlightSpec sp; final Vec3 pivot, fwd, side; final float sweep, reach, scale; final int ticks, rate; final boolean single;
        int t;

        /**
         * The look is flattened to horizontal, with a vertical look falling back to +x; side is
         * fwd turned 90° horizontally, and ticks is at least 1 so progress never divides by zero.
         */
        public Slash(FlightSpec sp, Vec3 pivot, Vec3 look, float sweepRad, float reach, int ticks, int rate, float scale, boolean single) {
            this.sp = sp; this.pivot = pivot; Vec3 f = new Vec3(look.x, 0, look.z);
            fwd = f.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : f.normalize();
            side = new Vec3(-fwd.z, 0, fwd.x); this.sweep = sweepRad; this.reach = reach;
            this.ticks = Math.max(1, ticks); this.rate = rate; this.scale = scale; this.single = single;
        }

        /** point on the arc for a given swing, 0→1 progress along the sweep and radius. */
        private Vec3 point(int swing, double k, double rad) {
            // Swing 0 runs from -sweep/2 to +sweep/2, the return swing the other way. The first
            // rises toward the far end (0.35 slope) from 0.2 × rad up; the return falls (-0.5
            // slope) from 0.1 × rad down. Example: sweep π/2, k 0, swing 0 gives angle -π/4.
            double ang = swing == 0 ? -sweep / 2 + sweep * k : sweep / 2 - sweep * k;
            double yUp = swing == 0 ? 0.35 : -0.5, yLift = swing == 0 ? 0.2 : -0.1;
            return pivot.add(fwd.scale(Math.cos(ang) * rad)).add(side.scale(Math.sin(ang) * rad))
                    .add(0, Math.sin(ang) * rad * yUp + yLift * rad, 0);
        }

        @Override public boolean tick() {
            SIZE = sp.size();
            // Span: ticks alone for a single swing; otherwise the first swing, a wait until tick
            // 14 and a return lasting ticks + 2. Example ticks 6: swing 0 on ticks 0 to 5, nothing
            // on 6 to 13, return on 14 to 21, finished at 22.
            int span = single ? ticks : 14 + ticks + 2;
            if (t >= span) return false;
            // swing -1 marks the idle gap: the counter still advances and the script stays alive.
            int swing = t < ticks ? 0 : single || t < 14 ? -1 : 1; if (swing < 0) { t++; return true; }
            // k is the mid-tick progress through the current swing, e.g. tick 2 of 6 gives 0.417;
            // kp is one tick earlier, so [kp, k] is the slice of arc covered this tick.
            int ww = swing == 0 ? ticks : ticks + 2; double k = swing == 0 ? (t + 0.5) / ticks : (t - 14 + 0.5) / (ticks + 2);
            RandomSource rng = rnd(); double kp = k - 1.0 / ww;
            // sparkles along the blade at the current sweep position
            String spk = sp.isHoly() ? "holy_twinkle" : roleSprite(sp, "twinkle");
            // Ten sparkles at evenly spaced radii from 0.4 to reach mark the blade's current
            // position, living 3 ticks.
            for (int i = 0; i < 10; i++) {
                double rad = 0.4 + (reach - 0.4) * (i + 0.5) / 10;
                schoolSpawn(sp, spk, point(swing, k, rad), Vec3.ZERO, 0.16f, 3);
            }
            // rate is spawns-per-tick spread over this tick's slice of the swing;
            // the return swing is thicker
            Object[][] f = SLASH_PARTS.getOrDefault(sp.school().art.prefix, SLASH_PARTS.get("glint"));
            // Parts come from the table for the school's art prefix, glint when there is none; the
            // return swing spawns 1.4 times as many.
            float mul = swing == 0 ? 1f : 1.4f;
            for (Object[] p : f) {
                // Part names go through the reviewed banks before the registration check, so
                // unregistered parts are skipped silently.
                String fam = reviewed(sp, (String) p[0]); if (!SPRITES.containsKey(fam)) continue;
                // The expected count rate × share × mul is spent as a sequence of chances a, a -
                // 1, ...: rate 3, share 1.1, mul 1 gives a = 3.3, so three spawns always happen
                // and a fourth with probability 0.3.
                for (double a = rate * (float) p[1] * mul; a > 0; a--) {
                    if (rng.nextDouble() < a) {
                        // Spawn points are spread uniformly over this tick's arc slice and across
                        // the blade's length, so the coating is continuous rather than stepped.
                        double choose = kp + (k - kp) * rng.nextDouble();
                        // Velocity below is the blade's movement at that point over one slice
                        // times the part's carry fraction, plus small jitter and the part's rise.
                        double dist = 0.4 + (reach - 0.4) * rng.nextDouble(); Vec3 pos = point(swing, choose, dist);
                        // carries part of the blade's own motion, plus a small drift and rise
                        Vec3 v = pos.subtract(point(swing, choose - (k - kp), dist)).scale((float) p[3])
                                .add((rng.nextDouble() - 0.5) * 0.01, (float) p[5] + (rng.nextDouble() - 0.5) * 0.004, (rng.nextDouble() - 0.5) * 0.01);
                        // Size varies 0.7 to 1.3 times part size × scale; one in five starts
                        // fading after 1 tick.
                        FlightParticle q = schoolSpawn(sp, fam, pos,
                                v, (float) p[2] * scale * (0.7f + rng.nextFloat() * 0.6f),
                                10 + rng.nextInt(6), Course.THROWN, Fade.LATE, rng.nextDouble() < 0.2 ? 1 : 0);
                        // Drag and gravity go to thrown only when a particle was created.
                        if (q != null) q.thrown((float) p[4], (float) p[6]);
                    }
                }
            }
            t++; return true;
        }
    }

    // ── Beam — a sustained lance from 'from' to 'to', fading out after end() ─────────
    public static final class Beam implements Script {
        public final FlightSpec sp;
        public Vec3 from, to;
        public final float width;
        /**
         * t counts ticks since the beam started; ended stays -1 while channelling and records the
         * tick on which end() was first called.
         */
        public int t, ended = -1;
        /**
         * Ticks without an aim() after which tick ends the beam itself.
         */
        private static final int STALE_UPDATE_TICKS = 40;
        /**
         * Tick of the last aim(); it starts at 0, so a beam never re-aimed ends at t = 40.
         */
        private int lastUpdate;
        private final List<FlightParticle> rings = new ArrayList<>();

        public Beam(FlightSpec sp, Vec3 from, Vec3 to, float width) {
            this.sp = sp; this.from = from; this.to = to; this.width = width;
        }
        /**
         * Moving both ends and refreshing lastUpdate is what keeps the watchdog from ending the
         * beam.
         */
        public void aim(Vec3 from, Vec3 to) { this.from = from; this.to = to; lastUpdate = t; }
        /**
         * Idempotent: only the first call sets the fade start.
         */
        public void end() { if (ended < 0) ended = t; }
        /**
         * Growth of the visible column: (t + pt + 1) / 4 capped at 1, so 0.25 on tick 0 and full
         * from tick 3.
         */
        public float grow(float pt) { return Math.min(1f, (t + pt + 1f) / 4f); }
        /** 1 while channelling, ramping down to 0 over 6 ticks after end(). */
        public float alpha(float pt) { return ended < 0 ? 1f : Math.max(0f, 1f - (t - ended + pt) / 6f); }

        /**
         * Per tick: watchdog, flash and tip flare on tick 0, the end check, then channel effects
         * while not ended. After end() nothing spawns for six ticks; then a fire landing plays at
         * the far end and tick returns false.
         */
        public boolean tick() {
            // Watchdog: a beam that is no longer re-aimed ends itself instead of lingering forever.
            if (ended < 0 && t - lastUpdate >= STALE_UPDATE_TICKS) end();
            Flight.SIZE = sp.size();
            RandomSource r = Flight.rnd();
            // A zero-length beam keeps +x as its direction.
            Vec3 dv = to.subtract(from);
            double len = dv.length();
            Vec3 dir = len < 1e-6 ? new Vec3(1, 0, 0) : dv.normalize();
            Frame fr = Frame.along(dir);
            if (t == 0) {
                // launchFlash also sets SIZE from the same spec, so later spawns keep this beam's
                // scale.
                Flight.launchFlash(sp, from, dir);
                // a flare at the far end gives the lance a tip
                Flight.schoolSpawn(sp, art(roleSprite(sp, "flare"), sp.tier()), to, Vec3.ZERO, 1.6f, 8);
            }
            if (ended >= 0 && t - ended >= 6) {
                // fade finished: a landing burst at the far end, then the script is done
                Flight.fireLanding(sp.withFx(true), to, dir);
                return false;
            }
            float g = grow(0);
            // lg is the grown length; trail motes appear only along that part.
            double lg = len * g;
            if (ended < 0) {
                // a breathing ring at the muzzle, plus a ring sent down the beam every 5 ticks
                Flight.schoolOriented(sp, roleSprite(sp, "ring"), from.add(dir.scale(0.05)), dir,
                    (float) (width * 2.6 * (1.0 + 0.18 * Math.sin(t * 0.7))), FlightParticle.Mode.FLAT, 3, 0);
                // Every 5 ticks a ring is launched from the muzzle with 0.9 of the beam direction
                // as its speed, so it travels down the column.
                if (t % 5 == 0) {
                    FlightParticle ch = Flight.schoolOriented(sp, roleSprite(sp, "ring"), from, dir, 1.4f, FlightParticle.Mode.FLAT, 8, 0);
                    if (ch != null) ch.setParticleSpeed(dir.x * 0.9, dir.y * 0.9, dir.z * 0.9);
                }
                // trail motes around the grown part of the column
                for (int i = 0; i < 2; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    Vec3 pa = from.add(dir.scale(r.nextDouble() * lg));
                    // Two motes per tick at random points of the grown column, 0.6 width out,
                    // drifting outward.
                    Flight.schoolSpawn(sp, roleSprite(sp, "trail"), pa.add(fr.side(a, width * 0.6)), fr.side(a, 0.012),
                        0.5f, 18 + r.nextInt(10));
                }
                // Contact effects start only once the column reaches full length, from t = 3
                // onward.
                if (g >= 1f) {
                    FlightSpec live = sp.withFx(true);
                    // spew thrown back from the impact point, against the beam direction
                    for (int i = 0; i < 3; i++) {
                        double a = r.nextDouble() * Math.PI * 2, sc = (r.nextDouble() - 0.2) * 1.3;
                        double s = 0.14 + r.nextDouble() * 0.12;
                        // The dir part is negative, so the spew flies back toward the source,
                        // while the ey and ez parts give its spread.
                        Vec3 v = dir.scale(-Math.abs(Math.cos(a) * Math.cos(sc)) * s * 0.7)
                            .add(fr.ey.scale(Math.sin(sc) * s)).add(fr.ez.scale(Math.sin(a) * Math.cos(sc) * s));
                        Flight.schoolSpawn(sp, fire(live, "flight_fire_spew"), to.add(fr.side(r.nextDouble() * Math.PI * 2, r.nextDouble() * 0.2)),
                            v, 0.65f * Flight.vary(), 16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
                    }
                    // impact ring and smoke plumes at the contact point
                    if (t % 5 == 0) Flight.schoolOriented(sp, fire(live, "fire_ring24"), to, dir,
                        2.4f + r.nextFloat() * 0.8f, FlightParticle.Mode.FLAT, 14, 0);
                    // Smoke on ticks where t mod 4 is 1, placed 0.3 to 0.7 back from the far end
                    // and up to 1.2 out.
                    if (t % 4 == 1) {
                        double a = r.nextDouble() * Math.PI * 2, rr = 0.3 + r.nextDouble() * 0.9;
                        Flight.schoolSpawn(sp, fire(live, "fire_smoke"), to.add(dir.scale(-0.3 - r.nextDouble() * 0.4)).add(fr.side(a, rr)),
                            dir.scale(-0.01).add(0, 0.012, 0), 1.05f * Flight.vary(), 17, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
                    }
                    // spark rays flung back from the impact
                    if (t % 3 == 0) {
                        // Rays every third tick, angled back from the impact like landing's rays.
                        double a = r.nextDouble() * Math.PI * 2, sc = (r.nextDouble() - 0.5) * Math.PI * 0.9;
                        Vec3 ray = dir.scale(-Math.abs(Math.sin(sc)) * 0.7 - 0.2).add(fr.ey.scale(Math.cos(sc) * Math.sin(a))).add(fr.ez.scale(Math.cos(sc) * Math.cos(a)));
                        Flight.schoolOriented(sp, roleSprite(sp, "ray"), to, ray, 1.2f + r.nextFloat() * 0.6f, FlightParticle.Mode.CROSS, 8, 0);
                    }
                    // chips knocked loose from the impact point
                    if (t % 4 == 0) {
                        // A chip every fourth tick, thrown back, up and sideways.
                        double a = r.nextDouble() * Math.PI * 2, s = 0.06 + r.nextDouble() * 0.06;
                        Flight.schoolSpawn(sp, roleSprite(sp, "chip"), to,
                            dir.scale(-Math.abs(Math.cos(a)) * s * 0.5).add(0, 0.05 + r.nextDouble() * 0.05, 0).add(fr.ez.scale(Math.sin(a) * s)),
                            0.3f, 12, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                    }
                    // An early-fading afterglow on ticks where t mod 10 is 2.
                    if (t % 10 == 2) Flight.schoolSpawn(sp, roleSprite(sp, "afterglow"), to.add(dir.scale(-0.1)), Vec3.ZERO, 3.2f, 16, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
                }
            }
            t++;
            return true;
        }
    }

    public static final class Jet implements Script {
        Vec3 from, to;
        final FlightSpec sp;
        /**
         * len is the run in ticks, density the spawns per tick, cone the largest side offset of a
         * direction, speed the base travel per tick, size the sprite scale, and scorch the tick of
         * the ground marks.
         */
        final int len, density, scorch; final float cone, speed, size; int t; boolean fed;

        public Jet(FlightSpec sp, Vec3 from, Vec3 to, int len, float cone, float speed, int density, float size, int scorch) {
            this.sp = sp; this.from = from; this.to = to; this.len = len; this.cone = cone; this.speed = speed;
            this.density = density; this.size = size; this.scorch = scorch;
        }
        /** Re-aims the jet; bound particles follow the new axis on the next tick. */
        public void aim(Vec3 from, Vec3 to) { this.from = from; this.to = to; fed = true; }
        private record Bound(FlightParticle p, double a, double e, double v, boolean ray) {}
        // entries: {particle, distance, angle, cone offset, speed, is ray}
        private final List<Object[]> bound = new ArrayList<>();

        /**
         * Each tick: flash on tick 0, stop at len, move every bound particle along the current
         * axis, spawn density new ones, add embers or twinkles and impact smoke, and lay ground
         * marks once the target is on a floor.
         */
        public boolean tick() {
            Flight.SIZE = sp.size();
            RandomSource r = Flight.rnd();
            Vec3 d = to.subtract(from).normalize();
            Frame fr = Frame.along(d);
            boolean fire = sp.isFire();
            boolean frost = sp.school().art == School.Art.FROST;
            // The opening cast and flare come before the length check, so even a zero-length jet
            // shows them.
            if (t == 0) {
                if (fire) Flight.schoolOriented(sp, fire(sp, "fire_cast"), from, d, 1.6f * Math.max(0.8f, sp.L()), FlightParticle.Mode.FLAT, 16, 0);
                Flight.schoolSpawn(sp, fire ? "fire_flare" : art(roleSprite(sp, "flare"), sp.tier()), from, Vec3.ZERO, 1f * sp.L(), 6);
            }
            if (t >= len) return false;
            // Current distance to the target, used to retire particles that have passed it.
            double toLen = to.subtract(from).length();
            // move bound particles further down the current axis; drop dead ones and those past the target
            Iterator<Object[]> it = bound.iterator();
            while (it.hasNext()) {
                Object[] e = it.next();
                FlightParticle p = (FlightParticle) e[0];
                // Each entry's distance grows by its own pace every tick; a particle that died or
                // has gone 0.5 past the target is dropped from the list.
                double s = (double) e[1] + (double) e[4];
                if (!p.isAlive() || s > toLen + 0.5) { it.remove(); continue; }
                e[1] = s;
                double a = (double) e[2], sc = (double) e[3];
                // bind places the particle at distance s along its cone direction on the current
                // axis: s × cos(cone offset) forward and s × sin(cone offset) out at its angle, so
                // re-aiming the jet swings the whole stream.
                p.bind(from.add(d.scale(s * Math.cos(sc))).add(fr.side(a, s * Math.sin(sc))));
                // Ray sprites are also turned to face their updated direction.
                if ((boolean) e[5]) p.reaim(d.add(fr.side(a, sc)).normalize());
            }

            for (int i = 0; i < density; i++) {
                // each spawn takes a random direction inside the cone
                double a = r.nextDouble() * Math.PI * 2;
                double sc = r.nextDouble() * cone;
                Vec3 v = d.add(fr.side(a, sc)).normalize();
                // Pace varies ±15% around speed; new particles start 0.3 to 0.9 out along their
                // direction.
                double pace = speed * (0.85 + r.nextDouble() * 0.3), dist = 0.3 + r.nextDouble() * 0.6;
                // about 45% of spawns are streaks (rays for non-fire, flames/flakes/trails otherwise)
                boolean bar = r.nextDouble() < 0.45;
                boolean axized = false;
                FlightParticle p;
                // Non-fire streaks (45%) become crossed rays aligned with their direction, except
                // that frost turns a quarter of those into flakes; axized records which spawns
                // need re-aiming.
                if (!fire && bar && !(frost && r.nextDouble() < 0.25)) {
                    axized = true;
                    p = Flight.schoolSpawn(sp, roleSprite(sp, "ray"), from.add(v.scale(dist)), v.scale(pace),
                        size * 2f * Flight.vary(), 12, FlightParticle.Course.JET, FlightParticle.Fade.LATE,
                        FlightParticle.Mode.CROSS, v, 0, 0);
                } else p = Flight.schoolSpawn(sp, fire ? (bar ? "fire_flame" : "flight_fire_spew")
                        : (bar ? (frost ? "frost_flake" : roleSprite(sp, "trail")) : art(roleSprite(sp, "spew"), sp.tier())),
                    from.add(v.scale(dist)), v.scale(pace),
                    size * (bar ? 0.8f : 1f) * Flight.vary(), bar ? 12 : 16, FlightParticle.Course.JET,
                    FlightParticle.Fade.LATE, 0);
                // Entry layout: particle, distance, angle, cone offset, pace, is-ray. Filtered
                // spawns are not tracked.
                if (p != null) bound.add(new Object[]{p, dist, a, sc, pace, axized});
            }
            // embers or twinkles along the stream
            if (t % 2 == 0) {
                // Every other tick, one ember (fire) or twinkle 2 to 8 along the stream.
                if (fire) Flight.embers(sp, from.add(d.scale(2 + r.nextDouble() * 6)), 1, 0.6f);
                else Flight.schoolSpawn(sp, roleSprite(sp, "twinkle"), from.add(d.scale(2 + r.nextDouble() * 6))
                    .add(fr.side(r.nextDouble() * Math.PI * 2, r.nextDouble() * 0.5)), new Vec3(0, 0.01, 0), 0.34f * Flight.vary(), 12);
            }
            // impact: smoke or cloud rising at the target
            boolean contact = Flight.onFloor(to);
            // Each tick four smoke puffs for fire, two clouds otherwise: fire smoke sits 0.2 to
            // 1.3 before the target drifting back, other clouds 0.1 to 0.5 beyond it drifting
            // forward; on a floor they start 0.05 higher.
            for (int i = 0; i < (fire ? 4 : 2); i++) {
                Vec3 off = fire ? d.scale(-0.2 - r.nextDouble() * 1.1)
                                : d.scale(0.1 + r.nextDouble() * 0.4);
                Flight.schoolSpawn(sp, fire ? "fire_smoke" : roleSprite(sp, "cloud"),
                    to.add(off).add(0, (contact ? 0.15 : 0.1) + r.nextDouble() * 0.5, 0).add(fr.ez.scale((r.nextDouble() - 0.5) * 1.8 * sp.L())),
                    d.scale(fire ? -0.01 : 0.012).add((r.nextDouble() - 0.5) * 0.012, 0.035 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.02),
                    (fire ? 0.9f : 0.6f) * sp.L() * Flight.vary(), 16, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, r.nextInt(4));
            }
            if (fire) {
                // at tick 'scorch' a crack and a lava pool are laid flat on the ground
                if (contact && t == scorch) {
                    // Crack and lava last len - t + 20 and len - t + 40 ticks from here, so they
                    // outlive the jet.
                    Vec3 landing = Flight.onGround(to, 0.02);
                    Flight.schoolSpawn(sp, fire(sp, "fire_crack"), landing, Vec3.ZERO, 2.2f * sp.L(), len - t + 20, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, Flight.UP, 8, 0);
                    Flight.schoolSpawn(sp, fire(sp, "fire_lava"), Flight.onGround(to, 0.015), Vec3.ZERO,
                        1.8f * sp.L(), len - t + 40, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, len - t + 40, 2);
                }
                // afterwards, a flame pillar near the contact site every 7 ticks
                if (contact && t > scorch && (t - scorch) % 7 == 0) {
                    // From scorch + 7 and every 7 ticks after, a pillar 0.6 back from the target
                    // with a random side offset, height 1.4 plus up to 1.2 L.
                    Flight.pillar(sp, Flight.onGround(to.add(d.scale(-0.6)).add(fr.ez.scale((r.nextDouble() - 0.5) * 0.8)), 0),
                        1.4f + r.nextFloat() * 1.2f * sp.L(), 1f, 1f);
                }
            } else if (contact && t >= scorch && (t - scorch) % 7 == 0) {
                // non-fire: a flat afterglow disc on the ground plus a flat ring just above it
                Vec3 landing = Flight.onGround(to, 0.03);
                // Non-fire: from scorch itself and every 7 ticks after, a flat afterglow and ring
                // at the target.
                Flight.schoolSpawn(sp, roleSprite(sp, "afterglow"), landing, Vec3.ZERO, 2f * sp.L(), 40, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, 40, 0);
                Flight.schoolOriented(sp, art(roleSprite(sp, "ring"), sp.tier()), landing.add(0, 0.02, 0), Flight.UP, 2.4f * sp.L(), FlightParticle.Mode.FLAT, 16, 0);
            }
            t++;
            return true;
        }
    }

    static final class Aftermath implements Script {
        /**
         * since counts ticks run; it is incremented before use, so the first tick sees 1.
         */
        final FlightSpec sp; final Vec3 at, dir; final Frame fr; int since;
        /**
         * The frame along the stored direction is built once and reused for side offsets each
         * tick.
         */
        Aftermath(FlightSpec sp, Vec3 at, Vec3 dir) { this.sp = sp; this.at = at; this.dir = dir; fr = Frame.along(dir); }
        public boolean tick() {
            Flight.SIZE = sp.size();
            since++;
            // afterOf stretches how long the residue lasts; burstScale sets its radius
            float af = sp.afterOf();
            FlightSpec.Tier afTier = sp.tier();
            float poolR = sp.burstScale();
            RandomSource r = Flight.rnd();
            // Lightning art without fx fire: a spark on every third tick and a hard stop once
            // since reaches 16.
            if (sp.school().art == School.Art.LIGHTNING && !sp.fxFire()) {
                // spent arcs: a few sparks around the impact, then a hard cut at 16 ticks
                if (since >= 16) return false;
                if (since % 3 == 0) {
                    Vec3 at = this.at.add(fr.side(r.nextDouble() * Math.PI * 2, (0.2 + r.nextDouble() * 0.6) * poolR));
                    Flight.schoolSpawn(sp, "lightning_spark", at, Vec3.ZERO, 0.22f * Flight.vary(), 4, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                }
                return true;
            }
            boolean fire = sp.isFire();
            boolean alive = false;
            if (fire) {
                // Fire residue: embers every other tick while since < 12 × af, e.g. 18 ticks for
                // af 1.5.
                if (since < 12 * af) {
                    alive = true;
                    if (since % 2 == 0) Flight.embers(sp, at, 3, poolR);
                }
                // groundfire: while afterburn lasts and the impact is on the floor, flames burn on the ground
                if (sp.afterburn() > 0 && since < sp.afterburn() && Flight.onFloor(at)) {
                    // Ground fire keeps the script alive on its own while since < afterburn and
                    // the impact is on a floor.
                    alive = true;
                    Vec3 g = Flight.onGround(at, 0.1);
                    for (int i = 0; i < 3; i++) {
                        // Flames spread within 0.4 × pool when a pool is set, otherwise 0.4 ×
                        // burstScale; the size factor caps burstScale at 1.6.
                        double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.4 * (sp.pool() > 0 ? sp.pool() : poolR);
                        Flight.schoolSpawn(sp, i == 0 ? "flight_fire_spew" : "fire_flame",
                            g.add(Math.cos(a) * rr, 0, Math.sin(a) * rr), new Vec3(0, 0.03 + r.nextDouble() * 0.03, 0),
                            (0.35f + r.nextFloat() * 0.25f) * Math.min(poolR, 1.6f), 14,
                            FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                    }
                    if (since % 2 == 0) Flight.embers(sp, g, 2, poolR);
                    // A pillar every six ticks, at since mod 6 = 3.
                    if (since % 6 == 3) Flight.pillar(sp, g, 1.6f + r.nextFloat() * 1.2f, 1f, 1f);
                }
            } else if (sp.isHoly()) {
                // sparse twinkles and dust, and one small ring at tick 6
                if (since < 12 * af) {
                    alive = true;
                    if (since % 3 == 0) { double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.5) * poolR;
                        Flight.schoolSpawn(sp, "holy_twinkle", at.add(fr.side(a, rr)), new Vec3(0, 0.006, 0), 0.36f * afTier.s, 14); }
                    if (since % 2 == 1) { double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.8) * poolR;
                        Flight.schoolSpawn(sp, "holy_dust", at.add(fr.side(a, rr)), new Vec3(0, 0.01, 0), 0.2f * Flight.vary(), 22, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0); }
                    // The ring needs since < 12 × af to hold at 6, so an af of 0.5 or less skips
                    // it.
                    if (since == 6) Flight.schoolOriented(sp, "holy_ring", at, dir, 1.4f * poolR, FlightParticle.Mode.FLAT, 16, 0);
                }
            } else if (since < 12 * af) {
                // residual trail motes, an occasional twinkle, and one ring at tick 6
                alive = true;
                // Trail motes every other tick, sized by tier strength, with lifetimes scaled by
                // af.
                if (since % 2 == 0) { double a = r.nextDouble() * Math.PI * 2, rr = (0.1 + r.nextDouble() * 0.45) * poolR;
                    Flight.schoolSpawn(sp, roleSprite(sp, "trail"), at.add(fr.ex.scale(-r.nextDouble() * 0.3 * poolR)).add(fr.side(a, rr)),
                        new Vec3(0, 0.006 + r.nextDouble() * 0.006, 0), (0.4f + sp.L() * 0.12f) * afTier.s, Math.round((10 + r.nextFloat() * 6) * af)); }
                if (since % 7 == 3) { double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.5) * poolR;
                    Flight.schoolSpawn(sp, art(roleSprite(sp, "twinkle"),afTier), at.add(fr.side(a, rr)), new Vec3(0, 0.004, 0), (0.34f + sp.L() * 0.12f) * afTier.s, 14); }
                if (since == 6) Flight.schoolOriented(sp, art(roleSprite(sp, "ring"), afTier), at, dir, 1.3f * poolR, FlightParticle.Mode.FLAT, 16, 0);
            }
            // false once no branch was active this tick, which ends the script.
            return alive;
        }
    }

    /** A ground-anchored field effect whose look is chosen by its type. */
    public static final class Field implements Script {
        /**
         * Type codes; types 6 and 7 are handled by number in tick, and any other value spawns
         * nothing but still runs for len ticks.
         */
        public static final int SELF = 0, POOL = 1, SHELL = 2, PULSE = 3, MOON = 4, COLLAPSE = 5;
        final FlightSpec sp, big;
        final Vec3 at;
        final int type, len;
        final float radius, scale, p1, p2;
        final boolean shatter;
        int t;

        public Field(FlightSpec sp, Vec3 at, int type, int len, float radius, float scale,
                     float p1, float p2, boolean shatter) {
            this.sp = sp; this.at = at; this.type = type; this.len = len; this.radius = radius;
            this.scale = scale; this.p1 = p1; this.p2 = p2; this.shatter = shatter;
            // big copies school, tier, rw, burst and rays, with L multiplied by max(0.3, scale):
            // scale 0.1 still gives 0.3 L.
            this.big = FlightSpec.of(sp.school(), sp.tier(),
                    sp.L() * Math.max(0.3f, scale), sp.rw(), 0, 0f, sp.burst(), sp.rays());
        }

        /** Plays the flash and landing burst, scaled by {@code f}. */
        void burst(float f) {
            // f = 1 reuses big; other factors rebuild from big's L, e.g. 2.2 for the collapse
            // detonation.
            FlightSpec b = f == 1f ? big
                    : FlightSpec.of(sp.school(), sp.tier(), big.L() * f, sp.rw(), 0, 0f, sp.burst(), sp.rays());
            // Each burst is a launch flash 1.0 above the site and an impact landing 0.4 above,
            // both along UP; the landing queues its own Aftermath, and shatter adds a ground
            // shatter of radius × f.
            launchFlash(b, at.add(0, 1.0, 0), UP);
            landing(b, at.add(0, 0.4, 0), UP, false);
            if (shatter) groundShatter(sp, at, radius * f);
        }

        @Override public boolean tick() {
            SIZE = sp.size();
            // Runs exactly len ticks; the type switch decides what each tick spawns.
            if (t >= len) return false;
            RandomSource r = rnd();
            float rad = radius;
            FlightSpec.Tier tier = sp.tier();
            switch (type) {
                case SELF -> {
                    // SELF: round(p1) bursts (at least 1), one every 14 ticks, each 35% larger: p1
                    // 3 gives bursts at 0, 14 and 28 with factors 1, 1.35 and 1.7. Fire with p2 >
                    // 0 adds a pillar of height p2, 20% taller each time. Bursts scheduled at or
                    // past len never happen.
                    int bursts = Math.max(1, Math.round(p1));
                    int every = 14;
                    for (int b = 0; b < bursts; b++) {
                        if (t == b * every) burst(1f + 0.35f * b);
                        if (sp.isFire() && p2 > 0f && t == b * every)
                            pillar(sp, at, p2 * (1f + 0.2f * b), 1f, 1f);
                    }
                    // Twinkles every third tick from tick 3 until 6 ticks before the end.
                    if (t > 2 && t < len - 6 && t % 3 == 0) {
                        schoolSpawn(sp, roleSprite(sp, "twinkle"), at.add((r.nextDouble() - 0.5) * rad * 1.6, 0.2 + r.nextDouble() * 1.2,
                                (r.nextDouble() - 0.5) * rad * 1.6), new Vec3(0, 0.012, 0), 0.35f * vary(), 14);
                    }
                }
                case POOL -> {
                    // POOL: an opening ring, random rings every 4 ticks, four pool-course motes
                    // per tick orbiting at 0.7 to 1.2 × radius, and one burst 8 ticks before the
                    // end.
                    if (t == 0) schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 2.2f, FlightParticle.Mode.FLAT, 16, 0);
                    if (t % 4 == 0 && t < len - 8)
                        schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * (1.2f + r.nextFloat()), FlightParticle.Mode.FLAT, 16, 0);
                    if (t < len - 8) {
                        for (int i = 0; i < 4; i++) {
                            FlightParticle pt = schoolSpawn(sp, i % 3 == 0 ? roleSprite(sp, "spew") : roleSprite(sp, "trail"),
                                    at, Vec3.ZERO, 0.36f * vary(), 22 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.pool(at, r.nextFloat() * Mth.TWO_PI, rad * (0.7f + r.nextFloat() * 0.5f), 0.1f + r.nextFloat() * 0.35f);
                        }
                    }
                    if (t == len - 8) burst(1f);
                }
                case SHELL -> {
                    // SHELL: filling runs until p1 ticks, or 60% of len when p1 is not positive
                    // (len 30 gives 18). Each mote's life of fillEnd - t + 2 makes the whole shell
                    // expire together just after the burst at fillEnd.
                    int fillEnd = p1 > 0f ? Math.round(p1) : Math.round(len * 0.6f);
                    if (t < fillEnd) {
                        for (int i = 0; i < 6; i++) {
                            double yaw = r.nextDouble() * Math.PI * 2.0, pitch = (r.nextDouble() - 0.5) * Math.PI * 0.9;
                            // Random normals with pitch within ±81° of horizontal, placed on a
                            // sphere of the given radius 1.0 above the site.
                            Vec3 nrm = new Vec3(Math.cos(pitch) * Math.cos(yaw), Math.sin(pitch), Math.cos(pitch) * Math.sin(yaw));
                            FlightParticle pt = schoolSpawn(sp, i % 2 == 0 ? roleSprite(sp, "trail") : roleSprite(sp, "twinkle"),
                                    at.add(0, 1.0, 0).add(nrm.scale(rad)), Vec3.ZERO, 0.34f * vary(), fillEnd - t + 2,
                                    FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.shell(at.add(0, 1.0, 0), nrm, rad);
                        }
                    }
                    if (t == fillEnd) burst(1f);
                }
                case PULSE -> {
                    // PULSE: a ring pair, flare and ten motes every p1 ticks (default 8), for p2
                    // rings (default len / every, at least 1). Example len 32, every 8: rings at
                    // 0, 8, 16, 24 growing by 0.5 each time, the last with a 1.6× flare and the
                    // burst.
                    int every = p1 > 0f ? Math.round(p1) : 8;
                    int rings = p2 > 0f ? Math.round(p2) : Math.max(1, len / every);
                    if (t % every == 0 && t / every < rings) {
                        int k = t / every;
                        float mul = 1f + k * 0.5f;
                        schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 0.9f * mul, FlightParticle.Mode.FLAT, 16, 0);
                        schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 1.5f * mul, FlightParticle.Mode.FLAT, 16, 2);
                        schoolSpawn(sp, art(roleSprite(sp, "flare"), tier), at.add(0, 0.9, 0), Vec3.ZERO, 1.1f * (k == rings - 1 ? 1.6f : 1f), 6);
                        for (int i = 0; i < 10; i++) {
                            double a = r.nextDouble() * Math.PI * 2.0, rr = rad * mul * (0.3 + r.nextDouble() * 0.7);
                            schoolSpawn(sp, i % 2 == 0 ? roleSprite(sp, "spew") : roleSprite(sp, "trail"),
                                    at.add(Math.cos(a) * rr, 0.1 + r.nextDouble() * 0.3, Math.sin(a) * rr),
                                    new Vec3(Math.cos(a) * 0.03, 0.02, Math.sin(a) * 0.03), 0.34f * vary(), 14);
                        }
                        if (k == rings - 1) burst(1f);
                    }
                }
                case MOON -> {
                    // MOON: a flare h above the site (default 3.2) pulsing ±8%, dropping motes
                    // every other tick and ground rings every fifth, until 10 ticks before the
                    // end, when the burst fires.
                    float h = p1 > 0f ? p1 : 3.2f;
                    Vec3 mc = at.add(0, h, 0);
                    if (t == 0) launchFlash(big, mc, UP);
                    if (t < len - 10) {
                        schoolSpawn(sp, art(roleSprite(sp, "flare"), tier), mc, Vec3.ZERO, 1.8f * (0.92f + 0.08f * (float) Math.sin(t * 0.5)), 4);
                        if (t % 2 == 0) {
                            for (int i = 0; i < 3; i++) {
                                double a = r.nextDouble() * Math.PI * 2.0, rr = r.nextDouble() * rad;
                                schoolSpawn(sp, i == 0 ? roleSprite(sp, "spew") : roleSprite(sp, "trail"), at.add(Math.cos(a) * rr, h - 0.3, Math.sin(a) * rr),
                                        new Vec3(0, -0.06 - r.nextDouble() * 0.04, 0), 0.3f * vary(), 24, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                            }
                        }
                        if (t % 5 == 0) schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 1.6f, FlightParticle.Mode.FLAT, 16, 0);
                    }
                    if (t == len - 10) burst(1f);
                }
                case COLLAPSE -> {
                    // contraction toward the centre, then a detonation at burstAt
                    int burstAt = len - 8;
                    // COLLAPSE: until burstAt (len - 8) pool and shell motes gather, the ground
                    // ring shrinks from 2.4 to 0.8 × radius and the flare grows from 0.6 to 2.0;
                    // at burstAt comes a 2.2× burst and a gravity-specific or generic detonation.
                    if (t == 0) {
                        schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * 2.4f, FlightParticle.Mode.FLAT, 16, 0);
                        schoolSpawn(sp, art(roleSprite(sp, "flare"), tier), at.add(0, 0.9, 0), Vec3.ZERO, 1.2f, 6);
                    }
                    if (t < burstAt) {
                        for (int i = 0; i < 5; i++) {
                            FlightParticle pt = schoolSpawn(sp, i % 3 == 0 ? art(roleSprite(sp, "spew"), tier) : roleSprite(sp, "trail"), at,
                                    Vec3.ZERO, 0.36f * vary(), 18 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.pool(at, r.nextFloat() * Mth.TWO_PI, rad * (0.8f + r.nextFloat() * 0.7f), 0.1f + r.nextFloat() * 1.2f);
                        }
                        for (int i = 0; i < 3; i++) {
                            double a = r.nextDouble() * Math.PI * 2.0, pch = r.nextDouble() * Math.PI * 0.45;
                            Vec3 nrm = new Vec3(Math.cos(pch) * Math.cos(a), Math.sin(pch), Math.cos(pch) * Math.sin(a));
                            FlightParticle pt = schoolSpawn(sp, i == 0 ? roleSprite(sp, "twinkle") : roleSprite(sp, "trail"),
                                    at.add(0, 0.9, 0).add(nrm.scale(rad * 1.3)), Vec3.ZERO, 0.32f * vary(), 14 + r.nextInt(6),
                                    FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.shell(at.add(0, 0.9, 0), nrm, rad * 1.3f);
                        }
                        // A ring every fifth tick; halfway to burstAt it is 1.6 × radius.
                        if (t % 5 == 0)
                            schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.05, 0), UP, rad * (2.4f - 1.6f * t / burstAt), FlightParticle.Mode.FLAT, 12, 0);
                        if (t % 2 == 0)
                            schoolSpawn(sp, art(roleSprite(sp, "flare"), tier), at.add(0, 0.9, 0), Vec3.ZERO, (0.6f + 1.4f * t / burstAt) * vary(), 4);
                        // Gravity art adds an outer shell of twinkles at 1.6 × radius on odd
                        // ticks.
                        if (sp.school().art == School.Art.GRAVITY && t % 2 == 1) {
                            double a = r.nextDouble() * Math.PI * 2.0, pch = r.nextDouble() * Math.PI * 0.4;
                            Vec3 nrm = new Vec3(Math.cos(pch) * Math.cos(a), Math.sin(pch), Math.cos(pch) * Math.sin(a));
                            FlightParticle pt = schoolSpawn(sp, roleSprite(sp, "twinkle"), at.add(0, 0.9, 0).add(nrm.scale(rad * 1.6)),
                                    Vec3.ZERO, 0.4f * vary(), 10 + r.nextInt(4), FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (pt != null) pt.shell(at.add(0, 0.9, 0), nrm, rad * 1.6f);
                        }
                    }
                    if (t == burstAt) {
                        burst(2.2f);
                        schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.1, 0), UP, rad * 4f, FlightParticle.Mode.FLAT, 18, 0);
                        if (sp.school().art == School.Art.GRAVITY) {
                            // gravity detonation: a huge flare, stacked rings, flung motes, a corona
                            // of rays, a dust front, debris chips and a flat afterglow.
                            schoolSpawn(sp, art(roleSprite(sp, "flare"), FlightSpec.Tier.HUGE), at.add(0, 0.9, 0), Vec3.ZERO, 3.2f * rad, 10, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                            for (int i = 0; i < 3; i++)
                                schoolOriented(sp, art(roleSprite(sp, "ring"), tier), at.add(0, 0.1, 0), UP,
                                        rad * (3.0f + 1.6f * i), FlightParticle.Mode.FLAT, 16, i * 3);
                            for (int i = 0; i < 30; i++) {           // motes flung hard outward
                                double a = r.nextDouble() * Math.PI * 2.0, pc = r.nextDouble() * 1.3;
                                double spd = 0.14 + r.nextDouble() * 0.16;
                                schoolSpawn(sp, roleSprite(sp, "twinkle"), at.add(0, 0.6, 0),
                                        new Vec3(Math.cos(a) * Math.cos(pc) * spd, Math.sin(pc) * spd, Math.sin(a) * Math.cos(pc) * spd),
                                        0.42f * vary(), 18, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(2));
                            }
                            for (int i = 0; i < 12; i++) {           // corona of rays, arcing up and out
                                double a = i * Math.PI / 6 + r.nextDouble() * 0.3, arc = (r.nextDouble() - 0.3) * 0.9;
                                Vec3 nrm = new Vec3(Math.cos(arc) * Math.cos(a), Math.sin(arc), Math.cos(arc) * Math.sin(a));
                                schoolOriented(sp, roleSprite(sp, "ray"), at.add(0, 0.8, 0).add(nrm.scale(rad * 0.8)),
                                        nrm, (1.4f + r.nextFloat() * 0.8f) * rad, FlightParticle.Mode.CROSS, 9, r.nextInt(3));
                            }
                            for (int i = 0; i < 12; i++) {           // a dust front drifting outward along the ground
                                double a = r.nextDouble() * Math.PI * 2.0, rd = r.nextDouble() * rad * 1.2;
                                schoolSpawn(sp, roleSprite(sp, "cloud"), at.add(Math.cos(a) * rd, 0.3, Math.sin(a) * rd),
                                        new Vec3(Math.cos(a) * 0.012, 0.03 + r.nextDouble() * 0.02, Math.sin(a) * 0.012),
                                        (0.9f + r.nextFloat() * 0.5f) * rad, 30, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, r.nextInt(4));
                            }
                            for (int i = 0; i < 24; i++) {           // debris chips hopping outward
                                double a = r.nextDouble() * Math.PI * 2.0, sp2 = 0.06 + r.nextDouble() * 0.1;
                                schoolSpawn(sp, roleSprite(sp, "chip"), at.add(0, 0.3, 0),
                                        new Vec3(Math.cos(a) * sp2, 0.16 + r.nextDouble() * 0.2, Math.sin(a) * sp2),
                                        0.3f * vary(), 24, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                            }
                            schoolSpawn(sp, roleSprite(sp, "afterglow"), at.add(0, 0.05, 0),
                                    Vec3.ZERO, 3.4f * rad, 36, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY,
                                    FlightParticle.Mode.FLAT, UP, 36, 2);
                        } else {
                            for (int i = 0; i < 16; i++) {
                                double a = r.nextDouble() * Math.PI * 2.0, sp2 = 0.08 + r.nextDouble() * 0.1;
                                schoolSpawn(sp, art(roleSprite(sp, "spew"), tier), at.add(0, 0.5, 0),
                                        new Vec3(Math.cos(a) * sp2, 0.18 + r.nextDouble() * 0.16, Math.sin(a) * sp2),
                                        0.5f * vary(), 18, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
                            }
                        }
                        for (int i = 0; i < 28; i++) {               // deepslate debris shared by both branches
                            double a = r.nextDouble() * Math.PI * 2.0, sp2 = 0.06 + r.nextDouble() * 0.12;
                            schoolSpawn(sp, "deepslate_chip", at.add(0, 0.3, 0),
                                    new Vec3(Math.cos(a) * sp2, 0.2 + r.nextDouble() * 0.22, Math.sin(a) * sp2),
                                    0.08f, 26, FlightParticle.Course.CHIP, FlightParticle.Fade.LATE, FlightParticle.Mode.CUBE,
                                    new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5).normalize(), -1, 0);
                        }
                    }
                }
                // Type 6: four low smoke-course sprites every tick near the ground; type 7: eight
                // clouds every other tick up to 1.7 high. The square root of the radial draw
                // spreads them evenly over the disc. Both stop 4 ticks before the end and cap
                // lifetimes at len - t + 5.
                case 6, 7 -> {
                    if (t < len - 4 && (type == 6 || t % 2 == 0)) {
                        int n = type == 6 ? 4 : 8;
                        for (int i = 0; i < n; i++) {
                            double a = r.nextDouble() * Math.PI * 2.0, rr = Math.sqrt(r.nextDouble()) * rad;
                            Vec3 c = at.add(Math.cos(a) * rr, type == 6 ? 0.08 : 0.2 + r.nextDouble() * 1.5, Math.sin(a) * rr);
                            schoolSpawn(sp, roleSprite(sp, type == 7 ? "cloud" : i % 3 == 0 ? "spew" : "trail"),
                                    c, new Vec3(0, type == 6 ? 0.025 : 0.006, 0), (type == 6 ? 0.55f : 1.15f) * vary(), Math.min(type == 6 ? 18 : 16, len - t + 5),
                                    type == 6 ? FlightParticle.Course.SMOKE : FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                        }
                    }
                }
                default -> {
                }
            }
            t++;
            return true;
        }
    }

    // =========================================================================================
    // STRUCTURED SCRIPTS — procedural animations. Each runs a tick() that spawns one tick's
    // worth of particles and returns false when finished.
    // =========================================================================================
    /** Ground wave that rolls along dir, following the floor beneath it, and widens over its
     *  first ticks. Fire families use fixed fire sprites instead of the school's set. */
    public static final class Tide implements Script {
        final FlightSpec sp;
        final Vec3 dir, side;
        final int len;
        final float width, speed;
        double x, y, z; int t;

        /**
         * The direction is flattened to horizontal; side is the horizontal perpendicular along
         * which the front spreads.
         */
        public Tide(FlightSpec sp, Vec3 start, Vec3 dir, int len, float width, float speed) {
            this.sp = sp;
            this.dir = new Vec3(dir.x, 0, dir.z).normalize();
            this.side = new Vec3(-this.dir.z, 0, this.dir.x);
            this.x = start.x; this.y = start.y; this.z = start.z;
            this.len = len; this.width = width; this.speed = speed;
        }

        /** Sprite for a role: the school's own set (spew tiered by art), or a fixed fire sprite. */
        String fam(String role) {
            // Non-fire: the school's role sprites, with spew swapped for its big copy on big
            // tiers. Fire: fixed sprites that skip fire(), so no school-prefixed variant is looked
            // up, and any other role, twinkle included, gives fire_ember.
            if (!sp.isFire()) return role.equals("spew") ? Flight.art(Flight.roleSprite(sp, role), sp.tier()) : Flight.roleSprite(sp, role);
            switch (role) {
                case "spew": return "flight_fire_spew";
                case "trail": return "fire_flame";
                case "ring": return "fire_ring24";
                case "cloud": return "fire_smoke";
                case "afterglow": return "fire_lava";
                default: return "fire_ember";
            }
        }

        @Override public boolean tick() {
            Flight.SIZE = sp.size();
            if (t >= len) return false;
            RandomSource rng = Flight.rnd();
            // The centre moves only from tick 1, by speed per tick, then snaps to the floor probed
            // from 0.5 above its current height; with no floor found it keeps its height.
            if (t > 0) {
                x += dir.x * speed; z += dir.z * speed;
                Double f = Flight.floorUnder(new Vec3(x, y + 0.5, z)); if (f != null) y = f;
            }
            Vec3 c = new Vec3(x, y, z);
            // the front grows to full width over the first ticks
            float w = width * Math.min(1.0F, 0.35F + t / 10.0F);
            // Count is 6 + 6w: width 2 at tick 0 gives w = 0.7 and 10 sprites; w reaches full
            // width at tick 7, giving 18.
            int count = Math.round(6.0F + 6.0F * w);
            for (int i = 0; i < count; i++) {
                // Each sprite sits anywhere across ±w of the front and flies forward at about the
                // front's speed with a lift of 0.08 to 0.16.
                double off = (rng.nextDouble() - 0.5) * 2.0 * w;
                Vec3 pos = c.add(side.scale(off)).add(0, 0.1 + rng.nextDouble() * 0.3, 0);
                Vec3 vel = dir.scale(speed * 0.9 + rng.nextDouble() * 0.05).add(side.scale(off * 0.02)).add(0, 0.08 + rng.nextDouble() * 0.08, 0);
                boolean spew = i % 3 == 0;
                Flight.schoolSpawn(sp, spew ? fam("spew") : fam("trail"), pos, vel, (spew ? 0.5F : 0.36F) * vary(), 14 + rng.nextInt(6), FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
            }
            // A ground ring every third tick and a flat afterglow every other tick lasting 40
            // ticks, so afterglow decals stay behind the moving front.
            if (t % 3 == 0) Flight.schoolOriented(sp, fam("ring"), c.add(0, 0.05, 0), Flight.UP, w * 1.6F, FlightParticle.Mode.FLAT, 14, 0);
            if (t % 2 == 0) Flight.schoolSpawn(sp, fam("afterglow"), c.add(side.scale((rng.nextDouble() - 0.5) * w * 1.4)).add(0, 0.03, 0), Vec3.ZERO, 0.8F + rng.nextFloat() * 0.6F, 40, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, Flight.UP, 40, 0);
            for (int i = 0; i < 2; i++) {
                Flight.schoolSpawn(sp, fam("twinkle"), c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.4 + rng.nextDouble() * 0.8, 0), new Vec3(0, 0.01, 0), 0.3F * vary(), 12);
            }
            if (t % 2 == 1) Flight.schoolSpawn(sp, fam("cloud"), c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.6, 0), dir.scale(speed * 0.5).add(0, 0.02, 0), 0.7F * vary(), 14, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
            // Dark and rot art add souls and butterflies every third tick.
            if (sp.school().art == School.Art.DARK && t % 3 == 0) {
                Flight.schoolSpawn(sp, "dark_soul", c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.5, 0), dir.scale(speed * 0.6).add(0, 0.015, 0), 0.4F * vary(), 28, FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
            if (sp.school().art == School.Art.ROT && t % 3 == 0) {
                Flight.schoolSpawn(sp, "rot_butterfly", c.add(side.scale((rng.nextDouble() - 0.5) * 2.0 * w)).add(0, 0.5, 0), dir.scale(speed * 0.5).add(0, 0.01, 0), 0.32F * vary(), 34, FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, 0);
            }
            t++;
            return true;
        }
    }

    /** Vortex: a spinning particle column about a centre that travels along dir, following the
     *  floor beneath it. Fire families get a burning column; storm mode and wind-field mode run
     *  their own patterns. */
    public static final class Vortex implements Script {
        final FlightSpec sp;
        final int len, density;
        /**
         * height is the column height, radius its reach, speed its travel per tick and turn the
         * angle added per tick to each band position.
         */
        final float height, radius, speed, turn;
        /** Storm mode: the reach ramps up over the first half of the run and stormTick drives the spawns. */
        public final boolean storm;

        /**
         * The centre moves in x and z only; floor holds the current ground height.
         */
        final Vec3 dir; double x, z, floor; int t;

        /** Wind-field mode (wind school only): stationary, reach grows from an initial radius. */
        boolean windField;
        float windInitialRadius; int windGrowthTicks;

        public Vortex(FlightSpec sp, Vec3 start, Vec3 dir, int len, float height, float radius, float speed, int density, float turn) {
            this(sp, start, dir, len, height, radius, speed, density, turn, false);
        }
        /**
         * Horizontal unit direction; floor starts at the start point's y.
         */
        public Vortex(FlightSpec sp, Vec3 start, Vec3 dir, int len, float height, float radius, float speed, int density, float turn, boolean storm) {
            this.storm = storm;
            this.sp = sp;
            this.dir = new Vec3(dir.x, 0, dir.z).normalize();
            this.x = start.x; this.z = start.z; this.floor = start.y;
            this.len = len; this.height = height; this.radius = radius; this.speed = speed; this.density = density; this.turn = turn;
        }

        public Vortex windField(float initialRadius, int growthTicks) {
            // Enabled only for WIND specs; other schools ignore the call. The initial radius is
            // clamped to 0..radius and growth ticks to 0 or more.
            this.windField = sp.school() == School.WIND;
            this.windInitialRadius = Math.max(0f, Math.min(radius, initialRadius));
            this.windGrowthTicks = Math.max(0, growthTicks);
            return this;
        }

        private void windTick(Vec3 c) {
            // Wind spawns every other tick, each cloud living at most 6 ticks and never past tick
            // len + 2.
            if (t % 2 != 0) return;
            int life = Math.min(6, len - t + 2);
            for (int i = 0; i < density; i++) {
                // Clouds are evenly spaced round the centre and turn by turn + 0.17 per tick; even
                // indices use layer 0.72, odd 0.94, and i mod 3 picks a height of 0.08 plus 0,
                // 0.26 or 0.52 × height.
                float a = t * (turn + 0.17F) + (float) (i * Math.PI * 2.0 / density);
                float layer = (i % 2 == 0) ? 0.72F : 0.94F;
                float y = 0.08F + height * (i % 3) * 0.26F;
                float size = Math.min(0.8F, 0.55F + radius * 0.08F);
                FlightParticle pfx = Flight.schoolSpawn(sp, "wind_cloud", c.add(Math.cos(a) * spread() * layer, 0.1 + y, Math.sin(a) * spread() * layer),
                        Vec3.ZERO, size, life, FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, FlightParticle.Mode.BILLBOARD, new Vec3(-Math.sin(a), 0, Math.cos(a)), 0, 0);
                // band ties each cloud to this vortex with its angle, layer and height.
                if (pfx != null) pfx.band(a, this, layer, y, turn, 0.025F);
            }
        }

        /** Effective horizontal reach. A wind field grows from its initial radius over its
         *  growth ticks; storms ramp up over the first half of the run. */
        public float spread() {
            // Wind field: linear growth from the initial radius, e.g. 1 to 3 over 10 ticks is 2 at
            // tick 5. Storm: 35% of radius at tick 0 rising to 100% at half of len, e.g. 67.5% at
            // t = 10 of 40. Otherwise the fixed radius.
            if (windField) return windGrowthTicks == 0 ? radius : windInitialRadius
                    + (radius - windInitialRadius) * Math.min(1f, t / (float) windGrowthTicks);
            return storm ? radius * (0.35F + 0.65F * Math.min(1F, t / (len * 0.5F))) : radius;
        }

        /** Storm funnel: a core band of flame/flake/twinkle particles and an outer band of smoke
         *  or cloud, both riding the column bands. Frost adds flakes, fire adds flame and embers. */
        void stormTick(Vec3 c, float spread, RandomSource rng) {
            boolean fire = sp.isFire();
            boolean frost = sp.school().art == School.Art.FROST;

            // Core sprite: fire flame, frost flake or the school's twinkle; fire replaces it per
            // index below.
            String flame = fire ? "fire_flame" : frost ? "frost_flake" : Flight.roleSprite(sp, "twinkle");
            String prefixedSmoke = sp.school().art.prefix + "_fire_smoke";
            // Non-frost schools use a registered prefix_fire_smoke sprite when present, drawing it
            // larger, and their cloud role otherwise.
            String smoke = fire ? "fire_smoke" : (!frost && Flight.SPRITES.containsKey(prefixedSmoke) ? prefixedSmoke : Flight.roleSprite(sp, "cloud"));

            // first tick: ground ring + flare
            if (t == 0) {
                Flight.schoolOriented(sp, fire ? "fire_ring24" : Flight.roleSprite(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, radius * 3.2F, FlightParticle.Mode.FLAT, 14, 0);
                Flight.schoolSpawn(sp, fire ? "fire_flare" : Flight.roleSprite(sp, "flare"), c.add(0, 0.8, 0), Vec3.ZERO, 1.6F, 6);
            }
            // Frost halves the core band (at least 2) and gives the outer band full density; other
            // schools put full density in the core and a third (at least 2) outside.
            int fanCount = frost ? Math.max(2, density / 2) : density;
            // inner core band
            for (int i = 0; i < fanCount; i++) {
                float ang = (float) (t * turn + i * Math.PI * 2 / fanCount);
                String particle = fire ? (i % 4 == 0 ? "fire_flame" : "flight_fire_spew") : flame;
                FlightParticle p = Flight.schoolSpawn(sp, particle, c.add(0, 0.1, 0), Vec3.ZERO, (fire ? (i % 4 == 0 ? 0.30F : 0.44F) : 0.30F) * vary(), 26 + rng.nextInt(8), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                // Core band arguments in the same positions windTick uses for layer and height:
                // 0.72 to 1.0, and up to 0.4 × height.
                if (p != null) p.band(ang, this, 0.72F + rng.nextFloat() * 0.28F, rng.nextFloat() * height * 0.4F, 0.22F + rng.nextFloat() * 0.06F, 0.018F + rng.nextFloat() * 0.012F);
            }
            // outer smoke/cloud band, slower and offset from the core
            int billowCount = frost ? density : Math.max(2, density / 3);
            for (int j = 0; j < billowCount; j++) {
                // The outer band turns at 60% of the core rate and is offset 1.3 rad.
                float ang = (float) (t * turn * 0.6 + j * Math.PI * 2 / billowCount + 1.3);
                FlightParticle p = Flight.schoolSpawn(sp, smoke, c.add(0, 0.1, 0), Vec3.ZERO, (smoke.equals(prefixedSmoke) ? 0.85F : 0.6F) * vary(), 28 + rng.nextInt(8), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                if (p != null) p.band(ang, this, frost ? 0.3F + rng.nextFloat() * 0.45F : 0.42F + rng.nextFloat() * 0.2F, rng.nextFloat() * height * 0.3F, 0.13F + rng.nextFloat() * 0.05F, 0.016F + rng.nextFloat() * 0.01F);
                if (frost && j % 2 == 0) {
                    FlightParticle crystal = Flight.schoolSpawn(sp, "frost_flake", c.add(0, 0.1, 0), Vec3.ZERO, 0.26F * vary(), 24 + rng.nextInt(6), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                    if (crystal != null) crystal.band(ang + 0.9F, this, 0.35F + rng.nextFloat() * 0.3F, rng.nextFloat() * height * 0.45F, 0.17F, 0.02F);
                }
                if (fire && j % 2 == 0) {
                    FlightParticle embers = Flight.schoolSpawn(sp, Flight.fire(sp, "fire_flame"), c.add(0, 0.1, 0), Vec3.ZERO, 0.28F * vary(), 22 + rng.nextInt(6), FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                    if (embers != null) embers.band(ang + 0.7F, this, 0.42F + rng.nextFloat() * 0.2F, rng.nextFloat() * height * 0.35F, 0.15F, 0.02F);
                }
            }
            // Every sixth tick a ground ring sized to the current spread; fire adds embers every
            // other tick and other schools a twinkle every fourth.
            if (t % 6 == 0) Flight.schoolOriented(sp, fire ? "fire_ring24" : Flight.roleSprite(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, spread * 2.6F, FlightParticle.Mode.FLAT, 14, 0);
            if (fire && t % 2 == 0) Flight.embers(sp, c.add(0, 0.4 + rng.nextDouble() * height * 0.5, 0), 2, spread);
            if (!fire && t % 4 == 1) Flight.schoolSpawn(sp, Flight.roleSprite(sp, "twinkle"), c.add((rng.nextDouble() - 0.5) * spread * 2, 0.3 + rng.nextDouble() * height * 0.6, (rng.nextDouble() - 0.5) * spread * 2), new Vec3(0, 0.01, 0), 0.35F * vary(), 12);
        }

        @Override public boolean tick() {
            Flight.SIZE = sp.size();
            RandomSource rng = Flight.rnd();
            if (t >= len) return false;
            // Plain and storm vortices travel from tick 1 and follow the floor; a wind field stays
            // put.
            if (t > 0 && !windField) { // travel along dir, snapping to the floor beneath
                x += dir.x * speed; z += dir.z * speed;
                Double f = floorUnder(new Vec3(x, floor + 0.5, z)); if (f != null) floor = f;
            }
            Vec3 c = new Vec3(x, floor, z);
            float spread = spread();

            // Wind field and storm each run their own pattern and return here; the code below
            // draws the plain column.
            if (windField) {
                windTick(c);
                t++;
                return true;
            }

            if (storm) {
                stormTick(c, spread, rng);
                t++;
                return true;
            }

            // Non-fire column: density sprites evenly spaced and turning, alternating spew and
            // trail and bound to the column, plus clouds at the top every third tick, twinkles and
            // rings.
            if (!sp.isFire()) {
                // the column: alternating spew/trail streams of the school's sprites
                if (t == 0) {
                    Flight.schoolOriented(sp, Flight.roleSprite(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, radius * 3.2F, FlightParticle.Mode.FLAT, 14, 0);
                    Flight.schoolSpawn(sp, Flight.roleSprite(sp, "flare"), c.add(0, 1.5, 0), Vec3.ZERO, 1.6F, 6);
                }
                for (int i = 0; i < density; i++) {
                    float ang = (float) (t * turn + i * Math.PI * 2 / density);
                    FlightParticle p = Flight.schoolSpawn(sp, i % 2 == 0 ? Flight.roleSprite(sp, "spew") : Flight.roleSprite(sp, "trail"), c.add(0, 0.1, 0), Vec3.ZERO, (i % 2 == 0 ? 0.4F : 0.34F) * vary(), 24, FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                    // column binds each particle to this vortex at its angle.
                    if (p != null) p.column(ang, this);
                }
                if (t % 3 == 0) Flight.schoolSpawn(sp, Flight.roleSprite(sp, "cloud"), c.add(0, height + 0.3, 0), new Vec3(dir.x * speed, 0.03, dir.z * speed), 0.8F * vary(), 14, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
                if (t % 4 == 1) Flight.schoolSpawn(sp, Flight.roleSprite(sp, "twinkle"), c.add((rng.nextDouble() - 0.5) * radius * 2, 0.3 + rng.nextDouble() * height, (rng.nextDouble() - 0.5) * radius * 2), new Vec3(0, 0.01, 0), 0.4F * vary(), 12);
                if (t % 6 == 0) Flight.schoolOriented(sp, Flight.roleSprite(sp, "ring"), c.add(0, 0.05, 0), Flight.UP, spread * 2.6F, FlightParticle.Mode.FLAT, 14, 0);
                if (storm && t % 2 == 0) {
                    double ang = rng.nextDouble() * Math.PI * 2;
                    Flight.schoolSpawn(sp, Flight.roleSprite(sp, "cloud"), c.add(Math.cos(ang) * spread, 0.3 + rng.nextDouble() * 0.6, Math.sin(ang) * spread),
                            new Vec3(Math.cos(ang) * 0.03, 0.01, Math.sin(ang) * 0.03), 0.9F * vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
                }
                t++;
                return true;
            }

            // fire: a column of flame and spew, embers, smoke, ground rings, cracks and pillars
            if (t == 0) {
                Flight.schoolOriented(sp, Flight.fire(sp, "fire_ring24"), c.add(0, 0.05, 0), Flight.UP, radius * 3.2F, FlightParticle.Mode.FLAT, 14, 0);
                Flight.schoolSpawn(sp, Flight.fire(sp, "fire_flare"), c.add(0, 1.5, 0), Vec3.ZERO, 1.6F, 6);
            }
            // Fire column: alternating flames and spew, then embers, top smoke, rings, cracks on
            // ticks where t mod 8 is 4 and a pillar where t mod 10 is 5.
            for (int i = 0; i < density; i++) {
                float ang = (float) (t * turn + i * Math.PI * 2 / density);
                boolean flame = i % 2 == 0;
                FlightParticle p = Flight.schoolSpawn(sp, flame ? "fire_flame" : "flight_fire_spew", c.add(0, 0.1, 0), Vec3.ZERO, (flame ? 0.38F : 0.46F) * vary(), 24, FlightParticle.Course.COLUMN, FlightParticle.Fade.LATE, 0);
                if (p != null) p.column(ang, this);
            }
            if (t % 2 == 0) Flight.embers(sp, c.add(0, 0.5 + rng.nextDouble() * height, 0), 2, radius);
            if (t % 3 == 0) Flight.schoolSpawn(sp, Flight.fire(sp, "fire_smoke"), c.add(0, height + 0.3, 0), new Vec3(dir.x * speed, 0.035, dir.z * speed), 0.7F * vary(), 14, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
            if (t % 6 == 0) Flight.schoolOriented(sp, Flight.fire(sp, "fire_ring24"), c.add(0, 0.05, 0), Flight.UP, spread * 2.6F, FlightParticle.Mode.FLAT, 14, 0);
            if (t % 8 == 4) Flight.schoolSpawn(sp, Flight.fire(sp, "fire_crack"), c.add(0, 0.02, 0), Vec3.ZERO, radius * 2.2F, 20, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, Flight.UP, 8, 0);
            if (!storm && t % 10 == 5) {
                double ang = rng.nextDouble() * Math.PI * 2, rr = radius * (0.6 + rng.nextDouble() * 0.6);
                // Pillar power is density / 16 below density 4 (density 2 gives 0.125, so 2 core
                // flames) and 1 otherwise.
                Flight.pillar(sp, c.add(Math.cos(ang) * rr, 0, Math.sin(ang) * rr), 1.3F + rng.nextFloat() * 0.8F, density < 4 ? density / 16F : 1F, 1F);
            }
            t++;
            return true;
        }
    }

    /** A timed surge: birth burst, a surge at {@code rise}, then idle trail with periodic smaller surges (then sink). */
    public static final class Surge implements Script {
        final FlightSpec sp;
        /**
         * rise is the tick of the main surge, hold the idle window after it and sink the quiet
         * ticks before the end; scale sets the surge size and selects the lighter small variant
         * below 1.
         */
        final Vec3 site; final int rise; final int hold; final int sink; final float scale;
        final Vec3 forward;
        /**
         * Tick counter.
         */
        int a;
        public Surge(FlightSpec sp, Vec3 site, int rise, int hold, int sink, float scale) {
            this(sp, site, rise, hold, sink, scale, UP);
        }
        /**
         * A surge with a direction {@code forward} (a unit vector). When the direction is roughly
         * horizontal, the fire variant adds flame jets fanning out to both sides, perpendicular to it.
         */
        public Surge(FlightSpec sp, Vec3 site, int rise, int hold, int sink, float scale, Vec3 forward) {
            // forward is expected to be a unit vector; the fire surge uses only its y component
            // and horizontal part.
            this.sp = sp; this.site = site; this.rise = rise; this.hold = hold;
            this.sink = sink; this.scale = scale; this.forward = forward;
        }

        @Override
        public boolean tick() {
            SIZE = sp.size();
            // Birth on tick 0 and the main surge on tick rise (the same tick when rise is 0);
            // between them nothing spawns. During hold, full-size surges (scale ≥ 1) repeat a 45%
            // surge every 5 ticks and idle otherwise, while small ones stay quiet. The sink window
            // spawns nothing.
            if (a == 0) birth();
            if (a == rise) surge(scale);
            else if (a > rise && a < rise + hold && scale >= 1f) {
                if (((a - rise) % 5) == 0) surge(scale * .45f);
                else idle();
            }
            a++;
            // Runs rise + hold + sink + 1 ticks: rise 4, hold 20, sink 6 returns false on the 31st
            // call.
            return a <= rise + hold + sink;
        }

        void birth() {
            // lt, the full surge length, sets the crack and lava lifetimes so they last the whole
            // surge.
            var rng = rnd(); Vec3 s = site.add(0, .02, 0); int lt = rise + hold + sink;
            // Smaller surges (scale < 1) get a shorter, lighter ignition.
            float f = 1.6f; boolean line = scale < 1f;
            // Fire: small surges get a shorter crack with a shorter frame span and no lava pool.
            if (sp.isFire()) {
                // Cast: ignition crack, a lava pool (full size only), an outward ring, smoke and embers.
                schoolSpawn(sp, fire(sp, "fire_crack"), s, Vec3.ZERO, f * 1.6f, lt + (line ? 2 : 6),
                        FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, UP, line ? 4 : 6, 0);
                if (!line) schoolSpawn(sp, fire(sp, "fire_lava"), site.add(0, .015, 0), Vec3.ZERO,
                        f * 1.1f, lt + 4, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, UP, lt + 4, 2);
                schoolOriented(sp, fire(sp, "fire_ring24"), s.add(0, .03, 0), UP, f * 1.3f, FlightParticle.Mode.FLAT, 14, 0);
                for (int i = 0; i < 3; i++) schoolSpawn(sp, fire(sp, "fire_smoke"),
                        s.add((rng.nextDouble() - .5) * 0.6, .15, (rng.nextDouble() - .5) * 0.6),
                        new Vec3((rng.nextDouble() - .5) * 0.01, .03, (rng.nextDouble() - .5) * 0.01),
                        0.6f * vary(), 14, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, rng.nextInt(2));
                embers(sp, s, 6, 1f); // a sparkle of flecks scattering from the ignition
            } else {
                // Sparkle: ignition ring, a handful of chips, cloud puffs and twinkles.
                schoolOriented(sp, roleSprite(sp, "ring"), s.add(0, .03, 0), UP, f * 1.8f, FlightParticle.Mode.FLAT, 16, 0);
                // Non-fire birth: six chips thrown from a ring 0.2 out, two clouds and three
                // twinkles.
                for (int i = 0; i < 6; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, sp0 = 0.05 + rng.nextDouble() * 0.06;
                    schoolSpawn(sp, roleSprite(sp, "chip"), s.add(Math.cos(ang) * 0.2, .10, Math.sin(ang) * 0.2),
                            new Vec3(Math.cos(ang) * sp0 * 0.5, .08 + rng.nextDouble() * .06, Math.sin(ang) * sp0 * 0.5),
                            0.22f, 14, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                }
                for (int i = 0; i < 2; i++) schoolSpawn(sp, roleSprite(sp, "cloud"),
                        s.add((rng.nextDouble() - .5) * 0.6, .20, (rng.nextDouble() - .5) * 0.6),
                        new Vec3((rng.nextDouble() - .5) * 0.01, .012, (rng.nextDouble() - .5) * 0.01),
                        0.9f * vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
                for (int i = 0; i < 3; i++) schoolSpawn(sp, roleSprite(sp, "twinkle"),
                        s.add((rng.nextDouble() - .5) * 0.8, .2 + rng.nextDouble() * .4, (rng.nextDouble() - .5) * 0.8),
                        new Vec3(0, .004, 0), 0.4f, 12);
            }
        }

        void idle() {
            var rng = rnd(); Vec3 s = site.add(0, .05, 0);
            // Idle runs on each hold tick between mini-surges; its smoke and ember cadence uses
            // the absolute tick a.
            if (sp.isFire()) {
                // Fire idle: flickering flames, an occasional rising smoke puff and trailing sparks.
                for (int i = 0; i < 2; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, r = rng.nextDouble() * 0.3;
                    schoolSpawn(sp, fire(sp, "fire_flame"), s.add(Math.cos(ang) * r, 0, Math.sin(ang) * r),
                            new Vec3(0, .07 + rng.nextDouble() * .05, 0), 0.42f * vary(), 12, FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, 0);
                }
                if (a % 3 == 0) schoolSpawn(sp, fire(sp, "fire_smoke"), s.add(0, 1.2, 0),
                        new Vec3(0, .035, 0), 0.6f * vary(), 15, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
                if (a % 2 == 0) embers(sp, s, 1, 0.6f); // the occasional trailing spark
            } else {
                // A rising trail wisp + an occasional twinkle.
                schoolSpawn(sp, roleSprite(sp, "trail"), s.add((rng.nextDouble() - .5) * 0.4, .1, (rng.nextDouble() - .5) * 0.4),
                        new Vec3(0, .03 + rng.nextDouble() * .02, 0), 0.45f * vary(), 20);
                if (a % 4 == 0) schoolSpawn(sp, roleSprite(sp, "twinkle"), s.add(0, .6, 0), new Vec3(0, .01, 0), 0.4f, 12);
            }
        }

        void surge(float k) {
            // A small surge (scale < 1) lowers the pillar height and shortens its lifetimes; k
            // scales counts and sizes.
            var rng = rnd(); Vec3 s = site.add(0, .05, 0); boolean line = scale < 1f;
            if (sp.isFire()) {
                // A tall pillar of flame rising from the site.
                pillar(sp, site, (line ? 2.0f : 2.4f) + 1.2f * k, k, line ? 0.7f : 1.0f);

                // Only a mostly-flat direction gets the side jets; a vertical one keeps just the bombs and pillar.
                if (Math.abs(forward.y) < 0.9) {
                    // Flames fanning out to alternating sides, perpendicular to the direction.
                    Vec3 side = new Vec3(-forward.z, 0.0, forward.x).normalize();
                    // round(8k) flames on alternating sides, starting 0.1 out and jetting 0.05 to
                    // 0.09 per tick sideways.
                    for (int i = 0; i < Math.round(8 * k); i++) {
                        int dir = i % 2 == 0 ? 1 : -1;
                        double jet = 0.05 + rng.nextDouble() * 0.04;
                        Vec3 at = s.add(forward.scale((rng.nextDouble() - .5) * 0.5)).add(side.scale(dir * 0.1))
                                .add(0, rng.nextDouble() * 0.20, 0);
                        Vec3 mo = side.scale(dir * jet).add(forward.scale((rng.nextDouble() - .5) * 0.010))
                                .add(0, 0.03 + rng.nextDouble() * .03, 0);
                        schoolSpawn(sp, fire(sp, "fire_flame"), at, mo, 0.30f + rng.nextFloat() * 0.12f, 12,
                                FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, rng.nextInt(3));
                    }
                }

                // Outward bombs in every direction: mostly embers, some flame puffs.
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, rs = 0.04 + rng.nextDouble() * 0.07, vy = 0.16 + rng.nextDouble() * 0.12;
                    // Two of every three bombs are embers (i mod 3 not 0) living 26 to 33 ticks;
                    // the rest are flames living 14.
                    boolean ember = (i % 3) != 0; // most are glowing embers, some puff flames
                    schoolSpawn(sp, ember ? "fire_ember" : "fire_flame", s,
                            new Vec3(Math.cos(ang) * rs, vy, Math.sin(ang) * rs), (ember ? 0.26f : 0.4f) * vary(),
                            ember ? 26 + rng.nextInt(8) : 14, FlightParticle.Course.BOMB, FlightParticle.Fade.LATE, 0);
                }
                // Smoke plumes rising from high above.
                for (int i = 0; i < 3; i++)
                    schoolSpawn(sp, fire(sp, "fire_smoke"),
                            s.add((rng.nextDouble() - .5) * 0.4, 1.6 + i * 0.5, (rng.nextDouble() - .5) * 0.4),
                            new Vec3((rng.nextDouble() - .5) * 0.008, .035, (rng.nextDouble() - .5) * 0.008),
                            (0.7f + 0.4f * k) * vary(), 16, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 4 + i * 3);
            } else {
                // Non-fire surge: flare, ring, round(18k) geyser spew whose rise scales with 0.6 +
                // 0.4k, round(8k) trail wisps and chips, two high clouds and three twinkles.
                FlightSpec.Tier tier = sp.tier();
                // A brief flare at the origin.
                schoolSpawn(sp, roleSprite(sp, "flare"), s.add(0, .4, 0), Vec3.ZERO, 1.3f * k, 6);
                // A flat ring expanding from the origin.
                schoolOriented(sp, roleSprite(sp, "ring"), s, UP, 1.6f * k, FlightParticle.Mode.FLAT, 16, 0);
                // Spew: particles rising in a column, fanning slightly outward.
                for (int i = 0; i < Math.round(18 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, rs = rng.nextDouble() * 0.2;
                    double vy = (0.22 + rng.nextDouble() * 0.18) * (0.6 + 0.4 * k);
                    schoolSpawn(sp, art(roleSprite(sp, "spew"), tier), s.add(Math.cos(ang) * rs, 0, Math.sin(ang) * rs),
                            new Vec3(Math.cos(ang) * 0.02, vy, Math.sin(ang) * 0.02), 0.62f * vary(),
                            16, FlightParticle.Course.GEYSER, FlightParticle.Fade.NONE, rng.nextInt(4));
                }
                // Trail wisps drifting up and out of the burst.
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, rs = rng.nextDouble() * 0.35;
                    schoolSpawn(sp, roleSprite(sp, "trail"), s.add(Math.cos(ang) * rs, 0.2, Math.sin(ang) * rs),
                            new Vec3(Math.cos(ang) * 0.012, 0.03 + rng.nextDouble() * 0.03, Math.sin(ang) * 0.012),
                            0.62f * vary(), 22 + rng.nextInt(10));
                }
                // Chips scattering outward as bombs.
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double ang = rng.nextDouble() * Math.PI * 2, sp0 = 0.04 + rng.nextDouble() * 0.07;
                    schoolSpawn(sp, roleSprite(sp, "chip"), s, new Vec3(Math.cos(ang) * sp0, .16 + rng.nextDouble() * .12, Math.sin(ang) * sp0),
                            0.24f * vary(), 26 + rng.nextInt(8), FlightParticle.Course.BOMB, FlightParticle.Fade.NONE, 0);
                }
                // Clouds high above the burst + a few twinkles.
                for (int i = 0; i < 2; i++)
                    schoolSpawn(sp, roleSprite(sp, "cloud"),
                            s.add((rng.nextDouble() - .5) * 0.3, 1.4 + i * 0.4, (rng.nextDouble() - .5) * 0.3),
                            new Vec3(0, 0.02, 0), (0.8f + 0.4f * k) * vary(), 16, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 2 + i * 3);
                for (int i = 0; i < 3; i++)
                    schoolSpawn(sp, roleSprite(sp, "twinkle"),
                            s.add((rng.nextDouble() - .5) * 0.8, .3 + rng.nextDouble() * 1.2, (rng.nextDouble() - .5) * 0.8),
                            new Vec3(0, .01, 0), 0.4f * vary(), 12);
            }
        }
    }
}
