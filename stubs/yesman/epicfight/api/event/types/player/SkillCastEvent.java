// Stand-in for Epic Fight (yesman.epicfight.api.event.types.player.SkillCastEvent): a skill is about to be
// cast from a container; cancelling it stops the cast.
package yesman.epicfight.api.event.types.player;

import net.minecraft.nbt.CompoundTag;
import yesman.epicfight.api.event.EpicFightEvent;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillCastEvent extends EpicFightEvent {
    private final PlayerPatch<?> playerpatch;
    private final SkillContainer skillContainer;
    private final CompoundTag arguments;

    public SkillCastEvent(PlayerPatch<?> playerpatch, SkillContainer skillContainer, CompoundTag arguments) {
        this.playerpatch = playerpatch;
        this.skillContainer = skillContainer;
        this.arguments = arguments;
    }

    public SkillContainer getSkillContainer() { return skillContainer; }
}
