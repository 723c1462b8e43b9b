package com.bk.arts.art;

/** Server-authoritative button state for weapon-art activation and continuations. */
public final class ArtInputState {
    /**
     * Starts held, so a press is refused until a release arrives. The press that began the art is
     * already counted.
     */
    public boolean artHeld = true;
    public boolean primaryHeld;
    public boolean secondaryHeld;
    public boolean primaryUsed;
    public boolean secondaryUsed;

    /** Accepts only a press/release edge that changes the tracked state; other inputs pass. */
    public boolean accept(ArtInput input) {
        return switch (input) {
            case ART_PRESS -> { if (artHeld) yield false; artHeld = true; yield true; }
            case ART_RELEASE -> { if (!artHeld) yield false; artHeld = false; yield true; }
            // The used flags are set on press and never cleared by a release; only
            // rejectContinuation clears them.
            case ATTACK_CLICK -> { if (primaryHeld) yield false; primaryHeld = true; primaryUsed = true; yield true; }
            case ATTACK_RELEASE -> { if (!primaryHeld) yield false; primaryHeld = false; yield true; }
            case RIGHT_CLICK -> { if (secondaryHeld) yield false; secondaryHeld = true; secondaryUsed = true; yield true; }
            case RIGHT_RELEASE -> { if (!secondaryHeld) yield false; secondaryHeld = false; yield true; }
            // ALT_CLICK has no tracked state and is always accepted.
            default -> true;
        };
    }

    /** Clears every held and used flag. */
    public void rejectContinuation() { artHeld = secondaryUsed = primaryUsed = secondaryHeld = primaryHeld = false; }
}
