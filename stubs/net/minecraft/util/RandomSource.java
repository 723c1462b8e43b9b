// Stand-in for Minecraft 1.21.1 (net.minecraft.util.RandomSource): a seeded random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(System.nanoTime()); }
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt() { return r.nextInt(); }
            public int nextInt(int bound) { return r.nextInt(bound); }
            public long nextLong() { return r.nextLong(); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
            public double nextGaussian() { return r.nextGaussian(); }
        };
    }
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
    double nextGaussian();
    default int nextIntBetweenInclusive(int lo, int hi) { return nextInt(hi - lo + 1) + lo; }
    default double triangle(double c, double spread) { return c + spread * (nextDouble() - nextDouble()); }
}
