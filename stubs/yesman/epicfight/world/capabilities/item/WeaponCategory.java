// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.item.WeaponCategory): a kind of weapon;
// mods add their own enums through ENUM_MANAGER.
package yesman.epicfight.world.capabilities.item;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface WeaponCategory extends ExtendableEnum {
    ExtendableEnumManager<WeaponCategory> ENUM_MANAGER =
            ExtendableEnumManager.withBuiltins("weapon_category", "epicfight", CapabilityItem.WeaponCategories.class);

    @Override default int universalOrdinal() { return ENUM_MANAGER.ordinalOf(this); }
}
