package com.bk.arts.mana;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/**
 * The mana arts are paid from: Iron's Spells' mana when that mod is loaded, the mod's own
 * ArtsManaStore otherwise.
 */
public final class ManaPools {
    private static final String IRONS = "irons_spellbooks";

    private ManaPools() {}

    public static boolean ironsLoaded() {
        return ModList.get().isLoaded(IRONS);
    }

    /** Whether the player holds at least the amount, without taking it. */
    public static boolean has(ServerPlayer player, float amount) {
        if (player == null) return false;
        if (amount <= 0.0F) return true;
        return ironsLoaded() ? IronsMana.has(player, amount) : ArtsManaStore.mana(player) >= amount;
    }

    /** Takes the amount when the player has all of it; true when paid (nothing to pay counts). */
    public static boolean tryConsume(ServerPlayer player, float amount) {
        if (player == null) return false;
        if (amount <= 0.0F) return true;
        return ironsLoaded() ? IronsMana.tryConsume(player, amount) : ArtsManaStore.tryConsume(player, amount);
    }

    /**
     * Iron's Spells' player mana, reached by name only, so none of its classes load unless the mod
     * is present. If its API cannot be found or fails, one warning is logged and arts cost nothing
     * rather than never casting.
     */
    private static final class IronsMana {
        private static Method data, getMana, setMana;
        private static volatile boolean broken;

        static boolean has(ServerPlayer player, float amount) {
            Object magic = magic(player);
            if (magic == null) return true;
            try {
                return ((Number) getMana.invoke(magic)).floatValue() >= amount;
            } catch (ReflectiveOperationException | RuntimeException e) {
                fail(e);
                return true;
            }
        }

        static boolean tryConsume(ServerPlayer player, float amount) {
            Object magic = magic(player);
            if (magic == null) return true;
            try {
                float mana = ((Number) getMana.invoke(magic)).floatValue();
                if (mana < amount) return false;
                setMana.invoke(magic, mana - amount);
                return true;
            } catch (ReflectiveOperationException | RuntimeException e) {
                fail(e);
                return true;
            }
        }

        private static synchronized Object magic(ServerPlayer player) {
            if (broken) return null;
            try {
                if (data == null) {
                    Class<?> type = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData", false,
                            ManaPools.class.getClassLoader());
                    data = type.getMethod("getPlayerMagicData", LivingEntity.class);
                    getMana = type.getMethod("getMana");
                    setMana = type.getMethod("setMana", float.class);
                }
                return data.invoke(null, player);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                fail(e);
                return null;
            }
        }

        private static void fail(Throwable e) {
            if (broken) return;
            broken = true;
            BKWeaponArts.LOGGER.warn("Iron's Spells mana is not reachable; arts cost no mana: {}", e.toString());
        }
    }
}
