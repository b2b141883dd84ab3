/*
 * Renders any entity that supplies an OBJ model and texture. It fetches the model from
 * ObjModelManager, turns the pose by the entity's yaw, and scales it when the entity is an
 * ObjEntity whose scale is not 1. It then draws through ObjDraw.renderModel and calls the
 * superclass method.
 */
package com.welbevo.shukakureborn.common.objloader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.entity.ObjEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class GenericObjEntityRenderer<T extends Entity & IHasObjModel> extends EntityRenderer<T> {
    public GenericObjEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Shadow radius
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // The texture comes straight from the entity and is the same value later handed to
        // ObjDraw.
        return entity.objTexture();
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // A null model is passed on as is, and renderModel then draws nothing.
        SimpleObjLoader.Model model = ObjModelManager.get(entity.objModel());

        poseStack.m_85836_();
        // Rotate to match the entity's yaw
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - entityYaw));
        // Scale the model if it's an ObjEntity with custom scale
        if (entity instanceof ObjEntity objEntity && objEntity.scale != 1.0f) {
            // The same factor is used on all three axes. A scale of exactly 1.0 skips the call, so
            // the pose stays unscaled.
            poseStack.m_85841_(objEntity.scale, objEntity.scale, objEntity.scale);
        }

        ObjDraw.renderModel(model, poseStack, buffer, entity.objTexture(), entity.useCutout(), packedLight,
                entity.baseScale(), true);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
