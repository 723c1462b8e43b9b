// Stand-in for Epic Fight (yesman.epicfight.api.animation.Animator): an entity's animation player and
// the animation it uses for each kind of movement.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Animator {
    protected final LivingEntityPatch<?> entityPatch;
    protected final AnimationPlayer player = new AnimationPlayer();
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();

    public Animator(LivingEntityPatch<?> entityPatch) { this.entityPatch = entityPatch; }

    public LivingEntityPatch<?> getEntityPatch() { return entityPatch; }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion,
            AssetAccessor<? extends StaticAnimation> defaultGetter) {
        return livingAnimations.getOrDefault(motion, defaultGetter);
    }

    /** The player that is playing this animation, if any. */
    public Optional<AnimationPlayer> getPlayer(AssetAccessor<? extends DynamicAnimation> animation) {
        AssetAccessor<? extends DynamicAnimation> playing = player.getAnimation();
        return playing != null && animation != null && playing.registryName().equals(animation.registryName())
                ? Optional.of(player) : Optional.empty();
    }

    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTime) {
        player.setPlayAnimation(animation);
    }
}
