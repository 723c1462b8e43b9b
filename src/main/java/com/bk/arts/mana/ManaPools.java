/*
 * Sends mana checks and payments to one of two pools, chosen on each call by whether Iron's Spells
 * is loaded. has() only checks, and tryConsume() checks and takes; both treat a non-positive
 * amount as paid. On first use, the Iron's path looks up MagicData's methods by reflection and
 * caches them in static fields, then reads and writes mana through them.
 */
package com.bk.arts.mana;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/**
 * The mana arts are paid from. Without Iron's Spells it is the mod's own ArtsManaStore. With Iron's
 * Spells loaded the own store is not registered (BKWeaponArts) and arts are paid from the player's
 * Iron's mana (MagicData.getPlayerMagicData(player).getMana() / setMana), reached by reflection on
 * the class name, probed once; if that API is not found, arts take no mana.
 */
public final class ManaPools {
    private static final String IRONS = "irons_spellbooks";
    /**
     * Filled by the first ironsPay call; if the lookup fails, magicData stays null and every later
     * call succeeds without taking mana.
     */
    private static Method magicData, getMana, setMana;
    private static boolean probed;

    private ManaPools() {}

    public static boolean ironsLoaded() {
        return ModList.get().isLoaded(IRONS);
    }

    /** Whether the player holds at least the amount, without taking it. */
    public static boolean has(ServerPlayer player, float amount) {
        if (amount <= 0.0F) return true;
        if (ironsLoaded()) return ironsPay(player, amount, false);
        return ArtsManaStore.mana(player) >= amount;
    }

    /** Takes the amount when the player has all of it; true when paid (nothing to pay counts). */
    public static boolean tryConsume(ServerPlayer player, float amount) {
        if (amount <= 0.0F) return true;
        if (ironsLoaded()) return ironsPay(player, amount, true);
        return ArtsManaStore.tryConsume(player, amount);
    }

    /** Whether the player's Iron's mana covers the amount, taking it when asked; true when the API is not found. */
    private static boolean ironsPay(ServerPlayer player, float amount, boolean take) {
        if (!probed) {
            probed = true;
            try {
                // Passing false loads the class without running its static initialisers, using
                // this class's own class loader.
                Class<?> type = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData", false,
                        ManaPools.class.getClassLoader());
                magicData = type.getMethod("getPlayerMagicData", LivingEntity.class);
                getMana = type.getMethod("getMana");
                setMana = type.getMethod("setMana", float.class);
            } catch (ReflectiveOperationException | LinkageError absent) { magicData = null; }
        }
        if (magicData == null) return true;
        try {
            Object data = magicData.invoke(null, player);
            float mana = (float) getMana.invoke(data);
            if (mana < amount) return false;
            // Writes the remainder back; for example, 30 mana paying 20 is set to 10.
            if (take) setMana.invoke(data, mana - amount);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failed) {
            return true;
        }
    }
}
