package com.bk.arts.art;

/**
 * Lease tracking whether a weapon-art activity is still live. It stays valid while inside a
 * begin/finish transaction, or while bound to the current generation and its roster/portable
 * source is live; once invalidated it never becomes valid again.
 */
final class ArtActivityLease {
    /**
     * valid starts true and only ever changes to false; no path sets it back to true.
     */
    private boolean valid = true, bound, roster;
    private int depth;
    private long generation;

    void begin() {
        depth++;
    }

    void bind(long generation, boolean roster) {
        this.generation = generation;
        this.roster = roster;
        // A negative generation leaves the lease unbound, so it stays active only while inside a
        // transaction.
        bound = generation >= 0;
    }

    void finish(boolean success) {
        // A finish without a matching begin throws. A failed finish invalidates the lease even if
        // outer transactions stay open.
        if (depth <= 0) throw new IllegalStateException("Unbalanced art activity transaction");
        depth--;
        if (!success) valid = false;
    }

    boolean inside() {
        return depth > 0;
    }

    boolean active(boolean identity, long currentGeneration, boolean rosterLive, boolean portableLive) {
        // An identity mismatch ends the lease for good, even inside a transaction.
        if (!valid || !identity) { valid = false; return false; }
        if (depth > 0) return true;
        // The roster flag from bind picks which liveness counts; the other one is ignored.
        if (bound && currentGeneration == generation && (roster ? rosterLive : portableLive)) return true;
        valid = false; return false;
    }

    static final class Mirror {
        private long sequence = -1;
        private boolean live, equipmentSeen;

        boolean update(long next, boolean active) {
            // Stale or repeated sequence numbers are dropped. An accepted update also resets
            // equipmentSeen.
            if (next <= sequence) return false;
            sequence = next; live = active; equipmentSeen = false; return true;
        }

        boolean active(boolean identity) { return active(identity, true); }

        boolean active(boolean identity, boolean equipmentMatches) {
            // Once the equipment has matched, a later mismatch clears live. A mismatch before any
            // match only returns false.
            if (!identity) live = false;
            if (equipmentMatches) equipmentSeen = true;
            else if (equipmentSeen) live = false;
            return live && equipmentMatches;
        }
    }
}
