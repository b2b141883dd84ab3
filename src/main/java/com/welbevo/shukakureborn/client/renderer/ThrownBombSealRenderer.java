/*
 * Draws a thrown explosive seal entity flat against the surface it is attached to, using a
 * BombSealModel built once in the constructor. m_7392_ undoes the render offset returned by its
 * own m_7860_ override and pushes the model out along the attached side. It then orients the model
 * by the entity's angles and draws it at half size. If the side is null, nothing is drawn.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.model.BombSealModel;
import com.welbevo.shukakureborn.common.entity.BombSealEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class ThrownBombSealRenderer extends EntityRenderer<BombSealEntity> {
	private final BombSealModel<BombSealEntity> model;

	public ThrownBombSealRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new BombSealModel<>(BombSealModel.createBodyLayer().m_171564_());
	}

	@Override
	public ResourceLocation m_5478_(BombSealEntity wireEntity) {
		return new ResourceLocation("shukakureborn", "textures/item/itembombseal.png");
	}

	@Override
	public void m_7392_(BombSealEntity wireEntity, float yaw, float partialTicks, PoseStack matrices, MultiBufferSource vertexConsumers, int light) {
		matrices.m_85836_();

		// Any Throwable inside is caught and dropped; the matching m_85849_ sits outside the try,
		// so the stack stays balanced when drawing fails.
		try {
			// Определяем, на какую сторону прилипла печать
			Direction attachedSide = wireEntity.m_6350_();

			if (attachedSide != null) {
				// 1. Компенсируем смещение рендера.
				Vec3 movement = this.m_7860_(wireEntity, partialTicks);
				// Subtracting the m_7860_ result cancels that offset: a side with x step 1 and z
				// step 0 was shifted (0.3, -0.25, 0) and is moved back by (-0.3, 0.25, 0).
				matrices.m_85837_(-movement.f_82479_, -movement.f_82480_, -movement.f_82481_);

				// 2. Размещаем на поверхности
				double notchOffset = 0.46875d;
				// 0.46875 is 15/32 of a block along each step component of the side, so only the
				// side's nonzero component moves the model.
				matrices.m_85837_(
						attachedSide.m_122429_() * notchOffset,
						attachedSide.m_122430_() * notchOffset,
						attachedSide.m_122431_() * notchOffset);

				// 3. Поворачиваем по pitch/yaw сущности
				matrices.m_252781_(Axis.f_252529_.m_252977_(wireEntity.m_146909_()));
				matrices.m_252781_(Axis.f_252436_.m_252977_(180.0F - wireEntity.m_146908_()));

				// 4. Рендер модели
				VertexConsumer vertexConsumer = vertexConsumers.m_6299_(this.model.m_103119_(this.m_5478_(wireEntity)));

				// Масштаб и центровка
				matrices.m_85841_(0.5f, 0.5f, 0.5f);
				matrices.m_85837_(0, -0.5, 0.95D);

				// The four trailing values are all 1, which draws the model untinted at full
				// alpha.
				this.model.m_7695_(matrices, vertexConsumer, light, OverlayTexture.f_118083_, 1, 1, 1, 1f);
			}
		} catch (Throwable throwable) {
			// Ошибки рендера игнорируются
		}

		matrices.m_85849_();
	}

	/**
	 * Смещение рендера: сдвиг по горизонтальному направлению сущности и вниз.
	 */
	@Override
	public Vec3 m_7860_(BombSealEntity entity, float partialTicks) {
		// Uses only the x and z step components of m_6350_, each scaled by 0.3, with a fixed -0.25
		// on y; a side with zero x and z steps yields (0, -0.25, 0).
		return new Vec3(entity.m_6350_().m_122429_() * .3f, -0.25, entity.m_6350_().m_122431_() * .3f);

	}
}
