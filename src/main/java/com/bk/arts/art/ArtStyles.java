/*
 * Adds a stance style to Epic Fight's extendable style enum. The package-private register is
 * called from ArtAnimations.init at mod construction, and each constant takes its universal
 * ordinal from the shared ENUM_MANAGER.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;

import yesman.epicfight.world.capabilities.item.Style;

/**
 * Weapon styles added by the arts. STANCE is the style ArtStyleMixin reports while a player holds
 * a stance; ArtPresetHooks keys the stance combo and living motions by it.
 */
public enum ArtStyles implements Style {
    /** The weapon is gripped with both hands, so the off hand is not used. */
    STANCE(false);

    private final boolean canUseOffhand;
    private final int id;

    ArtStyles(boolean canUseOffhand) {
        this.canUseOffhand = canUseOffhand;
        // The ordinal is assigned at constant creation and returned by universalOrdinal.
        this.id = Style.ENUM_MANAGER.assign(this);
    }

    @Override
    public boolean canUseOffhand() { return canUseOffhand; }

    @Override
    public int universalOrdinal() { return id; }

    /** Called at mod construction, before Epic Fight loads its extendable enums. */
    static void register() {
        Style.ENUM_MANAGER.registerEnumCls(BKWeaponArts.MOD_ID, ArtStyles.class);
    }
}
