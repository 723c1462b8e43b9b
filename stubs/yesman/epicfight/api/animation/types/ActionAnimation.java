// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.ActionAnimation): an animation that takes
// over the entity's movement while it plays.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(transitionTime, false, accessor, armature);
    }
}
