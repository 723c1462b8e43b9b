/*
 * Builds and runs client-side drifting particles that are drawn as two crossed quads stretched
 * along their direction of travel instead of facing the camera. A family name or ParticleKind
 * selects a Profile of sprite family, size, lifetime and opacity. provider serves particles
 * created through the engine's particle types, while spawn adds them directly using sprite sets
 * stored in Flight.SPRITES, so spawn only works once registration has filled that map. Each
 * particle derives its size variation and wobble phase from an integer seed through unit, then
 * slows, bends and fades a little every tick.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.SlashAftermath.ParticleKind;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class AirParticles {
    private AirParticles() {}

    /**
     * True only for the two death family names, which are the names FlightClient hands to
     * provider, although provider also maps the three air names.
     */
    static boolean isAftermathFamily(String family) {
        return family.equals("death_filament") || family.equals("death_vapor");
    }

    static net.minecraft.client.particle.ParticleProvider<SimpleParticleType> provider(
            String family,
            net.minecraft.client.particle.SpriteSet sprites) {
        // Resolved once per registration, so an unknown name fails with IllegalArgumentException
        // while providers are being built rather than when a particle spawns.
        ParticleKind kind = switch (family) {
            case "air_streak" -> ParticleKind.AIR_STREAK;
            case "air_wisp" -> ParticleKind.AIR_WISP;
            case "air_mote" -> ParticleKind.AIR_MOTE;
            case "death_filament" -> ParticleKind.DEATH_EMBER;
            case "death_vapor" -> ParticleKind.DEATH_WISP;
            default -> throw new IllegalArgumentException("Unknown aftermath family: " + family);
        };
        return (options, level, x, y, z, dx, dy, dz) -> {
            // A null result creates no particle, so the config switch suppresses every spawn from
            // this provider.
            if (com.bk.arts.config.ArtConfig.disableParticles()) return null;
            // When the halved setting is on, a coin flip from the level's random drops about half
            // of the spawns.
            if (Flight.halved.getAsBoolean() && level.random.nextBoolean()) return null;
            // The profile's family can differ from the registered name, since the death kinds take
            // theirs from ReviewedParticleBanks, so the stored set for that family is preferred
            // and the set given at registration is the fallback.
            net.minecraft.client.particle.SpriteSet own =
                    Flight.SPRITES.getOrDefault(profile(kind).family, sprites);
            // Engine-made particles get a random seed and unscaled size and opacity.
            return create(kind, own, level, new Vec3(x, y, z),
                    new Vec3(dx, dy, dz), level.random.nextInt(), 1F, 1F);
        };
    }

    /**
     * Returns false without spawning when particles are disabled or no sprite set has been stored
     * for the kind's family yet; unlike provider, it never halves spawns.
     */
    static boolean spawn(ParticleKind kind, ClientLevel level, Vec3 at, Vec3 direction,
                         int seed, float scale, float amount) {
        if (com.bk.arts.config.ArtConfig.disableParticles()) return false;
        Profile profile = profile(kind);
        net.minecraft.client.particle.SpriteSet sprites = Flight.SPRITES.get(profile.family);
        if (sprites == null) return false;
        Minecraft.getInstance().particleEngine.add(
                create(kind, sprites, level, at, direction, seed, scale, amount));
        return true;
    }

    private static DriftingParticle create(ParticleKind kind, net.minecraft.client.particle.SpriteSet sprites,
                                           ClientLevel level, Vec3 at, Vec3 direction,
                                           int seed, float scale, float amount) {
        Profile profile = profile(kind);
        // unit returns a value in [0, 1), so sizes vary from 0.85 to just under 1.15 times the
        // profile; for AIR_STREAK at scale 1 and unit 0.5 this gives length 0.80 and width 0.100.
        // Families missing from FlightParticles.FRAMES animate over 16 frames.
        float variation = 0.85F + 0.30F * (float) unit(seed);
        return new DriftingParticle(level, sprites, at, direction,
                profile.length * scale * variation,
                profile.width * scale * variation,
                profile.life, seed, profile.opacity * amount,
                FlightParticles.FRAMES.getOrDefault(profile.family, 16));
    }

    static String familyFor(ParticleKind kind) {
        return profile(kind).family;
    }

    /**
     * Values are family, quad length, quad width, lifetime in ticks and base opacity. The switch
     * has no default, so a new ParticleKind constant will not compile until it gets a case here.
     */
    private static Profile profile(ParticleKind kind) {
        return switch (kind) {
            case AIR_STREAK -> new Profile("air_streak", 0.80F, 0.100F, 8, 0.75F);
            case AIR_WISP -> new Profile("air_wisp", 0.70F, 0.140F, 12, 0.45F);
            case AIR_MOTE -> new Profile("air_mote", 0.090F, 0.025F, 6, 0.35F);
            case DEATH_EMBER -> new Profile(ReviewedParticleBanks.role(School.DEATH, "chip"),
                    0.45F, 0.065F, 9, 0.85F);
            case DEATH_WISP -> new Profile(ReviewedParticleBanks.role(School.DEATH, "cloud"),
                    0.75F, 0.170F, 14, 0.55F);
        };
    }

    /**
     * Hashes an int with alternating xor-shift and multiply steps so nearby seeds give unrelated
     * results; the same input always gives the same output.
     */
    static double unit(int value) {
        int z = value;
        z ^= z >>> 16;
        z *= 0x7FEB352D;
        z ^= z >>> 15;
        z *= 0x846CA68B;
        z ^= z >>> 16;
        // Read as unsigned, z lies in 0 to 2^32 - 1, so dividing by 2^32 yields a value in [0, 1)
        // that never reaches 1.
        return Integer.toUnsignedLong(z) / 4294967296D;
    }

    /**
     * Keeps its own sprite set and frame count because render picks frames itself, and keeps the
     * travel axis in directionalAxis, which reaim updates, while bendAxis stays fixed from
     * construction.
     */
    private static final class DriftingParticle extends com.bk.arts.vfx.flight.FlightParticle {
        private final int frameCount;
        private final double phase;
        private final float opacity;
        private final float halfLength;
        private final float halfWidth;
        private final net.minecraft.client.particle.SpriteSet directionalSprites;
        private final Vec3 bendAxis;
        private Vec3 directionalAxis;

        /**
         * A near-zero direction falls back to the +X axis, both for the base class and for
         * directionalAxis, so normalize never runs on a zero vector.
         */
        DriftingParticle(ClientLevel level, net.minecraft.client.particle.SpriteSet sprites,
                         Vec3 at, Vec3 direction,
                         float length, float width, int life, int seed,
                         float opacity, int frameCount) {
            // The quads are drawn along the velocity rather than facing the camera.
            super(level, sprites, frameCount, at, direction,
                    length, life, com.bk.arts.vfx.flight.FlightParticle.Course.NONE,
                    com.bk.arts.vfx.flight.FlightParticle.Fade.NONE,
                    com.bk.arts.vfx.flight.FlightParticle.Mode.CROSS,
                    direction.lengthSqr() > 1.0E-8
                            ? direction.normalize() : new Vec3(1, 0, 0), 0, 0);
            this.frameCount = frameCount;
            // Xoring the seed before hashing gives a wobble phase in [0, 2π) that does not track
            // the size variation drawn from unit(seed) in create.
            this.phase = unit(seed ^ 0x2e9514db) * Math.PI * 2D;
            // Opacity arrives as profile opacity times amount, which can exceed 1, so it is
            // clamped to [0, 1].
            this.opacity = Math.max(0F, Math.min(1F, opacity));
            this.halfLength = length * 0.5F;
            this.halfWidth = width * 0.5F;
            this.directionalSprites = sprites;
            this.directionalAxis = direction.lengthSqr() > 1.0E-8
                    ? direction.normalize() : new Vec3(1, 0, 0);
            // When the axis is within about 18 degrees of vertical, crossing it with straight up
            // would give a near-zero vector, so Z is used instead.
            Vec3 side = Math.abs(directionalAxis.y) > 0.95
                    ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            this.bendAxis = directionalAxis.cross(side).normalize();
            this.alpha = this.opacity;
        }

        @Override
        public void reaim(Vec3 direction) {
            super.reaim(direction);
            if (direction.lengthSqr() > 1.0E-8) {
                directionalAxis = direction.normalize();
            }
        }

        @Override
        public void render(VertexConsumer buffer, net.minecraft.client.Camera camera,
                           float partialTick) {
            // Nothing is drawn while age is negative.
            if (age < 0) return;
            // Frames advance evenly over the lifetime and clamp to the last one; with 16 frames
            // and a lifetime of 8, age 3 at partial tick 0.5 gives floor(3.5 × 16 / 8) = 7, and
            // age 8 gives 16, clamped to 15.
            int frame = Math.min(frameCount - 1,
                    (int) Math.floor((age + partialTick) * frameCount / lifetime));
            setSprite(directionalSprites.get(frame, frameCount - 1));
            Vec3 cameraPosition = camera.getPosition();
            // The position is interpolated between the previous and current tick and taken
            // relative to the camera.
            float px = (float) (Mth.lerp(partialTick, xo, x) - cameraPosition.x);
            float py = (float) (Mth.lerp(partialTick, yo, y) - cameraPosition.y);
            float pz = (float) (Mth.lerp(partialTick, zo, z) - cameraPosition.z);

            Vector3f along = new Vector3f((float) directionalAxis.x,
                    (float) directionalAxis.y, (float) directionalAxis.z);
            Vector3f side = Math.abs(along.y) > 0.95F
                    ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
            // across is perpendicular to the travel axis and skyward is perpendicular to both, so
            // the two quads below form a plus-shaped cross section around the travel direction.
            Vector3f across = new Vector3f(along).cross(side).normalize();
            Vector3f skyward = new Vector3f(across).cross(along).normalize();
            int packedLight = getLightColor(partialTick);
            float intensity = visibility(age + partialTick);

            directionalQuad(buffer, px, py, pz, along, skyward,
                    intensity, packedLight);
            directionalQuad(buffer, px, py, pz, along, across,
                    intensity, packedLight);
        }

        /**
         * Emits the four corners and then the same four in reverse order, so the second quad faces
         * the other way and the strip stays visible from both sides when back faces are culled.
         */
        private void directionalQuad(VertexConsumer buffer,
                                     float px, float py, float pz,
                                     Vector3f along, Vector3f across,
                                     float intensity, int packedLight) {
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, -1, -1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, -1, 1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, 1, 1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, 1, -1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, 1, -1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, 1, 1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, -1, 1, packedLight);
            directionalCorner(buffer, px, py, pz, along, across,
                    intensity, -1, -1, packedLight);
        }

        /**
         * lengthSide and widthSide of -1 or 1 pick a corner; U runs from U0 at the tail to U1 at
         * the head, V is flipped across the width, and the fade value goes in as alpha.
         */
        private void directionalCorner(VertexConsumer buffer,
                                       float px, float py, float pz,
                                       Vector3f along, Vector3f across,
                                       float intensity, int lengthSide,
                                       int widthSide, int packedLight) {
            buffer.addVertex(
                    px + along.x * lengthSide * halfLength
                            + across.x * widthSide * halfWidth,
                    py + along.y * lengthSide * halfLength
                            + across.y * widthSide * halfWidth,
                    pz + along.z * lengthSide * halfLength
                            + across.z * widthSide * halfWidth)
                    .setUv(lengthSide < 0 ? getU0() : getU1(),
                            widthSide < 0 ? getV1() : getV0())
                    .setColor(rCol, gCol, bCol, intensity)
                    .setLight(packedLight);
        }

        /**
         * Holds full opacity through the first tick, then fades along a smoothstep curve to zero
         * at the end of the lifetime; max(1, ...) keeps the divisor positive for lifetimes of 1 or
         * less. With lifetime 9 and opacity 0.85, age 5 gives t = 0.5, smoothstep 0.5 and
         * visibility 0.425.
         */
        private float visibility(float age) {
            float fade = Mth.clamp((age - 1F)
                    / Math.max(1, lifetime - 1), 0F, 1F);
            fade = fade * fade * (3F - 2F * fade);
            return opacity * (1F - fade);
        }

        @Override
        public void tick() {
            // Velocity shrinks to 80% each tick.
            Vec3 steered = new Vec3(xd, yd, zd).scale(0.80D);
            // From age 2 the velocity is rotated about bendAxis by an angle that oscillates with
            // the seed's phase and never exceeds 0.006 radians; v·cos + (axis × v)·sin is the
            // rotation formula without the term for velocity along the axis.
            if (age >= 2) {
                double turn = Math.sin(phase + age * 0.31D) * 0.006D;
                steered = steered.scale(Math.cos(turn)).add(
                        bendAxis.cross(steered).scale(Math.sin(turn)));
            }
            // The steered velocity is written before super.tick so the base tick works with it.
            xd = steered.x;
            yd = steered.y;
            zd = steered.z;
            super.tick();
            // Alpha is recomputed from the advanced age, and the quads are re-aimed along the new
            // velocity unless it has dwindled to near zero.
            alpha = visibility(age);
            if (steered.lengthSqr() > 1.0E-8) reaim(steered);
        }
    }

    private record Profile(String family, float length, float width,
                           int life, float opacity) {}
}
