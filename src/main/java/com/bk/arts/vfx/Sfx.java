/*
 * Plays art sounds by school family and moment. moment first offers the sound to
 * ApprovedSchoolSounds and stops if it played. Otherwise it takes the shared sweep for swings and
 * thrusts, the family's release sound for casts, launches and beam fire, or its land sound for
 * landings. That sound plays at the caller's gain with the moment's pitch jittered. family turns a
 * school key into a Family, and the play overloads broadcast from a point.
 */
package com.bk.arts.vfx;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The last-resort sound palette: per school family a release sound and a landing sound, with one
 * swing for all, pitched by the moment. The reviewed banks fall back to it; it defers to the
 * approved school sounds first.
 */
public final class Sfx {
    /** School families; the lower-case name is the school key the approved sounds expect. */
    public enum Family {
        /**
         * Each constant pairs its release sound with its land sound, in that order.
         */
        FIRE(SoundEvents.FIRECHARGE_USE, SoundEvents.FIRE_EXTINGUISH),
        FROST(SoundEvents.POWDER_SNOW_BREAK, SoundEvents.GLASS_BREAK),
        HOLY(SoundEvents.BEACON_ACTIVATE, SoundEvents.AMETHYST_BLOCK_CHIME),
        DARK(SoundEvents.WITHER_SHOOT, SoundEvents.SCULK_BLOCK_BREAK),
        BLOOD(SoundEvents.PHANTOM_SWOOP, SoundEvents.SLIME_SQUISH),
        POISON(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundEvents.SLIME_SQUISH),
        GRAVITY(SoundEvents.ENDERMAN_TELEPORT, SoundEvents.DEEPSLATE_BREAK),
        LIGHTNING(SoundEvents.BREEZE_JUMP, SoundEvents.LIGHTNING_BOLT_IMPACT),
        GLINT(SoundEvents.EVOKER_CAST_SPELL, SoundEvents.AMETHYST_BLOCK_BREAK);

        private final SoundEvent release;
        private final SoundEvent land;

        Family(SoundEvent release, SoundEvent land) {
            this.release = release;
            this.land = land;
        }
    }

    /** When in an art a sound plays; the swing sizes and the thrust differ only in pitch. */
    public enum Moment {
        /**
         * The pitch is a multiplier applied before jitter; SWING and SWING_MEDIUM share 1.0, so
         * the fallback cannot tell them apart.
         */
        SWING(1.0F), SWING_FAST(1.25F), SWING_MEDIUM(1.0F), SWING_SLOW(0.75F), THRUST(1.15F),
        CAST(1.0F), LAUNCH(1.0F), BEAM_FIRE(0.8F), LAND(1.0F);

        private final float pitch;

        Moment(float pitch) {
            this.pitch = pitch;
        }
    }

    private Sfx() {}

    /** The family of a school key or alias (any case); unknown keys give GLINT. */
    public static Family family(String key) {
        // The key is lower-cased, then ReviewedChargeSounds.school turns aliases into a school
        // name; key must not be null.
        return switch (ReviewedChargeSounds.school(key.toLowerCase(Locale.ROOT))) {
            case "fire" -> Family.FIRE;
            case "frost" -> Family.FROST;
            case "holy" -> Family.HOLY;
            case "dark" -> Family.DARK;
            case "blood" -> Family.BLOOD;
            case "poison" -> Family.POISON;
            // basalt shares the gravity family.
            case "gravity", "basalt" -> Family.GRAVITY;
            case "lightning" -> Family.LIGHTNING;
            // Anything unmatched falls to GLINT rather than failing.
            default -> Family.GLINT;
        };
    }

    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment) {
        // Plays at full gain.
        moment(level, at, family, moment, 1.0F);
    }

    /**
     * The approved school sound when it plays; otherwise the family's swing (swings and thrusts),
     * release (casts, launches, beams) or landing sound, at the gain, slightly varied in pitch.
     */
    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment, float gain) {
        if (ApprovedSchoolSounds.moment(level, at, family, moment, gain)) return;
        SoundEvent sound = switch (moment) {
            case SWING, SWING_FAST, SWING_MEDIUM, SWING_SLOW, THRUST -> SoundEvents.PLAYER_ATTACK_SWEEP;
            case CAST, LAUNCH, BEAM_FIRE -> family.release;
            case LAND -> family.land;
        };
        // Up to 5% either way, so repeats do not sound stamped.
        float pitch = moment.pitch * (0.95F + level.random.nextFloat() * 0.1F);
        play(level, at.x, at.y, at.z, sound, SoundSource.PLAYERS, gain, pitch);
    }

    /** Plays to everyone near the point (on a client level, as the level plays any sound). */
    public static void play(Level level, double x, double y, double z, SoundEvent sound, SoundSource source,
                            float volume, float pitch) {
        // The null player excludes no one, so the player who caused it hears it as well.
        level.playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public static void play(Level level, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                            float volume, float pitch) {
        // Unwraps the holder so sounds held as Holders take the same path.
        play(level, x, y, z, sound.value(), source, volume, pitch);
    }
}
