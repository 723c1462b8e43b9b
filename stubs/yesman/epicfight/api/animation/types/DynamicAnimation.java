// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.DynamicAnimation): an animation that
// has a length and gives a pose at each time from its joints' keyframes.
package yesman.epicfight.api.animation.types;

import java.util.LinkedHashMap;
import java.util.Map;

import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    protected final float transitionTime;
    protected final boolean isRepeat;
    protected float totalTime;
    /** Keyframes per joint name. The host has no animation assets, so a clip loads none unless given. */
    protected final Map<String, TransformSheet> jointTransforms = new LinkedHashMap<>();

    protected DynamicAnimation(float transitionTime, boolean isRepeat) {
        this.transitionTime = transitionTime;
        this.isRepeat = isRepeat;
    }

    public float getTotalTime() { return totalTime; }
    public void setTotalTime(float totalTime) { this.totalTime = totalTime; }
    public float getTransitionTime() { return transitionTime; }
    public boolean isRepeat() { return isRepeat; }
    public boolean isLinkAnimation() { return false; }
    public Map<String, TransformSheet> getTransfroms() { return jointTransforms; }

    /** Each joint's transform at the time, interpolated between its keyframes. */
    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        Pose pose = new Pose();
        jointTransforms.forEach((joint, sheet) -> pose.getJointTransformData().put(joint, sheet.getInterpolatedTransform(time)));
        return pose;
    }
}
