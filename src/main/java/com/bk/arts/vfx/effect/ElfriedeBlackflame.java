/*
 * Applies the Elfriede weapon-art coating to a caster on the server, at most once per main-hand
 * stack, animation generation and world. The last successful application is kept in a weak
 * per-entity map, so repeated application events within the same release return true without
 * applying again; clear empties that memory.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.ElfriedeSource;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.compat.WeaponCoatingLink;

import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ElfriedeBlackflame {
    private record Applied(ItemStack weapon, long generation, Level world) {}

    /**
     * Weak keys let an entry drop away once its entity is no longer strongly referenced elsewhere.
     */
    private static final WeakHashMap<LivingEntity, Applied> APPLIED = new WeakHashMap<>();

    private ElfriedeBlackflame() {}

    public static void clear() { APPLIED.clear(); }

    public static boolean available(String clip) {
        return ElfriedeSource.matches(clip) && WeaponCoatingLink.weaponArtAvailable();
    }

    public static boolean apply(LivingEntity caster, String clip, int event) {
        if (!ElfriedeSource.application(clip, event) || caster == null || caster.level().isClientSide
                || !caster.isAlive()) return false;
        // A negative generation means the caster has no tracked release, so nothing is applied.
        long generation = AnimationRelease.generation(caster);
        if (generation < 0) return false;

        ItemStack weapon = caster.getMainHandItem();
        Applied old = APPLIED.get(caster);
        // All three checks compare by identity: the same stack object, the same generation and the
        // same level count as already applied, while swapping weapons or starting a new release
        // applies again.
        if (old != null && old.weapon() == weapon && old.generation() == generation
                && old.world() == caster.level()) return true;

        // If the coating lookup gives null or applying fails, false is returned and nothing is
        // recorded, so a later event can try again.
        String school = WeaponArtCoatings.coating(RosterEffectBindings.resolvedCoatingSchool(
                clip, caster, EffectStageConfig.SchoolChoice.FIRE));
        if (school == null || !WeaponCoatingLink.applyWeaponArt(caster, school, ElfriedeSource.DURATION_TICKS)) return false;
        APPLIED.put(caster, new Applied(weapon, generation, caster.level()));
        return true;
    }
}
