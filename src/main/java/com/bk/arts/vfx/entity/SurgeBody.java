/*
 * Names the body drawn for a surge, carries whether that body is dark, and maps bodies to and from
 * synced ordinals and from a flight spec to its body.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

/**
 * The look SurgeRenderer gives a surge: nothing (a blade drawn by its flight particles), a marble,
 * a plain glowing core, a core in a flame shell, a dark core in a flame shell, or a dark core
 * collapsing into the implode shell. Dark bodies draw translucent, since an additive dark core would
 * vanish. The ordinal is synced, so new bodies go at the end.
 */
public enum SurgeBody {
    NONE(false), MARBLE(false), SOLID(false), FLAME(false), SHADOW(true), COLLAPSING(true);

    /**
     * Cached because values() builds a new array on each call.
     */
    private static final SurgeBody[] VALUES = values();
    private final boolean dark;

    SurgeBody(boolean dark) {
        this.dark = dark;
    }

    public boolean isDark() {
        return dark;
    }

    /** The body with this ordinal; an unknown one (from a newer peer) draws nothing. */
    public static SurgeBody byOrdinal(int ordinal) {
        // Negative or out-of-range ordinals fall back to NONE rather than throwing.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NONE;
    }

    /**
     * The body a flight spec implies: the MARBLE figure rolls as a marble, the other box figures
     * are cores (collapsing for gravity, a shadow flame for dark and death, a flame for fire
     * styles), and blades, arcs and rings have no body of their own.
     */
    public static SurgeBody of(FlightSpec spec) {
        if (spec == null || !spec.figure().isBoxes()) return NONE;
        // MARBLE is checked before the school, so a marble of any art, gravity included, stays a
        // marble.
        if (spec.figure() == FlightSpec.Figure.MARBLE) return MARBLE;
        School.Art art = spec.school().art;
        if (art == School.Art.GRAVITY) return COLLAPSING;
        if (art == School.Art.DARK || art == School.Art.DEATH) return SHADOW;
        return spec.isFire() ? FLAME : SOLID;
    }
}
