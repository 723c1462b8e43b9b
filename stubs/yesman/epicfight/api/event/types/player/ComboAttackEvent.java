// Stand-in for Epic Fight (yesman.epicfight.api.event.types.player.ComboAttackEvent): a player is about to
// make a basic (combo) attack; cancelling it stops the attack.
package yesman.epicfight.api.event.types.player;

import yesman.epicfight.api.event.EpicFightEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class ComboAttackEvent extends EpicFightEvent {
    private final PlayerPatch<?> playerpatch;

    public ComboAttackEvent(PlayerPatch<?> playerpatch) { this.playerpatch = playerpatch; }
}
