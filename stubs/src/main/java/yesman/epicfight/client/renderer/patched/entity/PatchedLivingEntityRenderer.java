// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PatchedLivingEntityRenderer<E extends LivingEntity, T extends LivingEntityPatch<E>> extends PatchedEntityRenderer<E, T> {
    /** Patched layers by the vanilla layer class they stand for. */
    protected final Map<Class<?>, PatchedLayer<E, T, ?, ?, ?>> patchedLayers = new LinkedHashMap<>();

    public void addPatchedLayer(Class<?> originalLayerClass, PatchedLayer<E, T, ?, ?, ?> layer) {
        patchedLayers.put(originalLayerClass, layer);
    }

    /** Computes the model-space transform of every joint and hands them, with each vanilla layer, to the patched layer of its class. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(E entity, T entitypatch, LivingEntityRenderer<E, ?> renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
        // Epic Fight's renderer also draws the entity's own mesh with these joint transforms, but
        // this stub only hands the transforms to the patched layers.
        Armature armature = entitypatch.getArmature();
        Pose pose = entitypatch.getAnimator() instanceof ClientAnimator a ? a.getComposedLayerPose(partialTicks) : armature.getPose(partialTicks);
        Joint[] joints = armature.getJoints();
        OpenMatrix4f[] poses = new OpenMatrix4f[joints.length];
        for (int i = 0; i < joints.length; i++) poses[i] = armature.getBindedTransformFor(pose, joints[i]);
        for (RenderLayer<E, ?> layer : renderer.layers()) {
            Class<?> layerClass = layer.getClass().isAnonymousClass() ? layer.getClass().getSuperclass() : layer.getClass();
            PatchedLayer patched = patchedLayers.get(layerClass);
            if (patched != null) patched.render(entitypatch, entity, layer, poseStack, buffer, packedLight, poses, entity.f_19797_ + partialTicks,
                    entity.m_146908_(), entity.m_146909_(), partialTicks);
        }
    }
}
