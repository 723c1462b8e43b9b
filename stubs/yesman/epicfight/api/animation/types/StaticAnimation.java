// Stand-in for Epic Fight (yesman.epicfight.api.animation.types.StaticAnimation): a registered animation
// with its armature, its properties, its events and its state windows.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationParameters;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Keyframe;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    protected final StateSpectrum stateSpectrum = new StateSpectrum();

    /**
     * The armature argument is dropped in this stub, unlike Epic Fight, whose StaticAnimation
     * keeps it as the armature the animation belongs to.
     */
    public StaticAnimation(float transitionTime, boolean isRepeat,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        super(transitionTime, isRepeat);
        this.accessor = accessor;
    }

    /** The accessor this animation is registered under. */
    @SuppressWarnings("unchecked")
    public <A extends DynamicAnimation> AnimationManager.AnimationAccessor<A> getAccessor() {
        return (AnimationManager.AnimationAccessor<A>) accessor;
    }

    @Override public AssetAccessor<? extends StaticAnimation> getRealAnimation() { return getAccessor(); }
    @Override public ResourceLocation getRegistryName() { return accessor == null ? null : accessor.registryName(); }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) { return Optional.ofNullable((V) properties.get(property)); }

    /** Adds events run when the animation's time passes their moments. */
    public StaticAnimation addEvents(AnimationEvent.InTimeEvent... events) {
        List<AnimationEvent.InTimeEvent> list = new ArrayList<>(getTimeEvents());
        Collections.addAll(list, events);
        list.sort(null);
        properties.put(StaticAnimationProperty.TIME_STAMPED_EVENTS, List.copyOf(list));
        return this;
    }

    /** Adds events to a list of simple events (ON_BEGIN_EVENTS, ON_END_EVENTS). */
    public StaticAnimation addEvents(StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> key, AnimationEvent.SimpleEvent... events) {
        List<AnimationEvent.SimpleEvent> list = new ArrayList<>(getProperty(key).orElse(List.of()));
        Collections.addAll(list, events);
        properties.put(key, List.copyOf(list));
        return this;
    }

    public List<AnimationEvent.InTimeEvent> getTimeEvents() { return getProperty(StaticAnimationProperty.TIME_STAMPED_EVENTS).orElse(List.of()); }

    /** A state window [start, end) of this animation. */
    public StateSpectrum.TimePair newTimePair(float start, float end) { return stateSpectrum.newTimePair(start, end); }

    public StateSpectrum getStateSpectrum() { return stateSpectrum; }

    @Override public EntityState getState(LivingEntityPatch<?> entitypatch, float time) { return stateSpectrum.getStateAt(time); }

    /** The keyframed pose, then modifyPose (the pose modifier if the animation has one). */
    @Override public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        Pose pose = super.getPoseByTime(patch, time, partialTicks);
        modifyPose(this, pose, patch, time, partialTicks);
        return pose;
    }

    @Override public void modifyPose(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        getProperty(StaticAnimationProperty.POSE_MODIFIER).ifPresent(modifier -> modifier.modify(animation, pose, entitypatch, time, partialTicks));
    }

    /** The ON_BEGIN events; on the client, the animation's weapon trails start. */
    @Override public void begin(LivingEntityPatch<?> entitypatch) {
        fire(StaticAnimationProperty.ON_BEGIN_EVENTS, entitypatch, AnimationParameters.EMPTY);
        if (entitypatch != null && entitypatch.isLogicalClient()) {
            List<TrailInfo> trails = getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of());
            if (!trails.isEmpty()) ClientEngine.getInstance().spawnTrails(entitypatch, getAccessor(), trails);
        }
    }

    /** The ON_END events, with whether the animation ran to its end as their first parameter. */
    @Override public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
        fire(StaticAnimationProperty.ON_END_EVENTS, entitypatch, AnimationParameters.of(isEnd));
    }

    private void fire(StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> key, LivingEntityPatch<?> entitypatch, AnimationParameters params) {
        for (AnimationEvent.SimpleEvent event : getProperty(key).orElse(List.of())) {
            if (event.executable(entitypatch)) event.execute(entitypatch, getAccessor(), params);
        }
    }

    @Override public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        return getProperty(StaticAnimationProperty.PLAY_SPEED_MODIFIER).map(m -> m.modify(animation, entitypatch, 1.0F)).orElse(1.0F);
    }

    /**
     * Fills the link that leads from the pose given into this animation: two keyframes per joint, the given
     * pose at 0 and this animation's first pose at the link's end (its transition time plus the modifier).
     */
    public void setLinkAnimation(AssetAccessor<? extends DynamicAnimation> fromAnimation, Pose fromPose, boolean isOnSameLayer,
            float transitionTimeModifier, LivingEntityPatch<?> entitypatch, LinkAnimation dest) {
        float total = Math.max(0.0F, getTransitionTime() + transitionTimeModifier);
        dest.reset(fromAnimation, getAccessor(), total, 0.0F);
        Pose toPose = super.getPoseByTime(entitypatch, 0.0F, 1.0F);
        Set<String> joints = new LinkedHashSet<>(fromPose == null ? Set.of() : fromPose.getJointTransformData().keySet());
        joints.addAll(toPose.getJointTransformData().keySet());
        for (String joint : joints) {
            JointTransform from = fromPose == null ? JointTransform.empty() : fromPose.orElseEmpty(joint).copy();
            JointTransform to = toPose.orElseEmpty(joint).copy();
            dest.getAnimationClip().addJointTransform(joint, new TransformSheet(new Keyframe[] { new Keyframe(0.0F, from), new Keyframe(total, to) }));
        }
        TransformSheet root = dest.getAnimationClip().getJointTransform("Root");
        dest.loadCoord(root == null ? null : new TransformSheet(new Keyframe[0]).readFrom(root));
    }

    @Override public String toString() { return String.valueOf(getRegistryName()); }
}
