/*
 * Draws the cart block's OBJ model at four times its authored size, lifted 0.72 blocks and centred
 * on X and Z. The yaw comes from the block's FACING value, fixed Z and X turns then reorient the
 * model, and the parts go through the translucent no-cull type with the cart texture.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.CartBlock;
import com.welbevo.shukakureborn.common.block.entity.CartBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for CartBlockEntity using cart.obj model.
 */
public class CartRenderer extends AlwaysVisibleObjBlockRenderer<CartBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/block/cart.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/block/cart.png");

    /**
     * The context argument is ignored.
     */
    public CartRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(CartBlockEntity cart, float partialTick, PoseStack ps, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // A null or part-less model skips the frame before the pose stack is touched.
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        ps.m_85836_();
        // Lift the rendered cart up in the block volume.
        ps.m_85837_(0.5d, 0.72d, 0.5d);

        // Rotate to follow the block facing, then convert the model axes.
        Direction facing = cart.m_58900_().m_61143_(CartBlock.FACING);
        float yaw = -facing.m_122435_();
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90.0f));

        // Scale up the cart.
        float scale = 4.0f;
        // Scaling comes after the translate, so the 0.72 lift stays in block units while the model
        // grows fourfold; a point 0.25 from the pivot ends up 1.0 block away.
        ps.m_85841_(scale, scale, scale);

        VertexConsumer consumer = buffers.m_6299_(translucentNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
        ps.m_85849_();
    }
}
