/*
 * Reads and writes the art stamp component on a stack. A missing or blank value counts as no
 * stamp, and ids are stored in one canonical form so that comparisons between stamps hold.
 */
package com.bk.arts.scroll;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.registry.ArtDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * The art id stamped on a weapon or an art scroll: a bare id for a built-in weapon art (and the
 * clear scroll), a namespaced id for an Epic Fight skill.
 */
public final class ArtStamp {
    private ArtStamp() {}

    /** The stamped id, or null for an empty or unstamped stack. */
    public static String get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        String id = stack.get(ArtDataComponents.ART_STAMP.get());
        // A blank stored value reads as unstamped, matching set, which never stores one.
        return id == null || id.isBlank() ? null : id;
    }

    /**
     * Stamps the id in its stored form (a weapon art by its own id, a bare skill id under this
     * mod's namespace); null or blank removes the stamp.
     */
    public static void set(ItemStack stack, String id) {
        if (stack == null || stack.isEmpty()) return;
        if (id == null || id.isBlank()) {
            stack.remove(ArtDataComponents.ART_STAMP.get());
            return;
        }
        // A built-in weapon art is stored under its own id; anything else is trimmed and
        // canonicalised by ArtCatalogue.
        WeaponArt art = WeaponArt.byId(id);
        stack.set(ArtDataComponents.ART_STAMP.get(), art != null ? art.id() : ArtCatalogue.canonical(id.trim()));
    }
}
