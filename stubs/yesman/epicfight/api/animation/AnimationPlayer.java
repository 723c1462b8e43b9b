// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationPlayer): plays one animation, keeping
// its elapsed time.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> animation;
    private float elapsedTime, prevElapsedTime;
    private boolean isEnd = true;

    public AssetAccessor<? extends DynamicAnimation> getAnimation() { return animation; }
    public float getElapsedTime() { return elapsedTime; }
    public float getPrevElapsedTime() { return prevElapsedTime; }
    public boolean isEnd() { return isEnd; }

    /** Starts the animation from its beginning. */
    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> animation) {
        this.animation = animation;
        elapsedTime = prevElapsedTime = 0.0F;
        isEnd = animation == null;
    }

    /** Advances by the seconds given; a clip that does not repeat ends at its length. */
    public void tick(float seconds) {
        if (isEnd || animation == null) return;
        DynamicAnimation playing = animation.get();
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
}
