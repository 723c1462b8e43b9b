// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.LinkAnimation): the short transition an
// animator plays from the pose it had into the next animation; it is its own accessor (with no name).
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class LinkAnimation extends DynamicAnimation implements AssetAccessor<LinkAnimation> {
    private AssetAccessor<? extends DynamicAnimation> fromAnimation;
    private AssetAccessor<? extends StaticAnimation> nextAnimation;
    private float nextStartTime;
    private TransformSheet coord;

    public LinkAnimation() { super(0.0F, false); }

    @Override public LinkAnimation get() { return this; }
    /** A link has no registry name. */
    @Override public ResourceLocation registryName() { return null; }
    @Override public boolean isLinkAnimation() { return true; }

    /** Empties the link and sets where it leads and how long it lasts. */
    public void reset(AssetAccessor<? extends DynamicAnimation> from, AssetAccessor<? extends StaticAnimation> next, float totalTime, float nextStartTime) {
        animationClip.reset();
        this.fromAnimation = from;
        this.nextAnimation = next;
        this.totalTime = totalTime;
        this.nextStartTime = nextStartTime;
        this.coord = null;
    }

    public AssetAccessor<? extends StaticAnimation> getNextAnimation() { return nextAnimation; }
    public void setNextAnimation(AssetAccessor<? extends StaticAnimation> next) { this.nextAnimation = next; }
    /** Where the next animation starts once the link is over (seconds). */
    public float getNextStartTime() { return nextStartTime; }

    /** The root movement the link moves the entity by (null: none). */
    public TransformSheet getCoord() { return coord; }
    public void loadCoord(TransformSheet coord) { this.coord = coord; }

    @Override public AssetAccessor<? extends StaticAnimation> getRealAnimation() { return nextAnimation; }

    /** The interpolated pose, changed by the next animation's modifyPose (with this link as the animation). */
    @Override public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        Pose pose = super.getPoseByTime(patch, time, partialTicks);
        StaticAnimation next = nextAnimation == null ? null : nextAnimation.get();
        if (next != null) next.modifyPose(this, pose, patch, time, partialTicks);
        return pose;
    }

    /** The next animation's state at its start. */
    @Override public EntityState getState(LivingEntityPatch<?> entitypatch, float time) {
        StaticAnimation next = nextAnimation == null ? null : nextAnimation.get();
        return next == null ? EntityState.DEFAULT_STATE : next.getState(entitypatch, nextStartTime);
    }

    @Override public String toString() { return "LinkAnimation[" + (fromAnimation == null ? null : fromAnimation.registryName()) + " -> " + nextAnimation + ", " + totalTime + "s]"; }
}
