/*
 * Draws the shuriken projectile from an OBJ model fetched through ObjModelManager, with a fixed
 * shuriken texture. Each frame the pose is pushed, then turned to the interpolated yaw and pitch
 * of the flight path. While the shuriken is stuck in the ground it also gets the entity's own
 * roll. It is then pitched a further 90 degrees and shifted to the model pivot before
 * ObjRenderUtil draws it at scale 0.2. The pose is popped before the base renderer runs, so none
 * of these transforms reach that call.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.EntityShuriken;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the Shuriken projectile (including the embedded state).
 */
public class ThrownProjectileRenderer<T extends EntityShuriken> extends EntityRenderer<T>
{
	/**
	 * Passed to ObjRenderUtil as its scale argument instead of being applied to the pose stack
	 * here.
	 */
	private static final float SCALE = 0.2f;
	private static final float OFFSET_DEPTH = 0.0f;
	/**
	 * The pivot translation is applied after all rotations, so it moves along the rotated axes.
	 * OFFSET_DEPTH only adds to the Z part; at 0 it leaves Z at -1.13.
	 */
	private static final float PIVOT_X = -0.10f;
	private static final float PIVOT_Y = 0.0f;
	private static final float PIVOT_Z = -1.13f;
	// extra facing tweak
	private static final float ADJUST_PITCH = 90f;

	private static final ResourceLocation MODEL =
			new ResourceLocation("shukakureborn", "models/entity/shuriken.obj");
	private static final ResourceLocation TEX =
			new ResourceLocation("shukakureborn", "textures/entity/shuriken.png");

	public ThrownProjectileRenderer(EntityRendererProvider.Context pContext)
	{
		super(pContext);
	}

	// scale/full-bright are ignored
	public ThrownProjectileRenderer(EntityRendererProvider.Context ctx, float scale, boolean fullBright)
	{
		super(ctx);
	}

	@Override
	public ResourceLocation m_5478_(T entity)
	{
		return TEX;
	}

	@Override
	public void m_7392_(T pEntity, float pEntityYaw, float pPartialTicks,
						PoseStack poseStack, MultiBufferSource bufferSource, int packedLight)
	{
		if (pEntity.f_19797_ < 2 &&
				pEntity.m_20280_(this.f_114476_.f_114358_.m_90592_()) < 12.25D)
		{
		}

		var modelData = ObjModelManager.get(MODEL);
		// A missing model returns before the push, which keeps the stack balanced and also skips
		// the base render for that frame.
		if (modelData == null) return;

		poseStack.m_85836_();

		// Lerp yaw/pitch
		float yaw = Mth.m_14189_(pPartialTicks, pEntity.f_19859_, pEntity.m_146908_());
		float pitch = Mth.m_14189_(pPartialTicks, pEntity.f_19860_, pEntity.m_146909_());

		// flip yaw to match your model's expected forward
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw - 180.0F));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));

		// when stuck, apply the entity's random roll
		if (pEntity.isInGround())
		{
			// Applied after yaw and pitch, so this roll works in the frame that is already turned
			// to the flight path.
			poseStack.m_252781_(Axis.f_252403_.m_252977_(pEntity.getRandomRotation()));
		}

		// fix model’s +Y vs -Z forwardness
		poseStack.m_252781_(Axis.f_252529_.m_252977_(ADJUST_PITCH));

		// move to the model pivot
		poseStack.m_252880_(PIVOT_X, PIVOT_Y, PIVOT_Z + OFFSET_DEPTH);

		ObjRenderUtil.renderPivotCentered(
				modelData,
				poseStack,
				bufferSource,
				/* texture */ this.m_5478_(pEntity),
				true,
				packedLight,
				OverlayTexture.f_118083_,
				/* scale */ SCALE
		);

		// Popping before the base call hands the base renderer the caller's pose, without the
		// rotations and pivot shift.
		poseStack.m_85849_();
		super.m_7392_(pEntity, pEntityYaw, pPartialTicks, poseStack, bufferSource, packedLight);
	}
}
