/*
 * Holds the one body shape, NONE, that a surge may be created with.
 */
package com.bk.arts.vfx.entity;

/** The body a surge is given when it is made: NONE leaves the body to its flight spec (see {@link SurgeBody#of}). */
public enum SurgeShape {
    NONE
}
