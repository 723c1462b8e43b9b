/*
 * Casts the hit-trigger payload of two roster clips, but only for trigger 10000 and at most once
 * per animation release of each caster. The wave-of-destruction clip opens the caster's infused
 * window, launches a travelling wave aimed along the caster's yaw and applies a weapon coating for
 * the chosen school. The takers clip casts a vacuum slash through ElementalArts with the caster's
 * Element. RELEASES holds the last level and release generation that fired for each caster, so
 * repeated triggers in one release do nothing until a new generation starts or clear() is called.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.School;

import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Roster clips whose hit trigger casts a vacuum slash or a travelling wave.
 */
public final class LegacyRosterPayloads {
    /**
     * Clip that casts a vacuum slash with the caster's Element instead of a wave.
     */
    private static final String TAKERS =
            "biped_weaponart_takers_flames_shared_vacuum";
    /**
     * Weak keys let a caster's dedupe entry go away once the entity is no longer otherwise
     * referenced.
     */
    private static final WeakHashMap<LivingEntity, Release> RELEASES = new WeakHashMap<>();
    private static final EffectCombatProfile PROFILE = new EffectCombatProfile(
            "vacuum_slash_wave", 300000415, 20.0D, 10.0D, "long");

    private LegacyRosterPayloads() {}

    private static final String DESTRUCTION =
            "biped_weaponart_wave_of_destruction_shared_vacuum";

    /**
     * Any other trigger number, or a clip that owns() rejects, returns false, so cast() does
     * nothing for it.
     */
    public static boolean bound(String clip, int event) {
        return owns(clip) && event == 10000;
    }

    /**
     * Forgets every recorded release, so each caster's next bound trigger fires again.
     */
    public static void clear() {
        RELEASES.clear();
    }

    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int event) {
        if (!bound(clip, event) || !caster.isAlive()) {
            return false;
        }
        // Fire at most once per animation release.
        Release release = new Release(level, AnimationRelease.generation(caster));
        // A matching level and generation means this release already fired; a new generation or a
        // different level passes and replaces the entry.
        if (release.equals(RELEASES.get(caster))) {
            return false;
        }
        RELEASES.put(caster, release);
        // A caster without an attack-damage attribute casts with 0 damage in both branches.
        AttributeInstance attack = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        if (DESTRUCTION.equals(clip)) {
            School school = ArmamentsProperty.schoolOr(caster, School.GRAVITY);
            // spellShare with PATH uses SPELL_GAIN because PATH is not BEAM: attack 10 gives a
            // 15-damage wave.
            PROFILE.run(() -> {
                InfusedArts.mark(caster);
                float amount = InfusedArts.spellShare(
                        attack == null ? 0.0F : (float) attack.getValue(),
                        Morphs.Type.PATH);
                // Pitch 0 keeps the wave level; it starts 1.5 blocks ahead of the caster's feet.
                Vec3 aim = ForwardArcAim.direction(caster.getYRot(), 0.0F, false);
                WaveVariant variant = WaveVariant.of(11);
                EffectTicker.add(new TravellingWave(level, caster, Bursts.damage(caster),
                        amount, caster.position().add(aim.scale(1.5D)), aim,
                        variant.trail().block(), variant, school));
                ReviewedIgnitionSounds.play(level, caster.position(), school, "explosion");
            });
            WeaponArtCoatings.apply(caster, school.name());
            return true;
        }
        // An Element-less caster still gets a vacuum slash, cast as FIRE.
        Element selected = Element.of(caster);
        if (selected == Element.NONE) {
            selected = Element.FIRE;
        }
        final Element element = selected;
        PROFILE.run(() -> ElementalArts.castSelected(level, caster, ArtOrigin.ground(caster),
                attack == null ? 0.0F : (float) attack.getValue(), Morphs.Skill.VACUUM_SLASH,
                0.0F, element));
        return true;
    }

    public static boolean owns(String clip) {
        return TAKERS.equals(clip) || DESTRUCTION.equals(clip);
    }

    private record Release(ServerLevel level, long generation) {}
}
