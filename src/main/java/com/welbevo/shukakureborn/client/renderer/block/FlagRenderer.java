package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.FlagBlock;
import com.welbevo.shukakureborn.common.block.entity.FlagBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * FlagRenderer — BlockEntityRenderer for FlagBlockEntity.
 *
 * Uses the custom OBJ loader with the flag.obj model.
 *
 * Coordinate handling:
 *   1. Offset to the visual centre (0.5, 1.4, 0.5).
 *   2. Rotate around the Y axis according to the block facing.
 *   3. Convert the model axes with fixed Z and X rotations.
 *   4. {@link ObjRenderUtil#renderPivotCentered} handles the model pivot.
 */
public class FlagRenderer extends AlwaysVisibleObjBlockRenderer<FlagBlockEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/block/flag.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/block/flag.png");

    public FlagRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(FlagBlockEntity flag, float partialTick, PoseStack ps, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {

        // Only an explicit UPPER half is skipped. A state without the HALF property falls through
        // and renders.
        if (flag.m_58900_().m_61138_(FlagBlock.HALF)
                && flag.m_58900_().m_61143_(FlagBlock.HALF) == DoubleBlockHalf.UPPER) {
            return; // Only render on the lower half
        }

        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // Checked after the half test, so an upper half never looks up the model.
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        // Raise the model above the lower block.
        ps.m_85837_(0.5d, 1.4d, 0.5d);

        // Rotate around the Y axis to follow the block facing.
        Direction facing = flag.m_58900_().m_61143_(FlagBlock.FACING);
        // Negated yaw: a facing whose Y rotation is 90° turns the pose by -90° about Y. The later
        // turns act in this yawed frame.
        float yaw = -facing.m_122435_();

        // Apply yaw first so the following rotations are in the rotated frame.
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));

        // Rotate 180° around local Z.
        ps.m_252781_(Axis.f_252403_.m_252977_(180.0f));

        // Rotate -90° around local X.
        ps.m_252781_(Axis.f_252529_.m_252977_(-90.0f));

        float scale = 1.0f;
        ps.m_85841_(scale, scale, scale);

        // Calls RenderType directly instead of the solidNoCull helper. Both produce the same type
        // for the same texture.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
        ps.m_85849_();
    }
}
