// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/** Holds the block entity renderers built from the registered providers and draws block entities with them. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final BlockEntityRendererProvider.Context context;

    public BlockEntityRenderDispatcher(EntityModelSet models) {
        this.context = new BlockEntityRendererProvider.Context(this, models);
    }

    public void build(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_173570_(context)));
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers() { return renderers; }

    /** Draws a block entity relative to the camera position, if its renderer wants it drawn from there. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, Vec3 cameraPos, int packedLight) {
        BlockEntityRenderer<T> r = (BlockEntityRenderer<T>) renderers.get(blockEntity.m_58903_());
        if (r == null || !r.m_142756_(blockEntity, cameraPos)) return;
        Vec3 c = Vec3.m_82512_(blockEntity.m_58899_());
        poseStack.m_85836_();
        poseStack.m_85837_(c.f_82479_ - 0.5 - cameraPos.f_82479_, c.f_82480_ - 0.5 - cameraPos.f_82480_, c.f_82481_ - 0.5 - cameraPos.f_82481_);
        r.m_6922_(blockEntity, partialTick, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }
}
