/*
 * Draws the trash can block entity from an OBJ model fetched from ObjModelManager on every frame,
 * and skips the frame when that model is absent or has no parts. The pose is pushed, moved into
 * the block, turned to match the block's FACING property, reoriented by fixed Z and X turns, and
 * then popped after ObjRenderUtil has emitted the geometry through the solidNoCull render type of
 * the base class.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.TrashCanBlock;
import com.welbevo.shukakureborn.common.block.entity.TrashCanBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class TrashCanRenderer extends AlwaysVisibleObjBlockRenderer<TrashCanBlockEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/block/trash_can.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/block/trash_can.png");

    /**
     * The context is not stored; the renderer keeps no per-instance state, only the static model
     * and texture locations.
     */
    public TrashCanRenderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public void m_6922_(TrashCanBlockEntity be, float partialTick, PoseStack ps,
                      MultiBufferSource buf, int packedLight, int packedOverlay) {
        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        if (model == null || model.parts.isEmpty()) return;

        ps.m_85836_();

        ps.m_85837_(0.5, 0.51, 0.5);

        Direction facing = be.m_58900_().m_61143_(TrashCanBlock.FACING);
        // Negating the facing yaw turns the model against the direction's Y angle; for example
        // NORTH (180) gives -180 degrees, while SOUTH (0) leaves it unrotated.
        float rotY = -facing.m_122435_();
        ps.m_252781_(Axis.f_252436_.m_252977_(rotY));
        ps.m_252781_(Axis.f_252403_.m_252977_(180f));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90f));
        ps.m_85841_(1f, 1f, 1f);

        VertexConsumer vc = buf.m_6299_(solidNoCull(TEX));
        ObjRenderUtil.renderPivotCentered(model, ps, vc, packedLight, OverlayTexture.f_118083_, 1f);

        ps.m_85849_();
    }
}
