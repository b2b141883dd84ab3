/*
 * Draws the electric pole's OBJ model through the solid no-cull type with the pole texture,
 * anchored at the block's horizontal centre and 6.7 blocks up. The block's FACING gives a yaw,
 * then fixed 180° Z and −90° X turns reorient the model before its parts are emitted around their
 * pivot.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.ElectricPoleBlock;
import com.welbevo.shukakureborn.common.block.entity.ElectricPoleBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * ElectricPoleRenderer — BlockEntityRenderer for ElectricPoleBlockEntity.
 * Uses the custom OBJ loader with the electric_pole.obj model.
 */
public class ElectricPoleRenderer extends AlwaysVisibleObjBlockRenderer<ElectricPoleBlockEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/block/electric_pole.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/block/electric_pole.png");

    public ElectricPoleRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ElectricPoleBlockEntity pole, float partialTick, PoseStack ps, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // Returns early on a null or empty model before the pose stack is touched, so the stack
        // stays balanced.
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        // The base class's distance check measures from the block's centre, not from this raised
        // anchor.
        ps.m_85836_();
        // Pole model is taller than one block; lift it well above the block.
        ps.m_85837_(0.5d, 6.7d, 0.5d);

        // Same axis conversion as FlagRenderer.
        Direction facing = pole.m_58900_().m_61143_(ElectricPoleBlock.FACING);
        float yaw = -facing.m_122435_();
        // The lift is applied before any rotation, so it stays vertical in world space whatever
        // the facing; only the model itself turns.
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90.0f));

        float scale = 1.0f;
        ps.m_85841_(scale, scale, scale);

        VertexConsumer consumer = buffers.m_6299_(solidNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
        ps.m_85849_();
    }
}
