package com.bk.arts.vfx.effect;

/** Which animation ids count as plain skills for damage handling. */
public final class ArtDamageScope {
    private ArtDamageScope() {}

    public static boolean plainSkill(String namespace, String path) {
        // Vacuum and vortex paths are excluded in both namespaces, and they are checked before the
        // namespace test.
        if (path == null || path.contains("vacuum") || path.contains("vortex")) return false;
        return "bks_weapon_arts".equals(namespace)
            || ("er_animations".equals(namespace) && path.contains("stance_attack"));
    }
}
