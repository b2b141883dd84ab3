/*
 * Draws a replacement-log entity from the OBJ model and texture that the entity names, tipping it
 * over with an eased rotation as it falls. m_7392_ fetches the model from ObjModelManager and
 * turns it by yaw and by fall angle. It then hands the whole model to
 * ObjRenderUtil.drawModelAsQuads with the entity's base scale, and finally defers to the parent
 * renderer.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.ReplacementLogEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ReplacementLogRenderer extends EntityRenderer<ReplacementLogEntity> {
	private static final float FALL_ANIMATION_TIME = 15f;

	public ReplacementLogRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 0.3f;
	}

	@Override
	public ResourceLocation m_5478_(ReplacementLogEntity entity) {
		return entity.objTexture();
	}

	@Override
	public void m_7392_(ReplacementLogEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		SimpleObjLoader.Model model = ObjModelManager.get(entity.objModel());
		// A missing model, or one with no parts, returns before anything is drawn, so the parent
		// render call is skipped too.
		if (model == null || model.parts.isEmpty())
			return;

		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - entityYaw));
		
		float fallTime = entity.fallProgress(partialTicks);
		float rotationAngle = 0f;
		
		// A fallTime of zero or less leaves rotationAngle at 0, so the second rotation below stays
		// at a full 90 degrees.
		if (fallTime > 0) {
			// Smoothstep easing of the fall rotation
			float progress = Math.min(fallTime / FALL_ANIMATION_TIME, 1f);
			// A fallTime of 7.5 gives progress 0.5, smooth 0.5 and rotationAngle 45; from 15 on,
			// progress clamps to 1, so the second rotation ends at 0 degrees.
			float smooth = progress * progress * (3 - 2 * progress);
			rotationAngle = smooth * 90f;
		}
		poseStack.m_252781_(Axis.f_252529_.m_252977_(90f - rotationAngle));
		

		VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(entity.objTexture()));
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Matrix3f nmat = poseStack.m_85850_().m_252943_();

		ObjRenderUtil.drawModelAsQuads(model, pose, nmat, vc, packedLight, OverlayTexture.f_118083_, entity.baseScale());
		poseStack.m_85849_();

		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

	}
}
