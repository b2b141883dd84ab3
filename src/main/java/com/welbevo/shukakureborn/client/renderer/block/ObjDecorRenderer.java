/*
 * Draws any ObjDecorBlock generically: the block's asset name picks both the OBJ model and the
 * texture path, and the block supplies the vertical offset. Only a yaw from FACING is applied,
 * with no fixed axis turns, and the model goes through the solid no-cull type via the raw-centred
 * helper instead of the pivot-centred one.
 */
package com.welbevo.shukakureborn.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.block.ObjDecorBlock;
import com.welbevo.shukakureborn.common.block.entity.ObjDecorBlockEntity;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.ObjRenderUtil;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Generic OBJ-backed decorative renderer driven by the owner block's asset name.
 */
public class ObjDecorRenderer extends AlwaysVisibleObjBlockRenderer<ObjDecorBlockEntity> {
    public ObjDecorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(ObjDecorBlockEntity entity, float partialTick, PoseStack ps, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        Block block = entity.m_58900_().m_60734_();
        // Block entities whose state belongs to another block class draw nothing; the pattern
        // binding gives typed access for the getters below.
        if (!(block instanceof ObjDecorBlock decorBlock)) {
            return;
        }

        String assetName = decorBlock.getAssetName();
        // Both paths are rebuilt from the name each frame; an asset name "crate" gives
        // models/block/crate.obj and textures/block/crate.png.
        ResourceLocation modelLocation = new ResourceLocation("shukakureborn", "models/block/" + assetName + ".obj");
        SimpleObjLoader.Model model = ObjModelManager.get(modelLocation);
        if (model == null || model.parts.isEmpty()) {
            return;
        }

        ps.m_85836_();
        // The Y offset comes from the block, so each decor type can sit at its own height.
        ps.m_85837_(0.5d, decorBlock.getRenderYOffset(), 0.5d);
        Direction facing = entity.m_58900_().m_61143_(ObjDecorBlock.FACING);
        ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));

        ResourceLocation textureLocation = new ResourceLocation("shukakureborn", "textures/block/" + assetName + ".png");
        VertexConsumer consumer = buffers.m_6299_(solidNoCull(textureLocation));
        ObjRenderUtil.renderRawCentered(model, ps, consumer, packedLight, OverlayTexture.f_118083_, 1.0f);
        ps.m_85849_();
    }
}
