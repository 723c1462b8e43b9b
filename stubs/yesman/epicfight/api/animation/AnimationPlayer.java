// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationPlayer): plays one animation (or the
// link into one), keeping its elapsed time. The animator advances it and fires the animation's events.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> animation = Animations.EMPTY_ANIMATION;
    private float elapsedTime, prevElapsedTime;
    private boolean isEnd = true;

    /** What is playing: the animation, the link into the next one, or the empty animation. */
    public AssetAccessor<? extends DynamicAnimation> getAnimation() { return animation; }
    public float getElapsedTime() { return elapsedTime; }
    public float getPrevElapsedTime() { return prevElapsedTime; }
    /** True once a clip that does not repeat reached its end, and while nothing (the empty animation) plays. */
    public boolean isEnd() { return isEnd; }
    public boolean isEmpty() { return animation == null || animation == Animations.EMPTY_ANIMATION; }

    /** The animation this player is for: the link's next animation while linking, else the one playing. */
    @SuppressWarnings("unchecked")
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        if (animation == null) return null;
        if (animation instanceof LinkAnimation link) return link.getNextAnimation();
        return (AssetAccessor<? extends StaticAnimation>) animation;
    }

    /** Starts the animation from its beginning (the empty animation, or none, counts as ended). */
    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> animation) {
        this.animation = animation == null ? Animations.EMPTY_ANIMATION : animation;
        elapsedTime = prevElapsedTime = 0.0F;
        isEnd = isEmpty();
    }

    /** Jumps to a time (both the current and the previous time). */
    public void setElapsedTime(float time) { elapsedTime = prevElapsedTime = time; }

    /** Advances by the seconds given; a clip that does not repeat ends at its length, one that repeats wraps. */
    public void tick(float seconds) {
        if (isEnd || animation == null) return;
        DynamicAnimation playing = animation.get();
        if (playing == null) return;
        prevElapsedTime = elapsedTime;
        elapsedTime += seconds;
        float total = playing.getTotalTime();
        if (elapsedTime >= total) {
            if (playing.isRepeat() && total > 0) {
                elapsedTime %= total;
            } else {
                elapsedTime = total;
                isEnd = true;
            }
        }
    }

    /** The pose of the playing animation at the current time (between the last two ticks by partialTicks). */
    public Pose getCurrentPose(LivingEntityPatch<?> patch, float partialTicks) {
        DynamicAnimation playing = animation == null ? null : animation.get();
        if (playing == null) return new Pose();
        float time = prevElapsedTime + (elapsedTime - prevElapsedTime) * partialTicks;
        if (time < prevElapsedTime) time = elapsedTime;
        return playing.getPoseByTime(patch, time, partialTicks);
    }

    @Override public String toString() {
        return "AnimationPlayer[" + (animation == null ? null : animation.registryName()) + " at " + elapsedTime + (isEnd ? ", ended" : "") + "]";
    }
}
