// Stand-in for Epic Fight (yesman.epicfight.api.animation.Joint): a named armature joint with its local (bind) transform and children.
package yesman.epicfight.api.animation;

import java.util.List;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Joint {
    public static final Joint EMPTY = new Joint("empty", -1, new OpenMatrix4f());

    private final String name;
    private final int id;
    private final OpenMatrix4f localTransform;
    private final List<Joint> subJoints;

    /** localTransform places this joint in its parent's frame (column vectors, see OpenMatrix4f). */
    public Joint(String name, int id, OpenMatrix4f localTransform, Joint... subJoints) {
        this.name = name; this.id = id; this.localTransform = localTransform;
        this.subJoints = List.of(subJoints);
    }

    public String getName() { return name; }
    public int getId() { return id; }
    public OpenMatrix4f getLocalTransform() { return localTransform; }
    public List<Joint> getSubJoints() { return subJoints; }

    @Override public String toString() { return name + "#" + id; }
}
