/*
 * Renders the stone wave through GeckoLib with its model, after turning the pose about the
 * vertical axis by 180 degrees minus the interpolated yaw. For example, yaw 90 gives a 90 degree
 * turn.
 */
package com.welbevo.shukakureborn.client.renderer.elements.earth;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.model.elements.earth.StoneWaveSequenceModel;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneWaveSequenceEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class StoneWaveSequenceRenderer extends GeoEntityRenderer<StoneWaveSequenceEntity> {

    public StoneWaveSequenceRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new StoneWaveSequenceModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(StoneWaveSequenceEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        poseStack.m_85836_();

        float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // Popped only after the base render so the whole model is drawn inside the turn and the
        // turn does not carry over to later entities.
        poseStack.m_85849_();
    }
}
