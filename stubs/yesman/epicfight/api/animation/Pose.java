// Stand-in for Epic Fight (yesman.epicfight.api.animation.Pose): joint name -> JointTransform for one moment of an animation.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class Pose {
    private final Map<String, JointTransform> jointTransformData = new LinkedHashMap<>();

    /** The live map; puts change this pose. */
    public Map<String, JointTransform> getJointTransformData() { return jointTransformData; }

    /** The joint's transform, or a new identity transform (not added to the pose) when absent. */
    public JointTransform orElseEmpty(String jointName) {
        JointTransform t = jointTransformData.get(jointName);
        return t != null ? t : JointTransform.empty();
    }

    @Override public String toString() { return "Pose" + jointTransformData; }
}
