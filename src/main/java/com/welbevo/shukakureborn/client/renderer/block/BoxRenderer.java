/*
 * Draws the box block's OBJ model, fetched each frame from the shared model manager, anchored half
 * a block in on X and Z and 0.4 up. The block's FACING value sets a yaw, then two fixed rotations
 * reorient the model's axes, and the parts go through the solid no-cull type with the box texture.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.BoxBlock;
import com.welbevo.shukakureborn.common.block.entity.BoxBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * BoxRenderer — BlockEntityRenderer for BoxBlockEntity.
 * Uses the custom OBJ loader with the box.obj model.
 */
public class BoxRenderer extends AlwaysVisibleObjBlockRenderer<BoxBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/block/box.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/block/box.png");

    /**
     * The context argument is ignored; the renderer keeps no per-instance state.
     */
    public BoxRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(BoxBlockEntity box, float partialTick, PoseStack ps, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // A null model or one with no parts skips the frame before the pose stack is touched, so
        // the stack stays balanced.
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        ps.m_85836_();
        // Offset the model into the block.
        ps.m_85837_(0.5d, 0.4d, 0.5d);

        // Rotate to follow the block facing, then convert the model axes.
        Direction facing = box.m_58900_().m_61143_(BoxBlock.FACING);
        // The facing's angle is negated before use, the same sign convention every renderer here
        // follows.
        float yaw = -facing.m_122435_();
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90.0f));

        float scale = 1.0f;
        // A scale of 1 leaves the model at its authored size.
        ps.m_85841_(scale, scale, scale);

        VertexConsumer consumer = buffers.m_6299_(solidNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
        ps.m_85849_();
    }
}
