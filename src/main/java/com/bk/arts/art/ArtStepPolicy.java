package com.bk.arts.art;

/** Step height and animation ownership checks for Art clips. */
public final class ArtStepPolicy {
    private ArtStepPolicy() {}

    /** While active, the height is raised to at least {@code 1 - side}. */
    public static float height(float currentMax, double side, boolean allowsGroundPull) {
        // This never lowers currentMax. With side 0.4, a current max of 0.5 rises to 0.6.
        return allowsGroundPull ? Math.max(currentMax, (float) (1.0D - side)) : currentMax;
    }

    /** All clips of this mod, plus the listed and weapon-art clips of er_animations. */
    public static boolean owns(String namespace, String path) {
        // A null namespace or path is never owned. In er_animations, "_weapon_art_" anywhere in
        // the path is enough; any other path must match the list exactly.
        return namespace != null && path != null && switch (namespace) {
            case "bks_weapon_arts" -> true;
            case "er_animations" -> path.contains("_weapon_art_") || switch (path) {
                case "biped/greatsword/greatsword_colossus_slayer",
                     "biped/greatsword/biped_greatsword_weapon_vortex_attack",
                     "biped/greatsword/biped_greatsword_weapon_vortex_prepare",
                     "biped/greatsword/greatsword_stance_hold",
                     "biped/greatsword/greatsword_stance_walk",
                     "biped/katana/katana_stance_enter",
                     "biped/katana/katana_stance_hold",
                     "biped/katana/katana_stance_walk" -> true;
                default -> false;
            };
            default -> false;
        };
    }
}
