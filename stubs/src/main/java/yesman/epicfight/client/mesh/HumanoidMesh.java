// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.client.mesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** A skinned humanoid mesh. No vertex data is loaded, so drawing emits nothing. */
public class HumanoidMesh {
    public void drawModelWithPose(PoseStack poseStack, VertexConsumer builder, int packedLight, float r, float g, float b, float a,
                                  int overlay, Armature armature, OpenMatrix4f[] poses) {
    }
}
