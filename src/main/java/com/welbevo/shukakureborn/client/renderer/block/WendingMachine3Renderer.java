/*
 * Renders the third vending machine variant as a single OBJ model tied to the lower block of its
 * two-block pair. An upper-half state or a model that is missing or empty ends the frame early. A
 * pushed pose is then raised to the lower block's top, turned by the FACING yaw and fixed Z and X
 * turns, scaled by 2.3, drawn through ObjRenderUtil with the base class's solidNoCull type, and
 * popped.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.WendingMachine3Block;
import com.welbevo.shukakureborn.common.block.entity.WendingMachine3BlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class WendingMachine3Renderer extends AlwaysVisibleObjBlockRenderer<WendingMachine3BlockEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/block/wending_machine3.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/block/wending_machine3.png");

    public WendingMachine3Renderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public void m_6922_(WendingMachine3BlockEntity be, float partialTick, PoseStack ps,
                      MultiBufferSource buf, int packedLight, int packedOverlay) {
        // hasProperty guards the lookup, so states lacking HALF still render; only the UPPER value
        // stops here.
        if (be.m_58900_().m_61138_(WendingMachine3Block.HALF)) {
            if (be.m_58900_().m_61143_(WendingMachine3Block.HALF) == DoubleBlockHalf.UPPER) return;
        }

        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        // A Y of 1.0 puts the pivot at the top face of this lower block, where the two halves
        // meet, centred on X and Z.
        ps.m_85837_(0.5, 1.0, 0.5);

        Direction facing = be.m_58900_().m_61143_(WendingMachine3Block.FACING);
        float rotY = -facing.m_122435_();
        ps.m_252781_(Axis.f_252436_.m_252977_(rotY));
        ps.m_252781_(Axis.f_252403_.m_252977_(180f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90f));

        // The scale comes after the rotations, so it acts in model space; because it is uniform,
        // it does not change proportions.
        ps.m_85841_(2.3f, 2.3f, 2.3f);

        VertexConsumer vc = buf.m_6299_(solidNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, vc, packedLight, OverlayTexture.f_118083_, 1f);

        ps.m_85849_();
    }
}
