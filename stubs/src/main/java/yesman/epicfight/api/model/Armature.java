// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.model;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

/** Joints in model space (blocks, y up, front towards -z, right side towards +x). */
public class Armature {
    private final Joint[] joints;
    private final Map<String, Joint> byName = new HashMap<>();

    /** Each row: name, parent name (or "-"), model-space x, y, z of the joint at rest. */
    public Armature(String... rows) {
        joints = new Joint[rows.length];
        Map<String, float[]> at = new HashMap<>();
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i].split(" ");
            float[] p = {Float.parseFloat(r[2]), Float.parseFloat(r[3]), Float.parseFloat(r[4])};
            float[] q = at.getOrDefault(r[1], new float[3]);
            Joint joint = new Joint(r[0], i, byName.get(r[1]),
                    new OpenMatrix4f().translate(new Vec3f(p[0] - q[0], p[1] - q[1], p[2] - q[2])));
            at.put(r[0], p);
            byName.put(r[0], joint);
            joints[i] = joint;
        }
    }

    public Joint searchJointByName(String name) {
        return byName.get(name);
    }

    public Joint[] getJoints() {
        return joints;
    }

    /** The rest pose. */
    public Pose getPose(float partialTicks) {
        return new Pose();
    }

    /** Model-space transform of a joint: its chain of bind transforms, each followed by its pose. */
    public OpenMatrix4f getBindedTransformFor(Pose pose, Joint joint) {
        OpenMatrix4f m = new OpenMatrix4f();
        for (Joint j = joint; j != null; j = j.getParent()) {
            m.mulFront(OpenMatrix4f.mul(j.getLocalTransform(), pose.get(j.getName()), null));
        }
        return m;
    }
}
