// Stand-in for Minecraft 1.21.1 (net.minecraft.client.DeltaTracker): how far a frame is between two game
// ticks (the partial tick), and the ticks a frame took.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** A frame at a set partial tick. */
    final class Timer implements DeltaTracker {
        private float partialTick;

        public Timer(float partialTick) { this.partialTick = partialTick; }

        /**
         * runsNormally is ignored and the set value always comes back, where the game's timer also
         * takes pausing into account.
         */
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
