// Stand-in for Epic Fight (yesman.epicfight.client.particle.AnimationTrailParticle): the trail particle
// drawn behind a weapon while an animation plays.
package yesman.epicfight.client.particle;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationTrailParticle {
    protected final AssetAccessor<? extends StaticAnimation> animation;

    public AnimationTrailParticle(AssetAccessor<? extends StaticAnimation> animation) { this.animation = animation; }
}
