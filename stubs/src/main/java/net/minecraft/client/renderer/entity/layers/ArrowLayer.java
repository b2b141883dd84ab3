// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

/** The player's stuck-arrows layer; the stand-in has no arrow model, so it draws nothing. */
public class ArrowLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {
    public ArrowLayer(RenderLayerParent<T, M> renderer) { super(renderer); }

    @Override public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {}
}
