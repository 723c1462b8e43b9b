// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.DynamicAnimation): an animation that
// has a length and gives a pose at each time from its joints' keyframes, with the hooks its player calls.
package yesman.epicfight.api.animation.types;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    protected final float transitionTime;
    protected final boolean isRepeat;
    protected float totalTime;
    /** Keyframes per joint name. The host has no animation assets, so a clip loads none unless given. */
    protected final AnimationClip animationClip = new AnimationClip();

    protected DynamicAnimation(float transitionTime, boolean isRepeat) {
        this.transitionTime = transitionTime;
        this.isRepeat = isRepeat;
    }

    public float getTotalTime() { return totalTime; }
    public void setTotalTime(float totalTime) { this.totalTime = totalTime; }
    public float getTransitionTime() { return transitionTime; }
    public boolean isRepeat() { return isRepeat; }
    public boolean isLinkAnimation() { return false; }
    public AnimationClip getAnimationClip() { return animationClip; }
    /** The live map of the clip's sheets per joint name. */
    public Map<String, TransformSheet> getTransfroms() { return animationClip.getJointTransforms(); }

    /** The registered animation this one plays as (a link: the animation it leads into). */
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() { return null; }

    /** The registry name of the real animation, or null. */
    public ResourceLocation getRegistryName() {
        AssetAccessor<? extends StaticAnimation> real = getRealAnimation();
        return real == null ? null : real.registryName();
    }

    /** Each joint's transform at the time, interpolated between its keyframes. */
    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        Pose pose = new Pose();
        animationClip.getJointTransforms().forEach((joint, sheet) -> pose.getJointTransformData().put(joint, sheet.getInterpolatedTransform(time)));
        return pose;
    }

    /** Changes the pose of the animation given (this one or a link into it). */
    public void modifyPose(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> entitypatch, float time, float partialTicks) {}

    /** Called when the animation is played (before its link). */
    public void begin(LivingEntityPatch<?> entitypatch) {}
    /** Called each tick the animation itself plays. */
    public void tick(LivingEntityPatch<?> entitypatch) {}
    /** Called each tick of the link that leads into this animation. */
    public void linkTick(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> linkAnimation) {}
    /** Called when the animation stops: at its end (isEnd) or replaced by the next one. */
    public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {}

    /** How fast the animation plays for the entity (1 is its own speed). */
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) { return 1.0F; }

    /** The entity state the animation gives at the time. */
    public EntityState getState(LivingEntityPatch<?> entitypatch, float time) { return EntityState.DEFAULT_STATE; }
}
