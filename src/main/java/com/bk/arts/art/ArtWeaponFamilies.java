/*
 * Returns an item's weapon family string from an optional roster class that is located by
 * reflection on the first call and then cached. Every failure path returns an empty string, which
 * ArtSwingSounds treats as an unknown family.
 */
package com.bk.arts.art;

import java.lang.reflect.Method;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Looks up a weapon's family through the optional weapon roster, found once by reflection. */
public final class ArtWeaponFamilies {
    private static Method get, family;
    private static boolean probed;

    private ArtWeaponFamilies() {}

    public static String family(ItemStack stack) {
        // The probed flag is set before the lookup, so a failed lookup is never retried.
        if (!probed) {
            probed = true;
            try {
                Class<?> weaponRoster = Class.forName("com.er.weapon.WeaponRoster", false,
                        ArtWeaponFamilies.class.getClassLoader());
                get = weaponRoster.getMethod("get", Item.class);
                family = get.getReturnType().getMethod("family");
            } catch (ReflectiveOperationException | LinkageError absent) {
                get = null;
            }
        }
        if (get == null || stack.isEmpty()) return "";
        try {
            Object definition = get.invoke(null, stack.getItem());
            // An item that the roster does not define yields an empty string.
            return definition == null ? "" : (String) family.invoke(definition);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError absent) {
            return "";
        }
    }
}
