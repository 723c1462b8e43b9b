package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.client.VisualTrailProfiles;

import java.lang.reflect.Method;
import java.util.function.BiFunction;

import net.minecraft.world.entity.LivingEntity;

/**
 * Client only. Hands Armaments' weapon magic particles this mod's art timing, through reflection:
 * while an art clip of this mod plays, the particles around the weapon follow the clip's particle
 * strength (full while the art prepares, ramping to its contact, none outside its window) and take
 * the clip's wake instead of the weapon's own. Without Armaments nothing is wired.
 */
public final class MagicParticlesLink {
    private static boolean wired;

    private MagicParticlesLink() {
    }

    /** Wires once; a missing or different API leaves Armaments' particles on their own timing. */
    public static void wire() {
        if (wired) return;
        wired = true;
        try {
            Class<?> particles = Class.forName("com.er.client.MagicParticles", false,
                    MagicParticlesLink.class.getClassLoader());
            Method register = particles.getMethod("registerArtSource", BiFunction.class, BiFunction.class);
            BiFunction<String, Double, Float> strength = VisualTrailProfiles::particleStrength;
            BiFunction<String, LivingEntity, String> wake = VisualTrailProfiles::wakeKey;
            register.invoke(null, strength, wake);
        } catch (ReflectiveOperationException | LinkageError exception) {
            BKWeaponArts.LOGGER.debug("Armaments magic particles not present; art clips keep the weapon's own particles",
                    exception);
        }
    }
}
