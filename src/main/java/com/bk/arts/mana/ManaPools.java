package com.bk.arts.mana;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * The mana arts are paid from. Without Iron's Spells it is the mod's own ArtsManaStore. With Iron's
 * Spells loaded the own store is not registered (BKWeaponArts) and arts are to be paid from Iron's
 * mana, but nothing in this mod names Iron's mana API, so then arts take no mana.
 */
public final class ManaPools {
    private static final String IRONS = "irons_spellbooks";

    private ManaPools() {}

    public static boolean ironsLoaded() {
        return ModList.get().isLoaded(IRONS);
    }

    /** Whether the player holds at least the amount, without taking it. */
    public static boolean has(ServerPlayer player, float amount) {
        if (amount <= 0.0F || ironsLoaded()) return true;
        return ArtsManaStore.mana(player) >= amount;
    }

    /** Takes the amount when the player has all of it; true when paid (nothing to pay counts). */
    public static boolean tryConsume(ServerPlayer player, float amount) {
        if (amount <= 0.0F || ironsLoaded()) return true;
        return ArtsManaStore.tryConsume(player, amount);
    }
}
