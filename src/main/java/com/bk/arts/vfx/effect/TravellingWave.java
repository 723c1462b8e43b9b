/*
 * Drives a ground wave that advances row by row from a point ahead of the caster, using a
 * fractional row budget so a wave can place fewer or more than one row per tick. Each new row is
 * snapped to the ground, damages entities in its box, may open a smoke vent, and is queued to
 * raise spikes after a delay. The alreadyHit set is shared by all rows, so an entity is damaged at
 * most once per wave. tick reports completion only once every row is placed and both the vent and
 * pending lists have drained.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A wave that travels forward along a line: each row is placed on the ground,
 * damages living entities in its footprint once, and after a delay raises
 * spikes on both sides, with optional vent smoke and surges by the
 * {@link WaveVariant}.
 */
public class TravellingWave implements TickingEffect {

    /** Distance unit per row, scaled by the variant's row step. */
    private static final double STEP = 1.0;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final String reaction;
    private final DamageSource damageSource;
    private final float damage;
    private final Vec3 origin;
    private final Vec3 forward;
    private final Vec3 side;
    private final int length;
    private final double halfWidth;
    private final BlockState spikeBlock;
    private final String spikeBlockId;
    private final WaveVariant variant;
    private final School schoolOverride;

    /**
     * Set.add returns false for an entity already struck by an earlier row, which is how hit skips
     * repeats.
     */
    private final Set<LivingEntity> alreadyHit = new HashSet<>();

    /** A smoke vent left at a row for a number of ticks. */
    private static final class Vent {
        final Vec3 pos;
        int ticksLeft;

        Vent(Vec3 pos, int ticksLeft) {
            this.pos = pos;
            this.ticksLeft = ticksLeft;
        }
    }

    /** A row whose spikes are still waiting for their delay to run out. */
    private static final class PendingSpikes {
        final Vec3 at;
        final int row;
        final float progress;
        int ticksLeft;

        PendingSpikes(Vec3 at, int row, float progress, int ticksLeft) {
            this.at = at;
            this.row = row;
            this.progress = progress;
            this.ticksLeft = ticksLeft;
        }
    }

    private final List<Vent> vents = new ArrayList<>();
    private final List<PendingSpikes> pending = new ArrayList<>();
    /**
     * step counts rows placed, from 0 up to length; rowBudget keeps the fractional remainder, so
     * 0.5 rows per tick places a row every second tick and 2.5 places two or three.
     */
    private int step;
    private double rowBudget;
    /** Size scale per rank when surging, capped at the last entry. */
    private static final float[] RANK_SCALE = {1.00F, 0.857F, 0.714F};

    /**
     * Counts spikes calls in release order, separately from step; its value mod 4 chooses surge
     * rows, its value mod the rank count chooses the skipped rank, and its parity chooses chip
     * rows.
     */
    private int chippedRow;

