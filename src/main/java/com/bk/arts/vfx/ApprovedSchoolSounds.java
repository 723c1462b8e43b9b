/*
 * Resolves and plays approved school sounds on either side: the school and role pass an
 * eligibility check, a sound is picked, and it plays at the pitch from the policy's rate table.
 * Swing and release use numbered whoosh ids from another namespace, and all of them must be
 * registered. Explosions use the dark explosion pair from ReviewedDeathSounds. Each entry point
 * returns false when nothing played, so callers can fall back to their own sounds.
 */
package com.bk.arts.vfx;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Server and client entry points for approved school audio only.
 */
public final class ApprovedSchoolSounds {
    private ApprovedSchoolSounds() {}

    /**
     * Returns null when the school is outside the role's approved set or the chosen whoosh id is
     * not registered. For swings the variant is 1 plus random mod 4, so random -7 gives floorMod
     * 1, variant 2 and path dark_sword_whoosh_02; release always uses variant 2.
     */
    private static SoundEvent sound(String school, ApprovedSchoolSoundPolicy.Role role,
                                    ApprovedSchoolSoundPolicy.Size size, int random) {
        if (role == ApprovedSchoolSoundPolicy.Role.EXPLOSION)
            return ApprovedSchoolSoundPolicy.explosionSchool(school)
                    ? ReviewedDeathSounds.approvedExplosion(size) : null;
        if (!ApprovedSchoolSoundPolicy.swingSchool(school)) return null;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("simplyswords",
                "dark_sword_whoosh_0" + ApprovedSchoolSoundPolicy.swingVariant(role, random));
        if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) return null;
        return SoundEvent.createFixedRangeEvent(id, 32.0F);
    }

    /**
     * Swing and release need all four whoosh variants registered, so once this passes, the random
     * pick in sound lands on a registered id.
     */
    private static boolean eligible(String school, ApprovedSchoolSoundPolicy.Role role) {
        if (role == ApprovedSchoolSoundPolicy.Role.EXPLOSION)
            return ApprovedSchoolSoundPolicy.explosionSchool(school);
        if (!ApprovedSchoolSoundPolicy.swingSchool(school)) return false;
        for (int i = 1; i <= 4; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("simplyswords",
                    "dark_sword_whoosh_0" + i);
            if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) return false;
        }
        return true;
    }

    public static boolean play(ServerLevel level, Vec3 at, String school,
                               ApprovedSchoolSoundPolicy.Role role,
                               ApprovedSchoolSoundPolicy.Size size, float volume) {
        // Only swings draw a random number; release and explosion pass 0 because their variant or
        // asset does not depend on it.
        if (!eligible(school, role)) return false;
        SoundEvent sound = sound(school, role, size, role == ApprovedSchoolSoundPolicy.Role.SWING
                ? ThreadLocalRandom.current().nextInt() : 0);
        if (sound == null) return false;
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume,
                ApprovedSchoolSoundPolicy.rate(role, size));
        return true;
    }

    /**
     * No moment maps to EXPLOSION, so the moment entry points only play swing or release sounds;
     * other moments yield null and return false.
     */
    private static ApprovedSchoolSoundPolicy.Role role(Sfx.Moment moment) {
        return switch(moment){case SWING,SWING_FAST,SWING_MEDIUM,SWING_SLOW,THRUST -> ApprovedSchoolSoundPolicy.Role.SWING;
            case CAST,LAUNCH,BEAM_FIRE -> ApprovedSchoolSoundPolicy.Role.RELEASE;
            default -> null;};
    }

    /**
     * SWING_FAST maps to SMALL and SWING_SLOW to LARGE, and every other moment, including CAST, is
     * MEDIUM, so a fast swing plays at pitch 1.4 and a cast at 1.1.
     */
    private static ApprovedSchoolSoundPolicy.Size size(Sfx.Moment moment) {
        return moment == Sfx.Moment.SWING_FAST ? ApprovedSchoolSoundPolicy.Size.SMALL
                : moment == Sfx.Moment.SWING_SLOW ? ApprovedSchoolSoundPolicy.Size.LARGE
                : ApprovedSchoolSoundPolicy.Size.MEDIUM;
    }

    public static boolean moment(ServerLevel level, Vec3 at, Sfx.Family family,
                                 Sfx.Moment moment, float gain) {
        var role = role(moment);
        return role != null && play(level, at, family.name().toLowerCase(Locale.ROOT),
                role, size(moment), gain);
    }

    /**
     * Mirrors the server path but plays only for the local client, seeding the sound instance with
     * the level's random.
     */
    public static final class Client {
        public static boolean moment(ClientLevel level, double x, double y, double z,
                                     Sfx.Family family, Sfx.Moment moment, float gain) {
            var role = role(moment);
            if (role == null) return false;
            String school = family.name().toLowerCase(Locale.ROOT);
            if (!eligible(school, role)) return false;
            SoundEvent event = sound(school, role, size(moment), role
                    == ApprovedSchoolSoundPolicy.Role.SWING
                    ? ThreadLocalRandom.current().nextInt() : 0);
            if (event == null) return false;
            Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(event,
                    SoundSource.PLAYERS, gain, ApprovedSchoolSoundPolicy.rate(role, size(moment)),
                    level.random, x, y, z));
            return true;
        }
    }
}
