// Stand-in for Epic Fight (yesman.epicfight.skill.SkillCategory): a kind of skill; mods add their own enums
// through ENUM_MANAGER.
package yesman.epicfight.skill;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface SkillCategory extends ExtendableEnum {
    ExtendableEnumManager<SkillCategory> ENUM_MANAGER = ExtendableEnumManager.withBuiltins("skill_category", "epicfight", SkillCategories.class);

    @Override default int universalOrdinal() { return ENUM_MANAGER.ordinalOf(this); }
}
