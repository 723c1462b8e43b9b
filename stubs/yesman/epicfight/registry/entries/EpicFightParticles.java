// Stand-in for Epic Fight (yesman.epicfight.registry.entries.EpicFightParticles): Epic Fight's particle
// types, put in the particle registry when this class loads.
package yesman.epicfight.registry.entries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EpicFightParticles {
    /** The weapon trail an animation draws (see AnimationTrailParticle). */
    public static final Supplier<SimpleParticleType> SWING_TRAIL = register("swing_trail");

    private EpicFightParticles() {}

    /**
     * Epic Fight uses a DeferredRegister instead; here an existing entry is reused, else one is
     * registered directly.
     */
    private static Supplier<SimpleParticleType> register(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", path);
        ParticleType<?> existing = BuiltInRegistries.PARTICLE_TYPE.get(id);
        SimpleParticleType type = existing instanceof SimpleParticleType simple ? simple
                : Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType(true));
        return () -> type;
    }
}
