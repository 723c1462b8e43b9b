// Stand-in for Epic Fight (yesman.epicfight.skill.SkillSlot): a place a player holds one skill of a category
// in; mods add their own slot enums through ENUM_MANAGER (every player patch has a container per slot).
package yesman.epicfight.skill;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface SkillSlot extends ExtendableEnum {
    ExtendableEnumManager<SkillSlot> ENUM_MANAGER = ExtendableEnumManager.withBuiltins("skill_slot", "epicfight", SkillSlots.class);

    /** The category of the skills this slot takes. */
    SkillCategory category();

    @Override default int universalOrdinal() { return ENUM_MANAGER.ordinalOf(this); }
}
