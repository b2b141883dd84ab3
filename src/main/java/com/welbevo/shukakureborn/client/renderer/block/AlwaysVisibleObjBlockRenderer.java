/*
 * Base for this package's OBJ block-entity renderers: supplies their two render types, answers
 * true from the first overridden check for every block entity, and draws only within a squared
 * distance of the block centre.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Base renderer for OBJ models that must stay visible in view frustum.
 */
public abstract class AlwaysVisibleObjBlockRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private static final double DEFAULT_RENDER_DISTANCE_BLOCKS = 32.0D;
    private static final double DEFAULT_RENDER_DISTANCE_SQR = DEFAULT_RENDER_DISTANCE_BLOCKS * DEFAULT_RENDER_DISTANCE_BLOCKS;

    protected RenderType solidNoCull(ResourceLocation texture) {
        return RenderType.m_110458_(texture);
    }

    protected RenderType translucentNoCull(ResourceLocation texture) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public boolean m_5932_(T blockEntity) {
        return true;
    }

    @Override
    public boolean m_142756_(T blockEntity, Vec3 cameraPos) {
        Vec3 center = Vec3.m_82512_(blockEntity.m_58899_());
        // Example: a camera 20 blocks from the centre gives 400 <= 1024 and draws; at 40 blocks it
        // gives 1600 and does not.
        return center.m_82557_(cameraPos) <= getRenderDistanceSqr(blockEntity);
    }

    /**
     * Overrides must return a squared distance, since it is compared directly with no root taken.
     */
    protected double getRenderDistanceSqr(T blockEntity) {
        return DEFAULT_RENDER_DISTANCE_SQR;
    }
}
