/*
 * Draws the green fence block's OBJ model as a row of copies, their count taken from
 * GreenFenceBlock, spaced three blocks apart and centred half a block in and two blocks up.
 * Orientation is the facing yaw followed by a 180° Z turn and a +90° X turn, the X turn opposite
 * in sign to the box, cart, pole and conditioner. A static flag makes the first successful render
 * write one info line to the mod logger.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.ShukakuReborn;
import com.welbevo.shukakureborn.common.block.GreenFenceBlock;
import com.welbevo.shukakureborn.common.block.entity.GreenFenceBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for GreenFenceBlockEntity using green_fence.obj model.
 */
public class GreenFenceRenderer extends AlwaysVisibleObjBlockRenderer<GreenFenceBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/block/green_fence.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/block/green_fence.png");
    /**
     * Shared by all instances and never reset, so the log line appears once per class load.
     */
    private static boolean loggedRenderPath = false;

    public GreenFenceRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(GreenFenceBlockEntity entity, float partialTick, PoseStack ps, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        if (!loggedRenderPath) {
            loggedRenderPath = true;
            // The side radius is logged as the literal 1, not read from the block.
            ShukakuReborn.LOGGER.info(
                    "GreenFenceRenderer is active. sideRadius={}, copies={}",
                    1,
                    GreenFenceBlock.getFenceVisualCopyCount());
        }

        ps.m_85836_();
        ps.m_85837_(0.5d, 2.0d, 0.5d);

        // Rotate to follow the block facing.
        Direction facing = entity.m_58900_().m_61143_(GreenFenceBlock.FACING);
        ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));

        // Convert the model axes.
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_(+90.0f));

        VertexConsumer consumer = buffers.m_6299_(solidNoCull(TEX));
        int copies = GreenFenceBlock.getFenceVisualCopyCount();
        // Centres the row on the anchor: with 3 copies the first sits at -3, then 0 and 3; with 1
        // it sits at 0; with 0 copies the loop never runs and nothing is drawn.
        float firstOffsetX = -(((copies - 1) * 3.0f) / 2.0f);
        for (int i = 0; i < copies; i++) {
            // Each copy gets its own stack level, so slot offsets do not accumulate across
            // iterations.
            ps.m_85836_();

            // Keep each emulated post centered inside its own 3-block slot.
            ps.m_252880_(firstOffsetX + (float) i * 3.0f, 0.0f, 0.0f);
            ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
            ps.m_85849_();
        }

        ps.m_85849_();
    }
}
