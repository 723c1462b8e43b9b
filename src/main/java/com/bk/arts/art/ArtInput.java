package com.bk.arts.art;

/** Client-to-server weapon-art input events, looked up by ordinal. */
public enum ArtInput {
    /** Art key pressed. */
    ART_PRESS,
    /** Art key released. */
    ART_RELEASE,
    /** Secondary mouse button pressed. */
    RIGHT_CLICK,
    /** Alternate-art key pressed. */
    ALT_CLICK,
    /** Primary attack click. */
    ATTACK_CLICK,
    /** Primary/secondary button releases. */
    ATTACK_RELEASE, RIGHT_RELEASE;

    /**
     * Direction bits combine by OR, for example W with A gives 5.
     */
    public static final int DIR_W = 1, DIR_S = 2, DIR_A = 4, DIR_D = 8;
    private static final ArtInput[] VALUES = values();
    /**
     * Ids are ordinals, so reordering the constants changes the ids. An out-of-range id returns
     * null.
     */
    public static ArtInput byId(int id) { return id >= 0 && id < VALUES.length ? VALUES[id] : null; }
}
