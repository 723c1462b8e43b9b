// Stand-in for Minecraft 1.21.1 (net.minecraft.util.RandomSource): a seeded random source.
package net.minecraft.util;

import java.util.Random;

/**
 * Only five draws; Minecraft's also offers setSeed, nextLong, nextGaussian and fork.
 */
public interface RandomSource {
    static RandomSource create() { return create(System.nanoTime()); }
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt() { return r.nextInt(); }
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
        };
    }
    int nextInt();
    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
}
