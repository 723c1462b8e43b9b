/*
 * Deals one radial damage pulse around a fixed center, then moves each damaged target horizontally
 * over a set number of ticks. cast reads bands from JSON, sorts and checks them, sends the visual
 * packet and sound, and registers the effect with EffectTicker. On the first tick, begin picks
 * targets, damages each with its innermost covering band and records a Travel for it. Every tick
 * then moves each recorded target by an equal share of its distance. The effect ends once age
 * reaches duration, or earlier if the caster dies, is removed or changes level.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Radial gravity bands. Each target is damaged once by the innermost band that contains it, then pushed or
 * pulled horizontally in even steps over the pulse duration.
 */
public final class GravityPulse implements TickingEffect {
    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 center;
    private final List<Band> bands;

    /**
     * radius is the band's outer edge measured from the center; distance is the most horizontal
     * travel a target hit by this band can receive.
     */
    public record Band(double radius, double distance, EffectCombatProfile profile) {}
    private record Travel(LivingEntity target, Vec3 direction, double distance) {}

    private final List<Travel> movements = new ArrayList<>();
    private final float damage;
    /**
     * +1 pushes targets away from the center and -1 pulls them toward it; cast rejects any other
     * value.
     */
    private final int sign;
    private final int duration;
    private int age;

    private GravityPulse(ServerLevel level, LivingEntity caster, Vec3 center,
            List<Band> bands, float damage, int sign, int duration) {
        this.level = level;
        this.caster = caster;
        this.center = center;
        this.bands = List.copyOf(bands);
        this.damage = damage;
        this.sign = sign;
        this.duration = duration;
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 center, FlightSpec visual,
            JsonArray input, float damage, int sign, int duration) {
        List<Band> bands = new ArrayList<>();
        for (JsonElement item : input) {
            JsonObject row = item.getAsJsonObject();
            bands.add(new Band(row.get("radius").getAsDouble(), row.get("distance").getAsDouble(),
                    EffectCombatProfile.named(row.get("profile").getAsString())));
        }
        // Ascending order lets begin take the first band whose radius covers a target, which is
        // the innermost one, and makes the last band the outermost.
        bands.sort(Comparator.comparingDouble(Band::radius));
        // duration must be 1 to 40 ticks, and radius and distance must be finite and within 32, so
        // per-tick steps stay bounded.
        if (bands.isEmpty() || duration < 1 || duration > 40 || Math.abs(sign) != 1) {
            throw new IllegalArgumentException("Invalid gravity pulse");
        }
        if (bands.stream().anyMatch(band -> !Double.isFinite(band.radius()) || band.radius() <= 0
                        || band.radius() > 32 || !Double.isFinite(band.distance())
                        || band.distance() < 0 || band.distance() > 32)) {
            throw new IllegalArgumentException("Invalid gravity band");
        }
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual, center,
                new Vec3(0, 0, 1), 0, 4, (float) bands.get(bands.size() - 1).radius(), sign, duration));
        ReviewedIgnitionSounds.play(level, center, visual.school(), "impact");
        EffectTicker.add(new GravityPulse(level, caster, center, bands, damage, sign, duration));
    }

    private boolean eligible(LivingEntity target) {
        return target != caster && target.isAlive() && !target.isRemoved() && !target.isSpectator()
                && !caster.isAlliedTo(target) && !target.isAlliedTo(caster)
                && (!(caster instanceof Player player) || !(target instanceof Player other) || player.canHarmPlayer(other));
    }

    private void begin() {
        double outer = bands.get(bands.size() - 1).radius();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(outer), this::eligible)) {
            Vec3 delta = target.getBoundingBox().getCenter().subtract(center);
            double distance = delta.length();
            Band band = null;
            // With bands of radius 3 and 6, a target 5 blocks away gets the radius-6 band, while
            // one 7 blocks away gets none and is skipped.
            for (Band candidate : bands) {
                if (distance <= candidate.radius()) {
                    band = candidate;
                    break;
                }
            }
            if (band == null || level.clip(new ClipContext(center, target.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;

            // Velocity is saved before hurt and restored in finally, so vanilla knockback from the
            // damage is discarded even if hurt throws; hurtMarked makes the restored motion reach
            // the client.
            Vec3 old = target.getDeltaMovement();
            boolean[] accepted = {false};
            EffectCombatProfile profile = band.profile();
            DamageSource source = caster instanceof Player player ? caster.damageSources().playerAttack(player)
                    : caster.damageSources().mobAttack(caster);
            try {
                profile.run(() -> {
                    if (target.hurt(source, damage)) {
                        accepted[0] = true;
                        profile.hit(target, caster, center);
                    }
                });
            } finally {
                target.setDeltaMovement(old);
                target.hurtMarked = true;
            }
            // Targets that refused the damage, such as invulnerable ones, are not moved.
            if (!accepted[0]) continue;

            Vec3 flat = new Vec3(delta.x, 0, delta.z);
            double length = flat.length();
            // A target straight above or below the center has no horizontal direction to move in.
            if (length < 1.0E-6) continue;
            double resistance = Math.max(0.0, Math.min(1.0,
                    target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
            // A pull stops about 0.6 blocks short of the center. For example, band distance 4,
            // horizontal distance 3, sign -1 and resistance 0.5 gives min(4, 2.4) × 0.5 = 1.2
            // blocks.
            double travel = Math.min(band.distance(), sign < 0 ? Math.max(0, length - 0.6) : band.distance())
                    * (1.0 - resistance);
            if (travel > 0) movements.add(new Travel(target, flat.scale(sign / length), travel));
        }
    }

    @Override
    public boolean tick() {
        // These checks come before begin, so if the caster is already dead on the first tick
        // nobody is damaged.
        if (age >= duration || !caster.isAlive() || caster.isRemoved() || caster.level() != level) return true;
        if (age == 0) begin();
        for (Travel travel : movements) {
            // Targets that became dead, removed or allied lose their remaining steps, while the
            // other targets keep moving.
            if (!eligible(travel.target()) || travel.target().level() != level) continue;
            Vec3 old = travel.target().getDeltaMovement();
            // Each step is distance/duration, so full travel takes duration ticks. MoverType.SELF
            // respects collisions, so a blocked target covers less ground; restoring velocity
            // afterwards keeps the step from turning into momentum.
            travel.target().move(MoverType.SELF, travel.direction().scale(travel.distance() / duration));
            travel.target().setDeltaMovement(old);
            travel.target().hurtMarked = true;
        }
        return ++age >= duration;
    }
}
