// Stand-in for Minecraft 1.21.1 (net.minecraft.client.particle.ParticleEngine): the client's particles.
// Providers are registered per particle type (RegisterParticleProvidersEvent); particles added are kept
// in the public list `particles`, ticked every client tick and dropped once dead; `added` records every
// particle ever added. render() draws them per render type into recorded vertex buffers.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    /** The particle atlas: a grid of ATLAS_CELLS x ATLAS_CELLS sprites, filled in load order. */
    public static final ResourceLocation PARTICLES_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final int ATLAS_CELLS = 64;

    /** The particles alive now, in the order they were added. */
    public final List<Particle> particles = new ArrayList<>();
    /** Every particle added (since the last clearRecord()). */
    public final List<Particle> added = new ArrayList<>();
    /** The vertices of the last render(), per render type. */
    public Map<ParticleRenderType, BufferBuilder> lastFrame = new LinkedHashMap<>();

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new IdentityHashMap<>();
    private final Map<ResourceLocation, TextureAtlasSprite> atlas = new LinkedHashMap<>();
    private ClientLevel level;

    public ParticleEngine() {}

    /** A provider made from the type's sprite set (read from assets/<ns>/particles/<path>.json). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet(type);
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    public boolean hasProvider(ParticleType<?> type) { return providers.containsKey(type); }

    /** The sprite set registered for the type, or null. */
    public SpriteSet getSpriteSet(ParticleType<?> type) { return spriteSets.get(type); }

    /** Makes the particle through the type's provider and adds it; null when there is no provider, no
     *  level, or the provider made none. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = makeParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) add(particle);
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        ClientLevel current = Minecraft.getInstance().level;
        if (provider == null || current == null) return null;
        return provider.createParticle(options, current, x, y, z, xd, yd, zd);
    }

    public void add(Particle particle) {
        ClientLevel current = Minecraft.getInstance().level;
        // The engine follows the client's level itself here and clears the list when it changes;
        // Minecraft changes it only through setLevel.
        if (current != level) setLevel(current);
        // Added at once and with no cap, unlike Minecraft, which queues new particles until the
        // next tick and keeps at most 16384 per render type.
        particles.add(particle);
        added.add(particle);
    }

    /** One client tick: every live particle ticks; the dead are dropped. A new level clears them all. */
    public void tick() {
        ClientLevel current = Minecraft.getInstance().level;
        if (current != level) setLevel(current);
        for (Particle particle : new ArrayList<>(particles)) {
            if (particle.isAlive()) particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Draws the live particles for the camera, grouped by render type, into `lastFrame`. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, BufferBuilder> frame = new LinkedHashMap<>();
        for (Particle particle : particles) {
            ParticleRenderType type = particle.getRenderType();
            if (!particle.isAlive() || type == null || !type.isRendered()) continue;
            particle.render(frame.computeIfAbsent(type, t -> new BufferBuilder()), camera, partialTick);
        }
        lastFrame = frame;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        clearParticles();
    }

    public void clearParticles() { particles.clear(); }

    /** The sprite of a texture id, stitched onto the particle atlas on first use. */
    public TextureAtlasSprite sprite(ResourceLocation texture) {
        // Every sprite takes an equal cell of a 64-by-64 grid in first-use order; Minecraft
        // stitches the atlas from the textures' real sizes on resource reload.
        return atlas.computeIfAbsent(texture, id -> {
            int index = atlas.size();
            float cell = 1.0F / ATLAS_CELLS;
            int column = index % ATLAS_CELLS, row = index / ATLAS_CELLS;
            return new TextureAtlasSprite(PARTICLES_ATLAS, id, column * cell, (column + 1) * cell, row * cell, (row + 1) * cell);
        });
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A type's sprites, read on first use from assets/<ns>/particles/<path>.json ("textures": [ids]);
     *  a type with no such file has none, so picking one of its sprites throws. */
    final class MutableSpriteSet implements SpriteSet {
        private final ParticleType<?> type;
        private List<TextureAtlasSprite> sprites;

        MutableSpriteSet(ParticleType<?> type) { this.type = type; }

        /**
         * Read lazily on first use; Minecraft loads the particle files when resources reload.
         */
        List<TextureAtlasSprite> sprites() {
            if (sprites != null) return sprites;
            List<TextureAtlasSprite> loaded = new ArrayList<>();
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id == null) throw new IllegalStateException("Sprite set of an unregistered particle type " + type);
            String file = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getResourceAsStream(file)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("textures")) {
                        for (JsonElement texture : json.getAsJsonArray("textures")) {
                            loaded.add(sprite(ResourceLocation.parse(texture.getAsString())));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            return sprites = loaded;
        }

        @Override public TextureAtlasSprite get(int age, int maxAge) {
            List<TextureAtlasSprite> all = sprites();
            // Age is clamped to 0..maxAge and a maxAge of 0 or less gives the last sprite;
            // Minecraft does neither, so there a zero maxAge divides by zero.
            if (maxAge <= 0) return all.get(all.size() - 1);
            int index = (int) ((long) Math.max(0, Math.min(age, maxAge)) * (all.size() - 1) / maxAge);
            return all.get(index);
        }
    }
}
