package com.bk.arts.vfx;

/**
 * Approved school-sound scope. Dark, Death and Gravity swings use the four
 * Dark Sword whooshes; Dark and Death explosions use the reviewed explosion
 * assets. Other schools get no approved sound.
 */
public final class ApprovedSchoolSoundPolicy {
    public enum Role { SWING, RELEASE, EXPLOSION }
    public enum Size { SMALL, MEDIUM, LARGE }
    private ApprovedSchoolSoundPolicy() {}

    public static boolean swingSchool(String school) {
        return "dark".equals(school) || "death".equals(school) || "gravity".equals(school);
    }

    public static boolean explosionSchool(String school) {
        return "dark".equals(school) || "death".equals(school);
    }

    /**
     * Explosions always play faster than swings or releases of the same size, and larger sizes
     * play slower. For example, a LARGE swing plays at 0.95 and a SMALL explosion at 2.0.
     */
    public static float rate(Role role, Size size) {
        return role == Role.EXPLOSION ? switch (size) {
            case SMALL -> 2.0F;
            case MEDIUM -> 1.6F;
            case LARGE -> 1.45F;
        } : switch (size) {
            case SMALL -> 1.4F;
            case MEDIUM -> 1.1F;
            case LARGE -> 0.95F;
        };
    }

    /**
     * RELEASE always uses whoosh 2. Other roles pick 1 to 4, and floorMod keeps negative random
     * values in range, so -1 gives 1 + 3 = 4.
     */
    public static int swingVariant(Role role, int random) {
        return role == Role.RELEASE ? 2 : 1 + Math.floorMod(random, 4);
    }
}