    public static BlockState deepslate() {
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    public TravellingWave(ServerLevel level, LivingEntity caster, DamageSource damageSource, float damage,
                          Vec3 origin, Vec3 forward, BlockState spikeBlock, WaveVariant variant) {
        this(level, caster, damageSource, damage, origin, forward, spikeBlock, variant, null);
    }

    /** Same wave, with surges drawn in the given school when it is not null. */
    public TravellingWave(ServerLevel level, LivingEntity caster, DamageSource damageSource, float damage,
                          Vec3 origin, Vec3 forward, BlockState spikeBlock, WaveVariant variant,
                          School schoolOverride) {
        this.schoolOverride = schoolOverride;
        this.level = level;
        this.caster = caster;
        this.reaction = StaggerContext.capture(caster);
        this.damageSource = damageSource;
        this.damage = damage;
        this.forward = forward;
        // Rotates forward 90 degrees in the horizontal plane, mapping (x, z) to (-z, x); forward
        // (0, 0, 1) gives side (-1, 0, 0). The y part is dropped.
        this.side = new Vec3(-forward.z, 0, forward.x);
        this.variant = variant;
        // The stored origin is pushed ahead by the standoff, so row 1 sits standoff plus one
        // rowStep in front of the given point.
        this.origin = origin.add(forward.scale(variant.standoff()));
        this.length = variant.length();
        this.halfWidth = variant.width() / 2.0;
        this.spikeBlock = spikeBlock;
        this.spikeBlockId = variant.trail().spikeId();
    }

    @Override
    public boolean tick() {
        rowBudget += variant.rowsPerTick();
        // Any budget left over once step reaches length is simply ignored.
        while (rowBudget >= 1.0 && step < length) {
            rowBudget -= 1.0;
            step++;
            // Row n lies n times rowStep past the shifted origin; with rowStep 1.5, row 4 sits 6
            // blocks out. No row is ever placed at distance zero.
            double distance = step * STEP * variant.rowStep();
            Vec3 rowCenter = origin.add(forward.scale(distance));
            double groundY = groundLevelNear(rowCenter);
            Vec3 at = new Vec3(rowCenter.x, groundY, rowCenter.z);
            openVents(at);
            // progress is step over length as a float, so with length 8, row 2 gets 0.25 and the
            // last row gets 1.0.
            pending.add(new PendingSpikes(at, step, (float) step / length, variant.spikeDelay()));
            hit(at);
        }
        releasePending();
        smoke();
        // Returning true ends the effect, so vents and spikes still pending after the last row
        // keep it alive.
        return step >= length && vents.isEmpty() && pending.isEmpty();
    }

    /** Raises the spikes of every pending row whose delay has run out. */
    private void releasePending() {
        Iterator<PendingSpikes> it = pending.iterator();
        while (it.hasNext()) {
            PendingSpikes p = it.next();
            // The counter is decremented before the test, and releasePending runs after rows are
            // placed in the same tick, so a delay of 1 or less raises spikes on the very tick the
            // row appears.
            if (--p.ticksLeft <= 0) {
                spikes(p.at, p.progress);
                WaveSounds.travel(level, p.at, variant.soundStyle(), p.row, variant.travelEvery());
                it.remove();
            }
        }
    }

    private void openVents(Vec3 at) {
        // With zero or negative smokeTicks no vent opens, so such a variant never holds the wave
        // open for smoke.
        if (variant.smokeTicks() <= 0) {
            return;
        }
        vents.add(new Vent(at, variant.smokeTicks()));
    }

    /** Puffs smoke from each open vent, more on its first tick. */
    private void smoke() {
        var it = vents.iterator();
        while (it.hasNext()) {
            Vent v = it.next();
            // ticksLeft equals smokeTicks only before its first decrement, which singles out the
            // opening tick.
            int puffs = v.ticksLeft == variant.smokeTicks()
                    ? variant.openingPuffs() : variant.puffsPerTick();
            for (int i = 0; i < puffs; i++) {
                // Offsets fall within plus or minus 0.175, and the sideways velocity is 0.3 of
                // that offset, so puffs drift outward from the vent.
                double ox = (level.random.nextDouble() - 0.5) * 0.35;
                double oz = (level.random.nextDouble() - 0.5) * 0.35;
                VfxDensity.send(level,
                        variant.trail().particle(),
                        v.pos.x + ox, v.pos.y + variant.spawnHeight(), v.pos.z + oz,
                        0, ox * 0.3, variant.riseSpeed(), oz * 0.3, 1.0);
            }
            variant.trail().dress(level, v.pos.add(0.0, variant.spawnHeight(), 0.0));
            v.ticksLeft--;
        }
        // Removal happens after the loop, so a vent with smokeTicks 1 puffs exactly once.
        vents.removeIf(v -> v.ticksLeft <= 0);
    }

    private double groundLevelNear(Vec3 nearPos) {
        return Bursts.groundNear(level, nearPos);
    }

    private void spikes(Vec3 rowCenter, float progress) {
        int row = chippedRow++;
        // Surges fire on released rows 1, 5, 9 and so on.
        if (variant.surges() && row % 4 == 1) {
            surges(rowCenter, progress, row);
        }
        // Rise is interpolated linearly: nearRise 2, farRise 6 and progress 0.5 round to 4.
        int rise = Math.round(variant.nearRise() + progress * (variant.farRise() - variant.nearRise()));
        int hold = variant.spikeHold() + 2;
        int sink = variant.spikeSink();
        BlockParticleOption chipDust = new BlockParticleOption(ParticleTypes.BLOCK, spikeBlock);
        // Turns forward into a yaw in degrees; (0, 0, 1) gives 0 and (-1, 0, 0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
        double[] offs = variant.rankOffsets();
        float[] leans = variant.rankLeans();
        // sign takes only the values -1 and 1, so each rank is mirrored on both sides of the row.
        for (int sign = -1; sign <= 1; sign += 2) {
            for (int rank = 0; rank < offs.length; rank++) {
                // When surging, one rank per side is left out, rotating with the row: with three
                // ranks, row 0 skips rank 0 and row 1 skips rank 1.
                if (variant.surges() && rank == row % offs.length) {
                    continue;
                }
                // Offsets are fractions of halfWidth: width 4 and rank offset 0.5 put the spike 1
                // block off center.
                Vec3 spot = rowCenter.add(side.scale(sign * offs[rank] * halfWidth));
                float tilt = sign * leans[rank];
                float size = (variant.sizeBase() + level.random.nextFloat() * variant.sizeSpread())
                        * (variant.surges() ? RANK_SCALE[Math.min(rank, RANK_SCALE.length - 1)] : 1f);
                float spin = variant.surges() ? 0f : level.random.nextFloat() * 360f;
                float curve = (level.random.nextFloat() - 0.5f) * 2f * variant.skewRange();
                SpikeEntity s = new SpikeEntity(level, spot.x, spot.y, spot.z, size, spin, yaw, tilt, curve, rise, hold, sink);
                s.setBlockId(spikeBlockId);
                if (variant.surges()) {
                    s.setNeedle(true);
                    s.setBuried(0.5F);
                }
                level.addFreshEntity(s);
                // Chip bursts appear only on even-numbered released rows.
                int chips = (row & 1) == 0 ? variant.stoneChips() : 0;
                for (int c = 0; c < chips; c++) {
                    double arm = sign * (0.08 + level.random.nextDouble() * 0.16);
                    Vec3 flick = side.scale(arm).add(forward.scale((level.random.nextDouble() - 0.5) * 0.16));
                    VfxDensity.send(level, chipDust, spot.x, spot.y + 0.15 + level.random.nextDouble() * 0.5, spot.z,
                            0, flick.x, 0.16 + level.random.nextDouble() * 0.16, flick.z, 1.0);
                }
                VfxDensity.send(level, chipDust, spot.x, spot.y + 0.1, spot.z,
                        variant.surges() ? 1 : 2, 0.25, 0.05, 0.25, 0.02);
            }
        }
    }

    private void surges(Vec3 rowCenter, float progress, int row) {
        surgeAt(rowCenter, progress);
    }

    /** Sends one surge at a row, in the trail's school or the override school. */
    private void surgeAt(Vec3 spot, float progress) {
        // Uses the same near-to-far interpolation as spikes, so a surge rises to match its row's
        // spikes.
        int rise = Math.round(variant.nearRise() + progress * (variant.farRise() - variant.nearRise()));
        FlightSpec erupt = switch (variant.trail()) {
            case FROST -> FlightSpec.of(School.FROST,
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
            case ENDER -> FlightSpec.of(School.GRAVITY,
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
            case WIND -> FlightSpec.of(School.WIND,
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
            case SCULK -> FlightSpec.of(School.DARK,
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
            case CRYSTAL -> FlightSpec.of(School.GLINT,
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
            default -> FlightSpec.fire(
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
        };
        // A non-null override replaces the school chosen from the trail.
        FlightSpec roster = erupt;
        if (schoolOverride != null) {
            roster = FlightSpec.of(schoolOverride,
                FlightSpec.Tier.MID, 1.35f, 0.2f, 0, 0f, 0, 0);
        }
        double groundY = Bursts.groundNear(level, spot);
        FlightPacket.surge(level, roster,
            new Vec3(spot.x, groundY, spot.z), forward, rise, variant.spikeHold(), variant.spikeSink(),
            variant.surgeScale());
    }

    private void hit(Vec3 rowCenter) {
        // Non-finite or non-positive damage skips hit testing entirely, so nothing is added to
        // alreadyHit.
        if (!Float.isFinite(damage) || damage <= 0f) {
            return;
        }
        // The box is axis-aligned and not turned with forward: halfWidth 2 gives a 5 by 5
        // footprint, from 1 below the ground point to 2.5 above it.
        AABB box = new AABB(
                rowCenter.x - halfWidth - 0.5, rowCenter.y - 1.0, rowCenter.z - halfWidth - 0.5,
                rowCenter.x + halfWidth + 0.5, rowCenter.y + 2.5, rowCenter.z + halfWidth + 0.5);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != caster && e.isAlive() && !e.isAlliedTo(caster))) {
            // Marking happens before hurt, so a target whose hurt call fails is not tried again by
            // later rows.
            if (!alreadyHit.add(target)) {
                continue;
            }
            // Clearing the invulnerability window lets the hit land even if the target was damaged
            // moments before.
            target.invulnerableTime = 0;
            if (target.hurt(damageSource, damage)) {
                VfxPoise.effectHit(target, caster, damage, reaction, rowCenter);
            }
        }
    }
}
