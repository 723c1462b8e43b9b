/*
 * Registers one particle type per named effect family and records how many animation frames each
 * family has. A static initializer passes every hand-listed name, the per-school role combinations
 * and the families read by ReviewedParticleBanks through family(). family() fills FAMILIES and
 * FRAMES under the same key and queues the type on a single deferred register. The initializer
 * runs when the class is first used, so calling register(bus) also builds both maps and loads the
 * reviewed JSON bank. type() turns a family name back into its registered particle type.
 */
package com.bk.arts.vfx.flight;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The "flight" particle families: every school's live/impact effects. One particle
 * type per family; {@code FRAMES} holds each family's frame count F. The reviewed
 * particle banks add their own families on top of the hand-listed ones.
 */
public final class FlightParticles {
    private FlightParticles() {
    }

    /**
     * All families share the bks_weapon_arts namespace, so a family name is also its registry
     * path, for example bks_weapon_arts:fire_flame. Names therefore have to be distinct across the
     * hand list and the reviewed bank.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "bks_weapon_arts");

    /** family -> its particle type. */
    public static final Map<String, DeferredHolder<ParticleType<?>, SimpleParticleType>> FAMILIES = new LinkedHashMap<>();
    /** family -> frame count F. */
    public static final Map<String, Integer> FRAMES = new LinkedHashMap<>();

