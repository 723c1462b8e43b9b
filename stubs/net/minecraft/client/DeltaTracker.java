// Stand-in for Minecraft 1.21.1 (net.minecraft.client.DeltaTracker): how far a frame is between two game
// ticks (the partial tick), and the ticks a frame took.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Timer(0.0F);
    DeltaTracker ONE = new Timer(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A frame at a set partial tick. */
    final class Timer implements DeltaTracker {
        private float partialTick;
        private float deltaTicks = 1.0F;

        public Timer(float partialTick) { this.partialTick = partialTick; }

        public void advance(float partialTick, float deltaTicks) {
            this.partialTick = partialTick;
            this.deltaTicks = deltaTicks;
        }

        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
        @Override public float getRealtimeDeltaTicks() { return deltaTicks; }
    }
}
