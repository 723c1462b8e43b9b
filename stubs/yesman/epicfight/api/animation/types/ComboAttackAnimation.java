// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.ComboAttackAnimation): an attack that is one
// step of a weapon's basic-attack combo.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ComboAttackAnimation extends AttackAnimation {
    public ComboAttackAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ComboAttackAnimation> accessor,
            AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(transitionTime, accessor, armature, phases);
    }
}
