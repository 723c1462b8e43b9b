/*
 * Holds a fixed lookup of travelling-wave settings keyed by integer id. Each WaveVariant record
 * bundles geometry, timing, sound and spike-shape numbers with a Trail that supplies the block and
 * particle choices. Callers fetch a row through of(id) and read its components; the table is built
 * once when the class loads and never changes.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxDensity;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * One row of the travelling-wave parameter table. Distances are in blocks, times in ticks.
 * Rank offsets are fractions of the half width and rankLeans must be at least as long.
 */
public record WaveVariant(Trail trail, WaveSounds.Style soundStyle, double standoff, int length, double width,
                          double rowsPerTick, double rowStep, int spikeDelay, int travelEvery, int smokeTicks,
                          int openingPuffs, int puffsPerTick, double spawnHeight, double riseSpeed, boolean surges,
                          float nearRise, float farRise, int spikeHold, int spikeSink, double[] rankOffsets,
                          float[] rankLeans, float sizeBase, float sizeSpread, float skewRange, int stoneChips,
                          float surgeScale) {

    /**
     * What a wave leaves behind: its spike block, vent smoke and the dressing around a vent. The
     * wave's surges take the trail's school, and MAGMA erupts as fire.
     */
    public enum Trail {
        /**
         * Each trail's spikeId must name the same block its supplier returns, because spike
         * entities store the id while block() gives the placed state.
         */
        FROST("minecraft:packed_ice", () -> Blocks.PACKED_ICE, ParticleTypes.SNOWFLAKE, ParticleTypes.ITEM_SNOWBALL),
        ENDER("minecraft:obsidian", () -> Blocks.OBSIDIAN, ParticleTypes.REVERSE_PORTAL, ParticleTypes.PORTAL),
        WIND("minecraft:smooth_stone", () -> Blocks.SMOOTH_STONE, ParticleTypes.CLOUD, ParticleTypes.POOF),
        SCULK("minecraft:sculk", () -> Blocks.SCULK, ParticleTypes.SCULK_SOUL, ParticleTypes.SCULK_CHARGE_POP),
        CRYSTAL("minecraft:amethyst_block", () -> Blocks.AMETHYST_BLOCK, ParticleTypes.END_ROD, ParticleTypes.ELECTRIC_SPARK),
        MAGMA("minecraft:magma_block", () -> Blocks.MAGMA_BLOCK, ParticleTypes.LARGE_SMOKE, ParticleTypes.FLAME);

        private final String spikeId;
        /**
         * Stored as a Supplier so the Blocks field is read only when block() is called, not when
         * the enum is initialised.
         */
        private final Supplier<Block> block;
        private final ParticleOptions particle;
        private final ParticleOptions dressing;

        Trail(String spikeId, Supplier<Block> block, ParticleOptions particle, ParticleOptions dressing) {
            this.spikeId = spikeId;
            this.block = block;
            this.particle = particle;
            this.dressing = dressing;
        }

        public BlockState block() {
            // Returns the block's default state, so no block properties are set.
            return block.get().defaultBlockState();
        }

        /** Registry id of block(), as the spike entity stores it. */
        public String spikeId() {
            return spikeId;
        }

        /** The smoke a vent puffs. */
        public ParticleOptions particle() {
            return particle;
        }

        /** Two loose dressing particles around a vent, once per smoking tick. */
        public void dress(ServerLevel level, Vec3 at) {
            // Sends a count of 2 with spreads of 0.3, 0.2 and 0.3 blocks on x, y and z and a speed
            // of 0.02.
            VfxDensity.send(level, dressing, at.x, at.y, at.z, 2, 0.3, 0.2, 0.3, 0.02);
        }
    }

    /**
     * Variant 11: the shared vacuum wave of Wave of Destruction. Fourteen 3-wide rows, one and a
     * half per tick, obsidian needles in three ranks with a surge every fourth row.
     */
    private static final Map<Integer, WaveVariant> TABLE = Map.of(
            11, new WaveVariant(Trail.ENDER, WaveSounds.Style.ENDER, 1.0, 14, 3.0,
                    1.5, 1.0, 2, 2, 6,
                    4, 1, 0.1, 0.06, true,
                    3.0F, 6.0F, 8, 6, new double[]{0.35, 0.7, 1.0},
                    new float[]{8.0F, 16.0F, 24.0F}, 0.7F, 0.35F, 10.0F, 2,
                    0.9F));

    /** The variant with this table id; an id without a row throws IllegalArgumentException. */
    public static WaveVariant of(int id) {
        // Map.of makes TABLE immutable, so id 11 is the only row; its rankOffsets scale the
        // 1.5-block half width to 0.525, 1.05 and 1.5 blocks, and at 1.5 rows per tick its 14 rows
        // span about ten ticks.
        WaveVariant variant = TABLE.get(id);
        if (variant == null) throw new IllegalArgumentException("No travelling-wave variant " + id);
        return variant;
    }
}
