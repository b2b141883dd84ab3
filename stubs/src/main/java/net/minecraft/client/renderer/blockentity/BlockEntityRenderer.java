// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);

    default boolean m_5932_(T blockEntity) { return false; }

    default int m_142163_() { return 64; }

    default boolean m_142756_(T blockEntity, Vec3 cameraPos) {
        // Counts a distance of exactly the view distance as near; Minecraft's check is strictly
        // closer than.
        return Vec3.m_82512_(blockEntity.m_58899_()).m_82557_(cameraPos) <= (double) m_142163_() * m_142163_();
    }
}
