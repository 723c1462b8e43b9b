// Stand-in for Epic Fight (yesman.epicfight.skill.SkillCategories): Epic Fight's own skill kinds.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
    BASIC_ATTACK, AIR_ATTACK, DODGE, GUARD, PASSIVE, WEAPON_PASSIVE, WEAPON_INNATE, IDENTITY, MOVER, KNOCKDOWN_WAKEUP
}
