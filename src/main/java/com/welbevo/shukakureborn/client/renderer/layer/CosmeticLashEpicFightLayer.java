/*
 * Draws the eyelash overlay on Epic Fight-animated players, positioned by the posed Head joint.
 * renderLayer gets the texture from LashOverlayRenderer, using the lash texture and eye shape in
 * NinjaData. It builds the head matrix the same way as CosmeticHairEpicFightLayer and feeds its
 * translation and rotation into the pose stack. LashOverlayRenderer then draws the overlay with
 * the packed light. CosmeticLashEpicFightLayerRegistry registers this layer keyed by
 * CosmeticLashLayer.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

/**
 * Epic Fight-aware eyelash overlay that follows Head bone rotation.
 */
public class CosmeticLashEpicFightLayer extends PatchedLayer<
        AbstractClientPlayer,
        AbstractClientPlayerPatch<AbstractClientPlayer>,
        PlayerModel<AbstractClientPlayer>,
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
        HumanoidMesh> {

    public CosmeticLashEpicFightLayer() {
        // Passes null to PatchedLayer; all inputs come from the renderLayer arguments and the
        // player's capability.
        super(null);
    }

    @Override
    protected void renderLayer(
            AbstractClientPlayerPatch<AbstractClientPlayer> patch,
            AbstractClientPlayer player,
            RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> vanillaLayer,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            OpenMatrix4f[] poses,
            float bob,
            float yRot,
            float xRot,
            float partialTicks) {

        if (player.m_20145_()) return;

        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(capability -> {
            NinjaData data = (NinjaData) capability;

            // A null result from resolveTexture means no lashes for this combination of lash
            // texture and eye shape; it is checked before any armature work.
            ResourceLocation texture = LashOverlayRenderer.resolveTexture(data.getLashTexture(), data.getEyeShape());
            if (texture == null) return;
            if (patch.getArmature() == null) return;

            Joint headJoint = patch.getArmature().searchJointByName("Head");
            if (headJoint == null) return;
            int headId = headJoint.getId();
            // Same guards as the hair version but with no logging: a missing armature, joint, pose
            // array or slot each skip the player silently.
            if (poses == null || headId >= poses.length || poses[headId] == null) return;

            OpenMatrix4f headMat = new OpenMatrix4f();
            // Unlike the hair layer, no 180-degree rotations, offset or scale follow the head
            // transform here.
            headMat.scale(new Vec3f(-1.0f, -1.0f, 1.0f));
            headMat.mulFront(poses[headId]);

            OpenMatrix4f headMatPreTranspose = new OpenMatrix4f(headMat);
            // Transposed only after the copy, so translateStack gets the untransposed matrix and
            // rotateStack the transposed one.
            headMat.transpose();

            // All returns come before this call, so m_85849_ below always runs after it.
            poseStack.m_85836_();
            MathUtils.translateStack(poseStack, headMatPreTranspose);
            MathUtils.rotateStack(poseStack, headMat);
            LashOverlayRenderer.render(poseStack, buffer, texture, packedLight);
            poseStack.m_85849_();
        });
    }
}
