/*
 * Draws the training post's OBJ model as a row of copies counted by TrainingPostBlock, spaced
 * three blocks apart along the rotated frame's X axis and centred half a block in and two blocks
 * up. Anchor and rotations match the green fence renderer, including its +90° X turn, and all
 * copies share one solid no-cull buffer with the post texture. The first successful render logs
 * one info line via a static flag.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.ShukakuReborn;
import com.welbevo.shukakureborn.common.block.TrainingPostBlock;
import com.welbevo.shukakureborn.common.block.entity.TrainingPostBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for TrainingPostBlockEntity using training_post.obj model.
 */
public class TrainingPostRenderer extends AlwaysVisibleObjBlockRenderer<TrainingPostBlockEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/block/training_post.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/block/training_post.png");
    /**
     * Static, so one log line is written across all instances for the life of the class.
     */
    private static boolean loggedRenderPath = false;

    public TrainingPostRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(TrainingPostBlockEntity entity, float partialTick, PoseStack ps, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        if (!loggedRenderPath) {
            loggedRenderPath = true;
            // heightBlocks is logged as the literal 4, independent of the model or block.
            ShukakuReborn.LOGGER.info(
                    "TrainingPostRenderer is active. heightBlocks={}",
                    4);
        }

        ps.m_85836_();

        // Match GreenFence runtime anchor and orientation.
        ps.m_85837_(0.5d, 2.0d, 0.5d);
        Direction facing = entity.m_58900_().m_61143_(TrainingPostBlock.FACING);
        ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_(+90.0f));

        VertexConsumer consumer = buffers.m_6299_(solidNoCull(TEX));
        int copies = TrainingPostBlock.getPostVisualCopyCount();
        // Example: 2 copies give a first offset of -1.5, so the posts sit at -1.5 and 1.5,
        // symmetric about the anchor.
        float firstOffsetX = -(((copies - 1) * 3.0f) / 2.0f);
        for (int i = 0; i < copies; i++) {
            // A per-copy stack level keeps each offset relative to the shared anchor.
            ps.m_85836_();
            ps.m_252880_(firstOffsetX + (float) i * 3.0f, 0.0f, 0.0f);
            ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
            ps.m_85849_();
        }

        ps.m_85849_();
    }
}
