// Stand-in for Epic Fight (yesman.epicfight.skill.weaponinnate.WeaponInnateSkill): the skill a weapon gives
// (category WEAPON_INNATE, paid with a cooldown by default).
package yesman.epicfight.skill.weaponinnate;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

public class WeaponInnateSkill extends Skill {
    public WeaponInnateSkill(Builder<?> builder) { super(builder); }

    /** A builder with the weapon skill's defaults: category WEAPON_INNATE, resource COOLDOWN, one shot. */
    public static Builder<?> createWeaponInnateBuilder() { return new PlainBuilder(); }

    public static class Builder<B extends Builder<B>> extends Skill.Builder<B> {
        protected Builder() {
            setCategory(SkillCategories.WEAPON_INNATE);
            setResource(Resource.COOLDOWN);
            setActivateType(ActivateType.ONE_SHOT);
        }
    }

    private static final class PlainBuilder extends Builder<PlainBuilder> {}
}
