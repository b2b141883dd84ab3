/*
 * Keeps the Great Breakthrough entity invisible on the client, with no shadow, no texture and an
 * empty render method.
 */
package com.welbevo.shukakureborn.client.renderer.elements.wind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.entity.elements.wind.GreatBreakthroughEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for Great Breakthrough; draws nothing.
 */
public class GreatBreakthroughRenderer extends EntityRenderer<GreatBreakthroughEntity> {

    public GreatBreakthroughRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A zero shadow radius means not even a ground shadow shows.
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(GreatBreakthroughEntity e) { return null; }

    @Override
    public void m_7392_(GreatBreakthroughEntity e, float entityYaw, float pt,
                        PoseStack ps, MultiBufferSource buf, int light) {
    }
}
