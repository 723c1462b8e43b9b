/*
 * Runs a ground-bound frost area that hurts living entities on a fixed pulse. cast snaps the
 * origin to the ground, sends one BLIZZARD packet and a launch sound, then ticks the new instance
 * once at once, so age 0 pulses on the cast tick. Only if that first tick does not finish is the
 * instance handed to EffectTicker, which keeps calling tick. Each pulse gathers candidates in a
 * box around the cylinder, filters them by canHit and by horizontal distance, hurts them and
 * reports each hurt through onHit, inside the cast's combat profile when there was one.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A blizzard standing on the ground where it was cast: a 3-block-high cylinder of frost, 3, 4.5
 * or 6 blocks in radius for the small, medium and heavy size classes. Every `every` ticks, from
 * the cast tick on, it hurts everything inside. The clients get one BLIZZARD packet with
 * f = {duration, radius, height, every, size}.
 */
public final class WeaponArtBlizzard implements TickingEffect {
    /**
     * Indexed by size, which must be 0, 1 or 2; any other size makes cast throw before anything is
     * sent.
     */
    private static final double[] RADII = {3.0, 4.5, 6.0};
    private static final double HEIGHT = 3.0;
    private static final FlightSpec VISUAL = FlightSpec.of(School.FROST, FlightSpec.Tier.MID, 1.2F, 0.3F, 0, 1.0F,
            10, 6);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 center;
    private final double radius;
    private final float damage;
    private final int duration;
    private final int every;
    private final BiConsumer<LivingEntity, Vec3> onHit;
    /** The profile the cast ran in, re-entered for every pulse; null outside one. */
    private final EffectCombatProfile profile = EffectCombatProfile.current();
    /**
     * Ticks run so far; compared with every to time pulses and with duration to end the effect.
     */
    private int age;

    private WeaponArtBlizzard(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float damage,
            int duration, int every, BiConsumer<LivingEntity, Vec3> onHit) {
        this.level = level;
        this.caster = caster;
        this.center = center;
        this.radius = radius;
        this.damage = damage;
        this.duration = duration;
        this.every = every;
        this.onHit = onHit;
    }

    /**
     * Raises the blizzard on the ground under origin. onHit receives each target that was hurt
     * and the point of the hit, the target's centre.
     */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, float damage, int duration, int every,
            int size, BiConsumer<LivingEntity, Vec3> onHit) {
        // A caster in another level is refused, so the area and the hurt checks always use the
        // caster's level.
        if (level == null || caster == null || caster.level() != level) return;
        double radius = RADII[size];
        Vec3 center = new Vec3(origin.x, Bursts.groundNear(level, origin.add(0, 0.5, 0)), origin.z);
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.BLIZZARD, VISUAL, center, new Vec3(0, 1, 0), 0,
                duration, (float) radius, (float) HEIGHT, every, size));
        ReviewedIgnitionSounds.play(level, center, School.FROST, "launch");
        WeaponArtBlizzard blizzard = new WeaponArtBlizzard(level, caster, center, radius, damage, duration, every,
                onHit);
        // With duration 1 the first tick pulses and returns true, so the blizzard never enters
        // EffectTicker.
        if (!blizzard.tick()) EffectTicker.add(blizzard);
    }

    @Override
    public boolean tick() {
        // A removed caster, or one that changed level, ends the effect at once with no further
        // pulse.
        if (caster.isRemoved() || caster.level() != level) return true;
        // every must be above zero whenever damage is. Example: every 10 and duration 40 pulse at
        // ages 0, 10, 20 and 30, and the tick that raises age to 40 ends it. With zero damage the
        // area still lasts its duration but never pulses.
        if (damage > 0 && age % every == 0) {
            if (profile == null) pulse();
            else profile.run(this::pulse);
        }
        return ++age >= duration;
    }

    private void pulse() {
        boolean struck = false;
        // The box reaches half a block below the ground point and HEIGHT above it; its corners lie
        // outside the cylinder, and the distance test below drops targets there.
        AABB area = new AABB(center.x - radius, center.y - 0.5, center.z - radius,
                center.x + radius, center.y + HEIGHT, center.z + radius);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
            // The cylinder: the target's nearest horizontal point must lie inside the radius.
            AABB body = target.getBoundingBox();
            // dx is the gap along X from the centre to the body box, and is 0 when the centre lies
            // within the box's X span. Example: radius 3, a body whose minX is 2.8 past the centre
            // and whose Z span covers the centre gives 2.8² = 7.84 ≤ 9, so it is hit.
            double dx = Math.max(Math.max(body.minX - center.x, 0.0), center.x - body.maxX);
            double dz = Math.max(Math.max(body.minZ - center.z, 0.0), center.z - body.maxZ);
            if (dx * dx + dz * dz > radius * radius) continue;
            // Pulses come faster than the usual hurt cooldown, so it is cleared first.
            target.invulnerableTime = 0;
            // A refused hurt neither counts toward the impact sound nor reaches onHit.
            if (!target.hurt(Bursts.damage(caster), damage)) continue;
            struck = true;
            onHit.accept(target, body.getCenter());
        }
        // At most one impact sound per pulse, played only when at least one target was hurt.
        if (struck) ReviewedIgnitionSounds.play(level, center.add(0, 1.0, 0), School.FROST, "impact");
    }

    /**
     * Excludes the caster, dead entities, spectators and allies in either direction; between two
     * players the caster's canHarmPlayer decides.
     */
    private boolean canHit(LivingEntity target) {
        return target != caster && target.isAlive() && !target.isSpectator()
                && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                && (!(caster instanceof Player owner) || !(target instanceof Player other)
                || owner.canHarmPlayer(other));
    }
}
