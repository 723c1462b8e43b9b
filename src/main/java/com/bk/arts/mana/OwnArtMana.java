package com.bk.arts.mana;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.registry.ArtAttributes;

import net.minecraft.server.level.ServerPlayer;

/** Mana the built-in weapon arts cost: the configured amount times the player's art_mana_cost attribute. */
public final class OwnArtMana {
    private OwnArtMana() {}

    /** Mana for one use of the art with this bare id; 0 for an unknown id or an art that takes none. */
    public static float cost(String artId, ServerPlayer player) {
        return scaled(ArtConfig.manaCost(WeaponArt.byId(artId)), player);
    }

    /** Mana for one attack made from a stance. */
    public static float stanceCost(ServerPlayer player) {
        return scaled(ArtConfig.stanceAttackManaCost(), player);
    }

    private static float scaled(float cost, ServerPlayer player) {
        if (cost <= 0.0F) return 0.0F;
        return (float) (cost * ArtAttributes.valueOr(player, ArtAttributes.ART_MANA_COST, 1.0));
    }
}
