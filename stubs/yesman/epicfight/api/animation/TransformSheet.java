// Stand-in for Epic Fight (yesman.epicfight.api.animation.TransformSheet): one joint's keyframes, sampled by time.
package yesman.epicfight.api.animation;

import java.util.Arrays;

import yesman.epicfight.api.utils.math.Vec3f;

public class TransformSheet {
    private Keyframe[] keyframes;

    /** Keyframes in ascending time order. */
    public TransformSheet(Keyframe[] keyframes) { this.keyframes = keyframes; }

    /** The live keyframes; changing their transforms changes this sheet. */
    public Keyframe[] getKeyframes() { return keyframes; }

    /** A new transform interpolated between the keyframes around time, clamped to the first and last keyframe. */
    public JointTransform getInterpolatedTransform(float time) {
        if (keyframes.length == 0) return JointTransform.empty();
        if (time <= keyframes[0].time()) return keyframes[0].transform().copy();
        int last = keyframes.length - 1;
        if (time >= keyframes[last].time()) return keyframes[last].transform().copy();
        int i = 0;
        while (keyframes[i + 1].time() <= time) i++;
        Keyframe a = keyframes[i], b = keyframes[i + 1];
        float span = b.time() - a.time();
        return JointTransform.interpolate(a.transform(), b.transform(), span <= 0 ? 1.0F : (time - a.time()) / span);
    }

    /** A new vector: the interpolated translation at time. */
    public Vec3f getInterpolatedTranslation(float time) { return getInterpolatedTransform(time).translation(); }

    /** Replaces this sheet's keyframes with copies of the other sheet's. */
    public TransformSheet readFrom(TransformSheet other) {
        keyframes = Arrays.stream(other.keyframes).map(k -> new Keyframe(k.time(), k.transform().copy())).toArray(Keyframe[]::new);
        return this;
    }

    @Override public String toString() { return "TransformSheet" + Arrays.toString(keyframes); }
}
