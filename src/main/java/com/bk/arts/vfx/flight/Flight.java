package com.bk.arts.vfx.flight;

import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.client.VfxDraw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The client-side flight effects: particle bursts, trails and satellites drawn from the
 * per-school sprite banks registered through {@link #sprites}. Purely client &amp; cosmetic.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
   private Flight() {
   }

   /** Registers the sprite set used for a particle name. */
   public static void sprites(String name, SpriteSet set) {
      SPRITES.put(name, set);
   }

   public static interface Script {
      boolean tick();
   }

   static final Map<String, SpriteSet> SPRITES = new HashMap<>();

   static float SIZE = 1f;
   /** Below 1, every fourth spawned particle is kept out of the particle engine. */
   static float emissionDensity = 1f;
   private static int emissionOrdinal;
   private static final float WAKE_BLADE = 2.12f;
   private static final float WAKE_SIZE_VAR = 0.30f;
   private static final float SPEW_OVER_TRAIL = 1.2f;
   private static final int FAN_COUNT = 20;
   private static final float WAKE_FIRE_FLAME = 0.11f;

   static RandomSource rnd() {
      // Needs a loaded level, since the random source comes from it.
      return Minecraft.getInstance().level.random;
   }

   static final net.minecraft.world.phys.Vec3 UP = new net.minecraft.world.phys.Vec3(0, 1, 0);

   /** When true, roughly half of all spawns are skipped. */
   public static BooleanSupplier halved = () -> false;

   /** Per-school slash particle parts: a sprite name followed by six tuning values. */
   static final Map<String, Object[][]> SLASH_PARTS = new HashMap<>();

   static final List<Script> unused;

   static {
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
      // These aliases share the fire and glint arrays rather than copying them, so editing one
      // entry changes every alias.
      SLASH_PARTS.put("frenzy", SLASH_PARTS.get("fire"));
      SLASH_PARTS.put("death", SLASH_PARTS.get("fire"));
      SLASH_PARTS.put("velvet", SLASH_PARTS.get("glint"));
      SLASH_PARTS.put("gravity", new Object[][]{
         {"gravity_trail", 0.8f, 0.28f, 0.5f, 0.9f, 0.0f, 0.0f},
         {"gravity_twinkle", 0.5f, 0.34f, 0.5f, 0.9f, 0.002f, 0.0f},
         {"gravity_cloud", 0.3f, 0.5f, 0.35f, 0.9f, 0.003f, 0.0f}});
      unused = new ArrayList<>();
   }

   static ClientLevel level() {
      return Minecraft.getInstance().level;
   }

   static float vary() {
      // Returns a factor in [0.85, 1.15).
      return 0.85f + rnd().nextFloat() * 0.30f; // +-15% size wobble
   }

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

   static float wakeWidth(float modelW, RandomSource r) {
      // With modelW 1 the base is 4.24*1.2 = 5.088, and the wobble of up to 30% either way puts it
      // between about 3.56 and 6.61.
      return 4.24f * modelW * 1.2f * (1f + WAKE_SIZE_VAR * (r.nextFloat() * 2f - 1f));
   }

   /** Swaps to the palette's "_big" sprite for big tiers, except for the glint trail. */
   static String art(String palette, FlightSpec.Tier tier) {
      // The big variant is used only if it is registered, so a missing "_big" sprite quietly keeps
      // the normal one.
      if (tier.big && !palette.equals("glint_trail") && SPRITES.containsKey(palette + "_big")) {
         return palette + "_big";
      }
      return palette;
   }

   /** Picks the fire-family sprite for fire specs, the plain one otherwise. */
   static String fam(FlightSpec spec, String plain, String fireName) {
      return spec.isFire() ? fire(spec, fireName) : plain;
   }

   /** Maps a fire-family sprite name onto the spec's school. */
   static String fire(FlightSpec spec, String name) {
      String reviewed = ReviewedParticleBanks.family(spec.school(), name);
      // A remapped name from the bank takes priority. An unchanged name means the bank has no
      // entry for it.
      if (!reviewed.equals(name)) return reviewed;
      if (spec.school() == School.DEATH) {
         if (name.contains("smoke") || name.contains("crack") || name.contains("afterglow")) return "death_smoke";
         if (name.contains("ember") || name.contains("ray")) return "death_filament";
         return "death_flame";
      }
      // Fire names are already fire sprites and pass through unchanged.
      if (spec.school() == School.FIRE) return name;
      // A school-prefixed copy of the fire sprite is used when registered. Otherwise the name is
      // reduced to a role and resolved through g.
      String baked = spec.school().art.prefix + "_" + name;
      if (SPRITES.containsKey(baked)) return baked;
      return g(spec, switch (name) {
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
   static String g(FlightSpec spec, String role) {
      String reviewed = ReviewedParticleBanks.role(spec.school(), role);
      // A null result means the bank has no override for this role.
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
      if (spec.school() == School.WIND) return switch (role) {
         case "cloud", "afterglow", "ring", "flare" -> "wind_cloud";
         case "trail", "streak", "ray" -> "wind_wisp";
         default -> "wind_puff";
      };
      // Without a school-prefixed sprite, chips fall back to crystal_chip and every other role to
      // the glint bank.
      String baked = spec.school().art.prefix + "_" + role;
      if (SPRITES.containsKey(baked)) return baked;
      if (role.equals("chip")) return "crystal_chip";
      return "glint_" + role;
   }

   static FlightParticle spawn(String sprite, Vec3 at, Vec3 vel, float scale, int life,
                                  FlightParticle.Course course, FlightParticle.Fade fade, int fadeOn) {
      return spawn(sprite, at, vel, scale, life, course, fade, FlightParticle.Mode.BILLBOARD, null, 0, fadeOn);
   }

   static FlightParticle spawn(String sprite, Vec3 at, Vec3 vel, float scale, int life) {
      return spawn(sprite, at, vel, scale, life,
         FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.BILLBOARD, null, 0, 0);
   }

   static FlightParticle oriented(String sprite, Vec3 at, Vec3 normal, float scale,
                                     FlightParticle.Mode mode, int life, int fadeOn) {
      // Ring and cast sprites are flashes and fade late. Everything else here does not fade.
      boolean flash = sprite.contains("ring") || sprite.contains("cast");
      return spawn(sprite, at, Vec3.ZERO, scale, life, FlightParticle.Course.NONE,
         flash ? FlightParticle.Fade.LATE : FlightParticle.Fade.NONE, mode, normal, 0, fadeOn);
   }

   /** Spawns one particle unless particles are disabled, the sprite is unknown or it is beyond 64 blocks. */
   static FlightParticle spawn(String sprite, Vec3 at, Vec3 vel, float scale, int life,
                                  FlightParticle.Course course, FlightParticle.Fade fade, FlightParticle.Mode mode,
                                  Vec3 orientation, int facetKey, int fadeOn) {
      if (ArtConfig.disableParticles()) return null;
      Minecraft mc = Minecraft.getInstance();
      ClientLevel world = mc.level;
      SpriteSet sprites = SPRITES.get(sprite);
      // A zero or negative life means nothing to show, so it returns null the same way as a
      // missing level or an unregistered sprite.
      if (world == null || sprites == null || life <= 0) return null;
      // The squared comparison avoids a square root: anything over 64 blocks (4096 squared) from
      // the camera is dropped.
      if (at.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 64.0 * 64.0) return null;
      // Checked after the cheaper rejections, so the random draw happens only for particles that
      // would otherwise spawn.
      if (halved.getAsBoolean() && rnd().nextBoolean()) return null;
      // SIZE is static and belongs to whichever entry point ran last (launchFlash, satellites,
      // trail), so each of those must set it before spawning. Sprites without a FRAMES entry count
      // as one frame.
      FlightParticle fx = new FlightParticle(world, sprites, FlightParticles.FRAMES.getOrDefault(sprite, 1),
         at, vel, scale * SIZE, life, course, fade, mode, orientation, facetKey, fadeOn);
      // The ordinal advances only while density is below 1, and then every fourth spawn (ordinal a
      // multiple of 4) is built and returned but never handed to the particle engine. Callers
      // still get a particle, so anchoring or tweaking it still works; it just never renders.
      if (emissionDensity >= 1f || (++emissionOrdinal & 3) != 0) mc.particleEngine.add(fx);
      return fx;
   }

   private static String reviewed(FlightSpec spec, String role) {
      return ReviewedParticleBanks.family(spec == null ? null : spec.school(), role);
   }

   /** Caps lightning sprite lifetimes by sprite suffix. */
   private static int reviewedLife(FlightSpec spec, String slot, int life) {
      // Only lightning is capped. A bolt_plain name does not end in "_bolt", so these suffix
      // checks cannot shadow each other. Any other lightning sprite gets at most 6 ticks.
      if (spec == null || spec.school() != School.LIGHTNING) return life;
      if (slot.endsWith("_cloud")) return Math.min(life, 12);
      if (slot.endsWith("_bolt_plain") || slot.endsWith("_contact")) return Math.min(life, 3);
      if (slot.endsWith("_bolt")) return Math.min(life, 4);
      if (slot.endsWith("_spark")) return Math.min(life, 5);
      return Math.min(life, 6);
   }

   static FlightParticle schoolSpawn(FlightSpec spec, String name, Vec3 at, Vec3 vel, float scale, int life,
                                          FlightParticle.Course course, FlightParticle.Fade fade, int fadeOn) {
      return schoolSpawn(spec, name, at, vel, scale, life, course, fade, FlightParticle.Mode.BILLBOARD, null, 0, fadeOn);
   }

   static FlightParticle schoolSpawn(FlightSpec spec, String slot, Vec3 at, Vec3 vel, float scale, int life) {
      return schoolSpawn(spec, slot, at, vel, scale, life, FlightParticle.Course.NONE, FlightParticle.Fade.NONE,
         FlightParticle.Mode.BILLBOARD, null, 0, 0);
   }

   static FlightParticle schoolUpright(FlightSpec spec, String slot, Vec3 at, float scale,
         float anchorU, float anchorV, boolean left, int life, int fadeOn) {
      FlightParticle fx = schoolSpawn(spec, slot, at, Vec3.ZERO, scale, life,
         FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.UPRIGHT, null, 0, fadeOn);
      if (fx != null) {
         fx.anchor(anchorU, anchorV, left);
      }
      return fx;
   }

   static FlightParticle schoolOriented(FlightSpec spec, String slot, Vec3 at, Vec3 normal, float scale,
         FlightParticle.Mode mode, int life, int fadeOn) {
      boolean flash = slot.contains("ring") || slot.contains("cast");
      return schoolSpawn(spec, slot, at, Vec3.ZERO, scale, life, FlightParticle.Course.NONE,
         flash ? FlightParticle.Fade.LATE : FlightParticle.Fade.NONE, mode, normal, 0, fadeOn);
   }

   static FlightParticle schoolSpawn(FlightSpec spec, String slot, Vec3 at, Vec3 vel, float scale, int life,
                                          FlightParticle.Course course, FlightParticle.Fade fade,
                                          FlightParticle.Mode mode, Vec3 orientation, int facetKey, int fadeOn) {
      // The name is remapped before the life cap, so the lightning suffix rules apply to the final
      // sprite name, not the requested one.
      slot = reviewed(spec, slot);
      return spawn(slot, at, vel, scale, reviewedLife(spec, slot, life), course, fade, mode, orientation, facetKey, fadeOn);
   }

   static Double floorUnder(Vec3 at) {
      // The probe starts 0.2 above the point, so a point resting on or just inside a surface still
      // finds that surface.
      Float top = VfxDraw.surfaceUnder(level(), at.x, at.y + 0.2, at.z);
      return top == null ? null : (double) top;
   }

   static boolean onFloor(Vec3 at) {
      Double top = floorUnder(at);
      // Counts as on the floor within 0.6 blocks above or below the surface.
      return top != null && Math.abs(at.y - top) < 0.6;
   }

   /** The point moved onto the floor below it (if any), raised by {@code lift}. */
   static Vec3 onGround(Vec3 at, double lift) {
      Double top = floorUnder(at);
      // With no floor found the height is kept, but the lift is still added.
      return new Vec3(at.x, (top == null ? at.y : top) + lift, at.z);
   }

   /**
    * The launch burst: per school, a cast flash at the launch point plus a forward spew along
    * the throw.
    */
   public static void launchFlash(FlightSpec spec, Vec3 pos, Vec3 vel) {
      // SIZE must be set before the holy branch as well, because every spawn multiplies by it.
      SIZE = spec.size();
      if (spec.isHoly()) {
         holyLaunch(spec, pos, vel);
         return;
      }
      FlightSpec.Tier tier = spec.tier();
      float scale = spec.burstScale() * 0.7f;
      Frame along = Frame.along(vel);
      RandomSource r = rnd();
      if (spec.isFire()) {
         // The throw velocity serves as the disc normal, so the flat cast faces along the throw.
         schoolOriented(spec, fire(spec, "fire_cast"), pos, vel, 2.2f * scale, FlightParticle.Mode.FLAT, 16, 0);
         schoolSpawn(spec, fire(spec, "fire_flare"), pos, Vec3.ZERO, 1.1f * scale, 8);
         // The count scales with tier.n and is rounded, so n = 1.5 gives 9 flames.
         for (int i = 0; i < Math.round(6f * tier.n); i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Sideways speed is 0.02 to 0.06, added to a forward speed of 0.05 to 0.11.
            double b = 0.02 + r.nextDouble() * 0.04;
            schoolSpawn(spec, fire(spec, "fire_flame"), pos,
               along.ex.scale(0.05 + r.nextDouble() * 0.06).add(along.side(a, b)),
               (0.30f + spec.L() * 0.05f) * vary(), 12,
               FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
         }
         return;
      }
      // Tests the art rather than the school, so every school drawn with lightning art takes this
      // path.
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
      // Other schools get a flare and twinkle at the point, then spews that switch to big sprites
      // on big tiers.
      schoolSpawn(spec, g(spec, "flare"), pos, Vec3.ZERO, 1.1f * scale, 8);
      schoolSpawn(spec, g(spec, "twinkle"), pos, Vec3.ZERO, 0.5f * scale, 12);
      for (int i = 0; i < Math.round(5f * tier.n); i++) {
         double a = r.nextDouble() * Math.PI * 2;
         double b = 0.02 + r.nextDouble() * 0.03;
         schoolSpawn(spec, art(g(spec, "spew"), tier), pos,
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
      SIZE = spec.size();
      // Keeps the 2*pi/count spacing from dividing by zero.
      if (count <= 0) return;
      Frame f = Frame.along(heading);
      RandomSource r = rnd();
      for (int i = 0; i < count; i++) {
         // Spaces the motes evenly, then turns the whole ring by phase. For example, count 4 gives
         // offsets of 0, pi/2, pi and 3pi/2 plus phase*phaseStep.
         double a = phase * phaseStep + i * Math.PI * 2 / count;
         Vec3 p = at.add(f.side(a, radius));
         String spewArt = spec.isFire() ? "fire_flame" : g(spec, "trail");
         // Every other mote emits a trail. Adding phase makes the emitting motes alternate from
         // one step to the next.
         if ((phase + i) % 2 == 0) {
            schoolSpawn(spec, spewArt, p, drift.scale(0.30),
               (0.20f + power * 0.05f) * vary(), 8,
               FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
         }
         // Every fourth mote also sheds a twinkle, offset 0.3 rad around the ring with a slight
         // upward drift.
         if ((phase + i) % 4 == 0) {
            schoolSpawn(spec, spec.isFire() ? "fire_twinkle" : g(spec, "twinkle"),
               p.add(f.side(a + 0.3, 0.15)), drift.scale(0.2).add(0, 0.004, 0),
               0.22f * vary(), 8 + r.nextInt(4),
               FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
         }
      }
   }

   /** Trail along the sampled points with no extra offset. */
   public static void trail(FlightSpec spec, List<Vec3> earlier, Vec3 anchor, boolean blade,
                            int quota, int slab) {
      SIZE = spec.size();
      // SIZE is set here before delegating with a zero offset.
      trail(spec, earlier, anchor, Vec3.ZERO, blade, quota, slab);
   }

   /** An orthonormal frame whose {@code ex} axis points along a direction. */
   record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
      static Frame along(Vec3 vel) {
         // A zero-length velocity cannot be normalized, so it falls back to +X to keep the frame
         // defined.
         Vec3 fwd = vel.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : vel.normalize();
         // Near-vertical travel would make the cross product with +Y almost zero, so +Z becomes
         // the reference there.
         Vec3 ref = Math.abs(fwd.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
         Vec3 ez_ = fwd.cross(ref).normalize();
         // Both inputs are unit length and perpendicular, so this is already unit length without
         // normalizing.
         Vec3 ey_ = ez_.cross(fwd);
         return new Frame(fwd, ey_, ez_);
      }

      /**
       * Gives a point on a circle of the given radius in the plane across ex. Angle 0 lies on ez,
       * and pi/2 lies on ey.
       */
      Vec3 side(double ang, double radius) {
         return ey.scale(Math.sin(ang) * radius).add(ez.scale(Math.cos(ang) * radius));
      }
   }
}
