/*
 * Renders the conditioner block's OBJ model at floor level, centred on X and Z, using the
 * translucent no-cull type and the conditioner texture. Its FACING value drives a yaw, followed by
 * the same fixed 180° Z and −90° X turns as the pole, box and cart, so those renderers share one
 * model-axis convention.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.ConditionerBlock;
import com.welbevo.shukakureborn.common.block.entity.ConditionerBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for ConditionerBlockEntity using conditioner.obj model.
 */
public class ConditionerRenderer extends AlwaysVisibleObjBlockRenderer<ConditionerBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/block/conditioner.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/block/conditioner.png");

    public ConditionerRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ConditionerBlockEntity conditioner, float partialTick, PoseStack ps, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // Skips the frame when the manager yields null or an empty part list; no pose has been
        // pushed yet, so nothing needs undoing.
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        ps.m_85836_();
        // Center the model horizontally on the block
        ps.m_85837_(0.5d, 0.0d, 0.5d);

        // Match orientation convention from ElectricPoleRenderer
        Direction facing = conditioner.m_58900_().m_61143_(ConditionerBlock.FACING);
        float yaw = -facing.m_122435_();
        // Order matters: the yaw comes first, so the fixed Z and X turns act in the
        // already-rotated frame and the model's orientation stays tied to the facing.
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90.0f));

        float scale = 1.0f;
        // A scale of 1 keeps the authored size.
        ps.m_85841_(scale, scale, scale);

        VertexConsumer consumer = buffers.m_6299_(translucentNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
        ps.m_85849_();
    }
}
