// Stand-in for Epic Fight (yesman.epicfight.api.animation.AnimationClip): the keyframes of an animation,
// one transform sheet per joint name.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationClip {
    private final Map<String, TransformSheet> jointTransforms = new LinkedHashMap<>();

    /** The joint's sheet, or null when the clip has none for it. */
    public TransformSheet getJointTransform(String joint) { return jointTransforms.get(joint); }
    public void addJointTransform(String joint, TransformSheet sheet) { jointTransforms.put(joint, sheet); }
    /** The live map. */
    public Map<String, TransformSheet> getJointTransforms() { return jointTransforms; }
    public void reset() { jointTransforms.clear(); }

    @Override public String toString() { return "AnimationClip" + jointTransforms.keySet(); }
}
