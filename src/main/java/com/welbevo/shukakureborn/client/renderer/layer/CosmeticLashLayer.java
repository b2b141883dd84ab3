/*
 * Draws the eyelash overlay on the vanilla player model's head part, with the texture chosen from
 * the lash texture and eye shape stored in NinjaData. After the parent model's head transform,
 * LashOverlayRenderer does the drawing with the packed light.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

public class CosmeticLashLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public CosmeticLashLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTicks,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Players for whom m_20145_ returns true get no lashes.
        if (player.m_20145_()) return;

        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(capability -> {
            NinjaData data = (NinjaData) capability;

            ResourceLocation texture = LashOverlayRenderer.resolveTexture(data.getLashTexture(), data.getEyeShape());
            // A null texture skips the player before the pose stack is touched, so m_85836_ and
            // m_85849_ always run as a pair.
            if (texture == null) return;

            poseStack.m_85836_();
            ((PlayerModel<?>) this.m_117386_()).f_102808_.m_104299_(poseStack);
            // Unlike the hair and eye layers, no extra rotation, offset or scale is applied before
            // drawing.
            LashOverlayRenderer.render(poseStack, buffer, texture, packedLight);
            poseStack.m_85849_();
        });
    }
}
