/*
 * Casts a frost charge on the server. Clip names ending in "attack1" hand off to a frost slash
 * along the caster's look and return early. Any other clip bursts about one block ahead of the
 * body's facing, with its height snapped to nearby ground, plays an explosion sound there and hits
 * targets within the radius through the combat profile.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** attack1 clips cast a frost slash; other clips burst a frost charge on the ground ahead. */
public final class FrostCharge {
    /**
     * A single shared visual spec, built once, is used by every burst.
     */
    private static final FlightSpec BLAST_VISUAL =
            SkillFx.spec(School.FROST, FlightSpec.Tier.MID, 1.1f, 12, 6);
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private FrostCharge() {}

    public static void cast(ServerLevel level, LivingEntity caster, String clip, float health,
            EffectCombatProfile profile, int durationTicks) {
        if (clip.endsWith("attack1")) {
            ElementalArts.slashLook(caster, ReviewedArtVariants.wake(EffectStageConfig.SchoolChoice.FROST), durationTicks);
            return;
        }
        // This is a horizontal unit vector from the body yaw, so approximate is one block ahead
        // and only its height is replaced by the ground level.
        Vec3 forward = Vec3.directionFromRotation(0f, WeaponDirection.bodyYaw(caster));
        Vec3 approximate = caster.position().add(forward);
        Vec3 center = new Vec3(approximate.x, Bursts.groundNear(level, approximate), approximate.z);
        ReviewedIgnitionSounds.play(level, center, School.FROST, "explosion");
        // The radius comes from the reviewed sizes with the six-block radius as fallback; with a
        // null profile the burst is still shown but nobody is hit.
        ExplosionFx.burstRadius(level, caster, BLAST_VISUAL, center, UP,
                ReviewedEffectSizes.radius(clip, 3, ExplosionSize.SIX_BLOCKS.radius()), health, target -> {
                    if (profile != null) profile.hit(target, caster, center);
                });
    }
}
