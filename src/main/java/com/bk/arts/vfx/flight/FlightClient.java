/*
 * Plays flight effects on the client. registerParticles runs during particle provider
 * registration: it hooks aftermath ticking into VfxEntity, stores each family's sprite set through
 * Flight.sprites so later lookups find it, and gives real providers only to the death aftermath
 * families. play decodes one FlightPacket, sets Flight.SIZE from its spec and dispatches on its
 * kind, reading the float array f by position. Jets and beams are kept in FlightFx under the
 * packet id, so later packets with the same id can aim or end them.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;
import com.bk.arts.vfx.entity.VfxEntity;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-only particle registration and flight packet playback.
 */
@OnlyIn(Dist.CLIENT)
public final class FlightClient {
    private FlightClient() {}

    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // Aftermath particles are ticked alongside VFX entities.
        VfxEntity.installClientParticleTick(
                SlashAftermathParticles::tick);
        // Every family in FlightParticles.FAMILIES gets a sprite set; until this runs,
        // AirParticles.spawn finds no set and returns false.
        FlightParticles.FAMILIES.forEach((name, particle) ->
                event.registerSpriteSet(particle.get(), set -> {
                    // Remember the sprite set for this family.
                    Flight.sprites(name, set);
                    // Other families get a provider that creates nothing.
                    if (AirParticles.isAftermathFamily(name)) {
                        return AirParticles.provider(name, set);
                    }
                    return (type, level, x, y, z, dx, dy, dz) -> null;
                }));
    }

    public static void play(FlightPacket packet) {
        // Packets are dropped when FlightFx.ensureLevel reports false.
        if (!FlightFx.ensureLevel()) return;
        FlightSpec spec = packet.spec;
        // Set before each packet so effects read the current spec's size.
        Flight.SIZE = spec.size();

        switch (packet.kind) {
            case LAUNCH -> Flight.launchFlash(spec, packet.at, packet.dir);
            case LANDING -> {
                // A sized landing carries the explosion level and an optional effect scale.
                if (packet.f.length > 0) {
                    // The first field is rounded to an explosion level, and the second, when
                    // present, is the effect scale, defaulting to 1.
                    ExplosionVisual.play(spec, packet.at, packet.dir,
                            ExplosionSize.fromLevel(Math.round(packet.f[0])),
                            packet.f.length > 1 ? packet.f[1] : 1F);
                } else {
                    Flight.landing(spec, packet.at, packet.dir, false);
                }
            }
            case LANDING_SMALL -> Flight.landing(spec, packet.at, packet.dir, true);
            // Four fields tagged 9 draw the Redmanes figure toward the point in fields 1-3.
            case HAND -> {
                if (packet.f.length == 4
                        && Math.round(packet.f[0]) == 9) {
                    RedmanesFlight.draw(spec, packet.at, packet.dir,
                            new Vec3(packet.f[1], packet.f[2],
                                    packet.f[3]));
                } else {
                    // Any other hand packet bursts with the rounded first field, or 0 when there
                    // are no fields.
                    Flight.handBurst(spec, packet.at, packet.dir,
                            packet.f.length > 0 ? Math.round(packet.f[0]) : 0);
                }
            }
            // Needs at least one field; an empty array throws ArrayIndexOutOfBoundsException.
            case PILLAR -> Flight.pillar(packet.at, packet.f[0]);
            case JET -> {
                // Reads six fields, rounding the first, fourth and sixth; storing the jet under
                // the packet id lets JET_AIM and JET_END find it.
                Flight.Jet jet = new Flight.Jet(spec, packet.at, packet.dir,
                        Math.round(packet.f[0]), packet.f[1], packet.f[2],
                        Math.round(packet.f[3]), packet.f[4],
                        Math.round(packet.f[5]));
                FlightFx.add(packet.id, jet);
            }
            case JET_END -> FlightFx.remove(packet.id);
            case BEAM -> {
                // A live beam (ended below 0) under this id is re-aimed; when the id is free,
                // holds another effect or holds an ended beam, a new beam is added under the id.
                if (FlightFx.byId(packet.id) instanceof Flight.Beam beam
                        && beam.ended < 0) {
                    beam.aim(packet.at, packet.dir);
                } else {
                    FlightFx.add(packet.id,
                            new Flight.Beam(spec, packet.at, packet.dir, packet.f[0]));
                }
            }
            case BEAM_END -> {
                // Ending marks the beam but leaves it registered, so a later BEAM with this id
                // creates a fresh beam rather than re-aiming it.
                if (FlightFx.byId(packet.id) instanceof Flight.Beam beam) beam.end();
            }
            case JET_AIM -> {
                // Ignored when the id holds no jet.
                if (FlightFx.byId(packet.id) instanceof Flight.Jet jet) {
                    jet.aim(packet.at, packet.dir);
                }
            }
            case VORTEX -> {
                // With nine fields, a seventh field of 2 selects a wind field
                // (fields 7 and 8); otherwise a positive seventh field sets the flag.
                boolean wind = packet.f.length > 8 && packet.f[6] == 2F;
                Flight.Vortex vortex = new Flight.Vortex(spec, packet.at, packet.dir,
                        Math.round(packet.f[0]), packet.f[1], packet.f[2],
                        packet.f[3], Math.round(packet.f[4]), packet.f[5],
                        !wind && packet.f.length > 6 && packet.f[6] > 0F);
                if (wind) vortex.windField(packet.f[7],
                        Math.round(packet.f[8]));
                // The vortex is added without an id, so no later packet can address it.
                FlightFx.add(vortex);
            }
            case CHIPS -> {
                // Fields 0 and 1 are a header and the rest are copied to steps, so at least two
                // fields are required.
                float[] steps = new float[packet.f.length - 2];
                System.arraycopy(packet.f, 2, steps, 0, steps.length);
                Flight.chips(packet.at, packet.dir, packet.f[0], steps,
                        Math.round(packet.f[1]));
            }
            case DISSOLVE -> Flight.dissolve(spec, packet.at, packet.dir);
            case TIDE -> FlightFx.add(new Flight.Tide(spec, packet.at, packet.dir,
                    Math.round(packet.f[0]), packet.f[1], packet.f[2]));
            case SURGE -> {
                // The frozen-ground count is the rounded sum of the first three fields, so fields
                // of 10, 5 and 3.6 give 19. The surge needs at least three fields, and its fourth
                // defaults to 1.
                boolean tsukuyomi = packet.f.length > 4 && packet.f[4] > 0F;
                if (tsukuyomi) {
                    // A positive fifth field freezes the ground under the surge.
                    IgnitionParticles.frozenGround(spec, packet.at,
                            Math.round(packet.f[0] + packet.f[1] + packet.f[2]));
                }
                FlightFx.add(new Flight.Surge(spec, packet.at,
                        Math.round(packet.f[0]), Math.round(packet.f[1]),
                        Math.round(packet.f[2]), packet.f.length > 3
                        ? packet.f[3] : 1F,
                        packet.dir));
            }
            case SOURCE_ART -> SourceArtParticles.play(packet);
            case IGNITION_SEED -> IgnitionParticles.seed(spec, packet.at);
            // Needs six fields; the sixth is read as a flag.
            case SLASH -> FlightFx.add(new Flight.Slash(spec, packet.at, packet.dir,
                    packet.f[0], packet.f[1], Math.round(packet.f[2]),
                    Math.round(packet.f[3]), packet.f[4],
                    packet.f[5] > 0F));
            case EMBERS -> Flight.embers(packet.at, Math.round(packet.f[0]),
                    packet.f[1]);
            // Needs six fields; a positive seventh sets the final flag.
            case FIELD -> FlightFx.add(new Flight.Field(spec, packet.at,
                    Math.round(packet.f[0]), Math.round(packet.f[1]),
                    packet.f[2], packet.f[3], packet.f[4],
                    packet.f[5],
                    packet.f.length > 6 && packet.f[6] > 0));
            case DEATH_WEAPON_TRAIL -> DeathWeaponTrailFlight.play(packet);
            case FIRE_AFTERSLASH -> FireAfterSlashFlight.play(packet);
            // Needs five fields, rounding the first, fourth and fifth.
            case BLIZZARD -> FlightFx.add(new BlizzardFlight(spec, packet.at,
                    Math.round(packet.f[0]),
                    packet.f[1], packet.f[2], Math.round(packet.f[3]),
                    Math.round(packet.f[4])));
            // Kinds without a case here do nothing.
            default -> {}
        }
    }

}
