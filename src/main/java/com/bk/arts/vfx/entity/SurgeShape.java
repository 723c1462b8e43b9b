package com.bk.arts.vfx.entity;

/**
 * The body a surge is given when it is made. NONE leaves the body to the flight spec (see
 * {@link SurgeBody#of}); the others keep their body whatever the spec.
 */
public enum SurgeShape {
    NONE, SOLID, FLAME, COLLAPSING;

    SurgeBody body(SurgePalette palette) {
        return switch (this) {
            case NONE -> SurgeBody.NONE;
            case SOLID -> SurgeBody.SOLID;
            case FLAME -> palette.dark() ? SurgeBody.SHADOW : SurgeBody.FLAME;
            case COLLAPSING -> SurgeBody.COLLAPSING;
        };
    }
}
