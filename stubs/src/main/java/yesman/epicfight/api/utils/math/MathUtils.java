// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class MathUtils {
    public static void translateStack(PoseStack poseStack, OpenMatrix4f mat) {
        poseStack.m_85837_(mat.m30, mat.m31, mat.m32);
    }

    /** Applies the rotation of a transposed matrix (the form the callers pass). */
    public static void rotateStack(PoseStack poseStack, OpenMatrix4f mat) {
        Matrix4f m = new Matrix4f().set(mat.values()).transpose();
        poseStack.m_252781_(m.getNormalizedRotation(new Quaternionf()));
    }
}
