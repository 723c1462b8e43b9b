// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.item.Style): a way of holding a weapon, each
// with its own combo and movement animations; mods add their own enums through ENUM_MANAGER.
package yesman.epicfight.world.capabilities.item;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface Style extends ExtendableEnum {
    ExtendableEnumManager<Style> ENUM_MANAGER = ExtendableEnumManager.withBuiltins("style", "epicfight", CapabilityItem.Styles.class);

    /** Whether an item may be held in the off hand while this style is used. */
    default boolean canUseOffhand() { return false; }

    @Override default int universalOrdinal() { return ENUM_MANAGER.ordinalOf(this); }
}
