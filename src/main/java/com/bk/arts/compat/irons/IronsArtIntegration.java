package com.bk.arts.compat.irons;

import net.neoforged.bus.api.IEventBus;

/**
 * The Iron's Spells integration, registered by BKWeaponArts with or without Iron's Spells. A spell
 * cast into an open stomp or Crucible window is meant to be taken as its follow-up
 * (WeaponArts.spellFollowUpStomp / spellFollowUpCrucible), but nothing in this mod names Iron's
 * cast API, so no Iron's class is reached: without Iron's Spells (absent here) the mod's own mana
 * store and scroll look serve alone, and this registers nothing.
 */
public final class IronsArtIntegration {
    private IronsArtIntegration() {}

    /** Registers nothing: Iron's cast hook is not known to this mod. */
    public static void register(IEventBus modBus) {
    }
}
