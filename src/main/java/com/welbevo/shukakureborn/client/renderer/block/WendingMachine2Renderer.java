/*
 * Draws the two-block vending machine from one OBJ model, and only the lower half's block entity
 * draws it. Each frame it returns early for the upper half or for a missing or empty model.
 * Otherwise it pushes a pose, lifts it to the top of the lower block, rotates by FACING plus fixed
 * Z and X turns, scales by 2.3 and emits the parts through ObjRenderUtil before popping.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.WendingMachine2Block;
import com.welbevo.shukakureborn.common.block.entity.WendingMachine2BlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class WendingMachine2Renderer extends AlwaysVisibleObjBlockRenderer<WendingMachine2BlockEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/block/wending_machine2.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/block/wending_machine2.png");

    public WendingMachine2Renderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public void m_6922_(WendingMachine2BlockEntity be, float partialTick, PoseStack ps,
                      MultiBufferSource buf, int packedLight, int packedOverlay) {
        // A state without a HALF property skips this test and renders; only an UPPER half returns
        // here.
        if (be.m_58900_().m_61138_(WendingMachine2Block.HALF)) {
            if (be.m_58900_().m_61143_(WendingMachine2Block.HALF) == DoubleBlockHalf.UPPER) return;
        }

        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        ps.m_85837_(0.5, 1.0, 0.5);

        Direction facing = be.m_58900_().m_61143_(WendingMachine2Block.FACING);
        float rotY = -facing.m_122435_();
        // Rotations are post-multiplied, so the model's vertices turn -90 degrees about X first,
        // then 180 about Z, and then by the negated facing yaw; for example EAST (270) gives -270.
        ps.m_252781_(Axis.f_252436_.m_252977_(rotY));
        ps.m_252781_(Axis.f_252403_.m_252977_(180f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90f));

        float scale = 2.3f;
        ps.m_85841_(scale, scale, scale);

        VertexConsumer vc = buf.m_6299_(solidNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, vc, packedLight, OverlayTexture.f_118083_, 1f);

        ps.m_85849_();
    }
}