    static {
        // Both maps are LinkedHashMaps, so their iteration order follows the order of the calls
        // below.
        family("thundercloud", 8);
        family("wind_cloud", 12);
        family("wind_wisp", 8);
        family("wind_puff", 8);
        for (String name : new String[]{"glint_spew", "glint_contact", "glint_trail", "glint_twinkle",
                "glint_streak", "glint_spew_big", "glint_twinkle_big"}) {
            family(name, 16);
        }
        for (String name : new String[]{"glint_flare", "crystal_chip", "glint_ray", "glint_cloud",
                "glint_afterglow", "glint_flare_big"}) {
            family(name, 8);
        }
        family("glint_ring", 16);
        family("glint_ring_big", 16);
        family("fire_flame", 10);
        family("fire_smoke", 12);
        family("fire_cast", 16);
        family("fire_tring", 16);
        family("fire_ring", 16);
        family("fire_ember", 12);
        family("fire_lava", 12);
        family("fire_lick", 8);
        family("fire_ring24", 24);
        family("fire_tring24", 24);
        family("fire_crack", 6);
        family("flight_fire_spew", 16);
        family("flight_fire_ring", 7);
        family("flight_fire_crack", 6);
        family("glint_fire_flame", 10);
        family("glint_flight_fire_spew", 16);
        family("glint_fire_spew", 16);
        family("glint_fire_smoke", 12);
        family("glint_fire_ring24", 24);
        family("glint_fire_ring", 16);
        family("glint_fire_flare", 8);
        family("glint_fire_crack", 6);
        family("glint_fire_lava", 12);
        family("glint_fire_twinkle", 16);
        family("glint_fire_ember", 12);
        family("glint_fire_cast", 16);
        family("glint_fire_tring24", 24);
        family("glint_fire_ray", 8);
        family("glint_fire_lick", 8);
        family("glint_fire_afterglow", 8);
        family("holyg_fire_flame", 10);
        family("holyg_flight_fire_spew", 16);
        family("holyg_fire_spew", 16);
        family("holyg_fire_smoke", 12);
        family("holyg_fire_ring24", 24);
        family("holyg_fire_ring", 16);
        family("holyg_fire_flare", 8);
        family("holyg_fire_crack", 6);
        family("holyg_fire_lava", 12);
        family("holyg_fire_twinkle", 16);
        family("holyg_fire_ember", 12);
        family("holyg_fire_cast", 16);
        family("holyg_fire_tring24", 24);
        family("holyg_fire_ray", 8);
        family("holyg_fire_lick", 8);
        family("holyg_fire_afterglow", 8);
        family("fire_flare", 8);
        family("fire_ray", 8);
        family("fire_afterglow", 8);
        family("fire_twinkle", 16);
        family("fire_flare_big", 8);
        family("fire_twinkle_big", 16);
        family("rock", 4);
        family("deepslate_chip", 4);
        family("holy_flare", 8);
        family("holy_ray", 8);
        family("holy_glow", 8);
        family("holy_twinkle", 16);
        family("holy_ring", 16);
        family("holy_mote", 16);
        family("holy_cast", 16);
        family("holy_leaf10", 10);
        for (String name : new String[]{"lightning_bolt", "lightning_bolt_plain", "lightning_bolt_wide",
                "lightning_crackle", "lightning_impact", "lightning_splash", "lightning_pillar",
                "lightning_crater"}) {
            family(name, 16);
        }
        family("lightning_spark", 32);
        family("lightning_fire_ring24", 24);
        family("lightning_fire_crack", 6);
        family("lightning_splash_top", 16);
        family("dark_rift", 8);
        family("dark_eye", 16);
        family("dark_tendril", 8);
        family("blood_fire_smoke", 12);
        family("blood_flame", 16);
        family("rot_butterfly", 16);
        family("holy_dust", 16);
        // per-school sets: 16-frame animated roles and 8-frame static roles
        for (String school : new String[]{"frost", "dark", "blood", "poison", "gravity", "rot", "lightning"}) {
            for (String role : new String[]{"spew", "trail", "twinkle", "ring", "spew_big", "twinkle_big",
                    "ring_big"}) {
                family(school + "_" + role, 16);
            }
            for (String role : new String[]{"flare", "chip", "ray", "cloud", "afterglow", "flare_big"}) {
                family(school + "_" + role, 8);
            }
        }
        // These two schools get eleven roles each, all at 8 frames, including streak and contact
        // but with no _big variants, which makes 22 families.
        for (String school : new String[]{"frenzy", "velvet"}) {
            for (String role : new String[]{"spew", "trail", "twinkle", "ring", "streak", "contact", "flare",
                    "chip", "ray", "cloud", "afterglow"}) {
                family(school + "_" + role, 8);
            }
        }
        family("gravity_flame", 16);
        family("cursed_blood_trace", 1);
        family("death_flame", 16);
        family("death_smoke", 16);
        family("death_filament", 16);
        family("death_vapor", 16);
        // The holyg set follows the per-school pattern plus streak and contact: nine 16-frame
        // roles here and six 8-frame roles in the next loop.
        for (String role : new String[]{"spew", "trail", "twinkle", "ring", "spew_big", "twinkle_big",
                "ring_big", "streak", "contact"}) {
            family("holyg_" + role, 16);
        }
        for (String role : new String[]{"flare", "chip", "ray", "cloud", "afterglow", "flare_big"}) {
            family("holyg_" + role, 8);
        }
        family("dark_soul", 16);
        family("frost_flake", 8);
        // Adds every family from the reviewed JSON with its frame count. Map.copyOf gives that map
        // no fixed iteration order, so these entries land after frost_flake in an order not tied
        // to the file.
        ReviewedParticleBanks.frames().forEach(FlightParticles::family);
        family("stone_crack", 8);
    }

    /**
     * Registers with PARTICLES first, then stores the returned holder and the frame count under
     * the same name, which keeps FAMILIES and FRAMES keyed alike. The supplier is only invoked
     * when the register fires.
     */
    private static void family(String name, int frames) {
        FAMILIES.put(name, PARTICLES.register(name, () -> new SimpleParticleType(true)));
        FRAMES.put(name, frames);
    }

    /**
     * Attaches the deferred register to the mod event bus. The holders in FAMILIES stay unresolved
     * until that registration has run.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }

    /** the particle type registered for a family, or null if the family is unknown. */
    public static SimpleParticleType type(String family) {
        // An unknown family yields null rather than throwing. For a known family, holder.get()
        // resolves the registered object, so call this only after registration.
        var holder = FAMILIES.get(family);
        return holder == null ? null : holder.get();
    }

}
