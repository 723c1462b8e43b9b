/*
 * Reads an optional hand-aware wake for a held item through reflection, so that it still works
 * when the classes it looks for are absent. Each class lookup is tried once and cached in static
 * fields. A perfume id from the stack comes first. After that, the first non-blank string from the
 * swing-wakes query is used. If that query class cannot be found, the result falls back to
 * ArmamentsProperty.
 */
package com.bk.arts.vfx.effect;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Optional-mod adapter, resolved reflectively so it still works while that mod is absent. */
public final class ArtWeaponSchools {
    public record Selection(String wake, boolean handAware) {}
    /**
     * query stays null when the lookup fails; probed makes sure Class.forName runs only once.
     */
    private static Method query; private static boolean probed;
    private static Class<?> bottle; private static Method perfume, perfumeId; private static boolean perfumeProbed;

    private ArtWeaponSchools() {}

    /**
     * Returns null for an empty stack, an absent or partly resolved class, an item of another
     * type, or any failure during reflection, including a non-String id.
     */
    private static String perfume(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        if (!perfumeProbed) {
            perfumeProbed = true;
            try {
                bottle = Class.forName("com.er.item.PerfumerBottleItem", false, ArtWeaponSchools.class.getClassLoader());
                perfume = bottle.getMethod("perfume");
                perfumeId = perfume.getReturnType().getMethod("id");
            } catch (ReflectiveOperationException | LinkageError e) { bottle = null; }
        }
        if (bottle == null || !bottle.isInstance(stack.getItem())) return null;
        try { return (String) perfumeId.invoke(perfume.invoke(stack.getItem())); }
        catch (ReflectiveOperationException | RuntimeException | LinkageError e) { return null; }
    }

    public static Selection read(LivingEntity owner, ItemStack main, InteractionHand hand) {
        String scent = perfume(main);
        if (scent != null) return new Selection(scent, true);
        if (!probed) {
            probed = true;
            try { query = Class.forName("com.er.weapon.WeaponCoatings", false, ArtWeaponSchools.class.getClassLoader())
                    .getMethod("swingWakes", ItemStack.class, UUID.class, long.class, InteractionHand.class); }
            catch (ReflectiveOperationException | LinkageError ignored) {}
        }
        // A missing query class yields the local wake with handAware false.
        if (query == null) return new Selection(ArmamentsProperty.currentWakeOf(main, owner.level().getGameTime()), false);
        try {
            // Non-String and blank entries are skipped, and the first usable wake wins.
            for (Object raw : (List<?>) query.invoke(null, main, owner.getUUID(), owner.level().getGameTime(), hand)) {
                if (raw instanceof String wake && !wake.isBlank()) return new Selection(wake, true);
            }
            // An empty or all-blank list gives "" with handAware true, which keeps it apart from a
            // failed call, since that returns null with false.
            return new Selection("", true);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return new Selection(null, false);
        }
    }
}
