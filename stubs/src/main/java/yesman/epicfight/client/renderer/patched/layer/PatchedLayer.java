// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** The Epic Fight counterpart of a vanilla render layer, drawn from joint transforms. */
public abstract class PatchedLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends EntityModel<E>, R extends RenderLayer<E, M>, AM> {
    protected final AM mesh;

    public PatchedLayer(AM mesh) {
        this.mesh = mesh;
    }

    /** Called by the patched renderer with the vanilla layer this one stands for. */
    @SuppressWarnings("unchecked")
    public void render(T entitypatch, E entity, RenderLayer<E, M> originalLayer, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks) {
        renderLayer(entitypatch, entity, (R) originalLayer, poseStack, buffer, packedLight, poses, bob, yRot, xRot, partialTicks);
    }

    protected abstract void renderLayer(T entitypatch, E entity, R originalLayer, PoseStack poseStack, MultiBufferSource buffer,
                                        int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks);
}
