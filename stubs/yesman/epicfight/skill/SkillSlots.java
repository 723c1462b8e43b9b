// Stand-in for Epic Fight (yesman.epicfight.skill.SkillSlots): Epic Fight's own skill slots.
package yesman.epicfight.skill;

public enum SkillSlots implements SkillSlot {
    BASIC_ATTACK(SkillCategories.BASIC_ATTACK), AIR_ATTACK(SkillCategories.AIR_ATTACK), DODGE(SkillCategories.DODGE),
    GUARD(SkillCategories.GUARD), PASSIVE1(SkillCategories.PASSIVE), PASSIVE2(SkillCategories.PASSIVE), PASSIVE3(SkillCategories.PASSIVE),
    WEAPON_PASSIVE(SkillCategories.WEAPON_PASSIVE), WEAPON_INNATE(SkillCategories.WEAPON_INNATE), IDENTITY(SkillCategories.IDENTITY),
    MOVER(SkillCategories.MOVER), KNOCKDOWN_WAKEUP(SkillCategories.KNOCKDOWN_WAKEUP);

    private final SkillCategory category;

    SkillSlots(SkillCategory category) { this.category = category; }

    @Override public SkillCategory category() { return category; }
}
