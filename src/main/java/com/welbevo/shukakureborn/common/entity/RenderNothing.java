/*
 * Renderer that draws nothing: m_7392_ has an empty body and m_5478_ returns null, so entities
 * given this renderer stay invisible.
 */
package com.welbevo.shukakureborn.common.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class RenderNothing extends EntityRenderer<Entity> {
    public RenderNothing(EntityRendererProvider.Context mgr) {
        super(mgr);
    }


    @Override
    public ResourceLocation m_5478_(Entity entity) {
        // The empty m_7392_ never uses this value, so returning null has no effect there.
        return null;
    }

    @Override
    public void m_7392_(Entity entityIn, float entityYaw, float partialTicks, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
        // Render Nothing
    }
}
