/*
 * Adds one constant to Epic Fight's extendable skill slot enum. register must run before Epic
 * Fight loads its extendable enums, and each constant takes its universal ordinal from the shared
 * ENUM_MANAGER as it is constructed.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;

import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.skill.SkillSlot;

/**
 * The extra skill slot that holds the skill stamped on the held weapon. Its category is the weapon
 * innate one, which is what every stamped skill (a WeaponInnateSkill) belongs to.
 */
public enum ArtSkillSlot implements SkillSlot {
    ART(SkillCategories.WEAPON_INNATE);

    private final SkillCategory category;
    private final int id;

    ArtSkillSlot(SkillCategory category) {
        this.category = category;
        // The ordinal is assigned once at constant creation and returned by universalOrdinal.
        this.id = SkillSlot.ENUM_MANAGER.assign(this);
    }

    @Override
    public SkillCategory category() { return category; }

    @Override
    public int universalOrdinal() { return id; }

    /** Called at mod construction, before Epic Fight loads its extendable enums. */
    public static void register() {
        SkillSlot.ENUM_MANAGER.registerEnumCls(BKWeaponArts.MOD_ID, ArtSkillSlot.class);
    }
}
