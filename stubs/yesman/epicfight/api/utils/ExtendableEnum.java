// Stand-in for Epic Fight (yesman.epicfight.api.utils.ExtendableEnum): a value of an enum kind that mods
// extend with enums of their own, numbered across all of them.
package yesman.epicfight.api.utils;

public interface ExtendableEnum {
    /** The value's number across every enum registered for its kind. */
    int universalOrdinal();

    String name();
}
