/*
 * Registers four simple particle types under the mod's namespace in a static block. Each one is
 * recorded by name in an unmodifiable, insertion-ordered map and is given a 16-frame entry in
 * FlightParticles.FRAMES. The map and frame entries exist as soon as the class loads. The registry
 * entries take effect only once register(bus) hands the deferred register to the mod event bus.
 */
package com.bk.arts.vfx.registry;

import com.bk.arts.vfx.flight.FlightParticles;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle types the flight art draws by name beyond the FlightParticles families: the dark
 * school's trail and landing sprites and the lightning contact flash. Their frame counts join the
 * shared frame table, and VfxClient hands their sprite sets to Flight like the families'.
 */
public final class VfxParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "bks_weapon_arts");

    /** name -> its particle type, in registration order. */
    public static final Map<String, DeferredHolder<ParticleType<?>, SimpleParticleType>> TYPES;

    static {
        Map<String, DeferredHolder<ParticleType<?>, SimpleParticleType>> types = new LinkedHashMap<>();
        // Frame counts follow the matching families: spews, flames, motes and contacts all run 16.
        for (String name : new String[] {"dark_fire_spew", "dark_flame", "dark_frost_mote", "lightning_contact"}) {
            // True is vanilla's override-limiter flag for a simple particle type.
            types.put(name, PARTICLES.register(name, () -> new SimpleParticleType(true)));
            FlightParticles.FRAMES.put(name, 16);
        }
        // Wrapped after the loop so callers cannot change the set of names, while the
        // LinkedHashMap keeps registration order for iteration.
        TYPES = Collections.unmodifiableMap(types);
    }

    private VfxParticles() {}

    public static void register(IEventBus bus) { PARTICLES.register(bus); }
}
