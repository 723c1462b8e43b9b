// Stand-in for Epic Fight (yesman.epicfight.api.model.Armature): a joint tree with lookup by name and posed joint matrices.
package yesman.epicfight.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    public final Joint rootJoint;
    private final Map<String, Joint> jointsByName = new LinkedHashMap<>();
    private final Map<Joint, Joint> parents = new HashMap<>();

    /** Joint ids must be 0 .. (joint count - 1) and names unique. */
    public Armature(Joint rootJoint) {
        this.rootJoint = rootJoint;
        add(rootJoint, null);
        boolean[] seen = new boolean[jointsByName.size()];
        for (Joint j : jointsByName.values()) {
            if (j.getId() < 0 || j.getId() >= seen.length || seen[j.getId()]) throw new IllegalArgumentException("Bad joint id: " + j);
            seen[j.getId()] = true;
        }
    }

    private void add(Joint joint, Joint parent) {
        if (jointsByName.put(joint.getName(), joint) != null) throw new IllegalArgumentException("Duplicate joint: " + joint.getName());
        parents.put(joint, parent);
        for (Joint sub : joint.getSubJoints()) add(sub, joint);
    }

    /** The joint with this name, or null. */
    public Joint searchJointByName(String name) { return jointsByName.get(name); }

    public int getJointNumber() { return jointsByName.size(); }

    /** The joint with this id, or null. */
    public Joint searchJointById(int id) {
        for (Joint j : jointsByName.values()) if (j.getId() == id) return j;
        return null;
    }

    /**
     * The joint's posed matrix in model space (a new matrix): for each joint from the root down to this one,
     * bound = bound * local transform * the pose's transform of that joint (identity when the pose lacks it).
     */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        if (joint == null || !parents.containsKey(joint)) throw new IllegalArgumentException("Joint not in this armature: " + joint);
        List<Joint> path = new ArrayList<>();
        for (Joint j = joint; j != null; j = parents.get(j)) path.add(0, j);
        OpenMatrix4f bound = new OpenMatrix4f();
        for (Joint j : path) bound = pose.orElseEmpty(j.getName()).getAnimationBoundMatrix(j, bound);
        return bound;
    }
}
