/*
 * Pairs each surge palette with a school and reads that school's colour at one fixed stop index as
 * the surge tint; FIRE is the only entry.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.flight.School;

/**
 * The colour a surge is tinted with before a flight spec gives it its school's: the school's
 * seventh colour stop, bright enough to read additively.
 */
public enum SurgePalette {
    FIRE(School.FIRE);

    /** The colour stop a surge is tinted with. */
    static final int TINT_STOP = 6;

    private final School school;

    SurgePalette(School school) {
        this.school = school;
    }

    /**
     * Read through School.stop on each call, not stored, so the tint follows whatever that stop
     * holds.
     */
    public int tint() {
        return school.stop(TINT_STOP);
    }
}
