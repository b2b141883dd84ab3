// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Draws an entity in its Epic Fight pose instead of its vanilla renderer (which is passed, for its layers). */
public abstract class PatchedEntityRenderer<E extends LivingEntity, T extends LivingEntityPatch<E>> {
    public abstract void render(E entity, T entitypatch, LivingEntityRenderer<E, ?> renderer, MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks);
}
