// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.StaticAnimation): a registered animation
// with its armature and its properties.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    protected final AssetAccessor<? extends Armature> armature;
    private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();

    public StaticAnimation(float transitionTime, boolean isRepeat,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        super(transitionTime, isRepeat);
        this.accessor = accessor;
        this.armature = armature;
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAccessor() { return accessor; }
    public ResourceLocation getRegistryName() { return accessor == null ? null : accessor.registryName(); }
    public AssetAccessor<? extends Armature> getArmature() { return armature; }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) { return Optional.ofNullable((V) properties.get(property)); }

    /** The keyframed pose, then the pose modifier if the animation has one. */
    @Override public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        Pose pose = super.getPoseByTime(patch, time, partialTicks);
        getProperty(AnimationProperty.StaticAnimationProperty.POSE_MODIFIER)
                .ifPresent(modifier -> modifier.modify(this, pose, patch, time, partialTicks));
        return pose;
    }

    @Override public String toString() { return String.valueOf(getRegistryName()); }
}
