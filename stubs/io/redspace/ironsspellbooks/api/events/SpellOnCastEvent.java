// Stand-in for Iron's Spells (io.redspace.ironsspellbooks.api.events.SpellOnCastEvent): what Iron's posts on
// the game bus (NeoForge.EVENT_BUS) when a player casts a spell; its caster is the event's entity.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpellOnCastEvent extends PlayerEvent {
    /**
     * Only the caster is carried, where Iron's event also holds the spell, its level and mana
     * cost.
     */
    public SpellOnCastEvent(Player player) { super(player); }
}
