/*
 * Reads the mana cost of a built-in art or of a stance attack from ArtConfig; neither method reads
 * the player argument.
 */
package com.bk.arts.mana;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.config.ArtConfig;

import net.minecraft.server.level.ServerPlayer;

/** Mana the built-in weapon arts cost, as the arts config sets it. */
public final class OwnArtMana {
    private OwnArtMana() {}

    /** Mana for one use of the art with this bare id; 0 for an unknown id or an art that takes none. */
    public static float cost(String artId, ServerPlayer player) {
        return ArtConfig.manaCost(WeaponArt.byId(artId));
    }

    /** Mana for one attack made from a stance. */
    public static float stanceCost(ServerPlayer player) {
        return ArtConfig.stanceAttackManaCost();
    }
}
