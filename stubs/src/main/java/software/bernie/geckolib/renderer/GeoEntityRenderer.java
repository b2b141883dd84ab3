// Stand-in for GeckoLib (see README): only what the mod calls, plain behaviour.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Runs the animatable's controllers and the model's hooks each frame; draws no geometry. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        long id = entity.m_19879_();
        AnimatableManager<T> manager = (AnimatableManager<T>) entity.getAnimatableInstanceCache().getManagerForId(id);
        Vec3 motion = entity.m_20184_();
        // Walk speed here is horizontal velocity times 4, capped at 1, so a velocity of (0.1, y,
        // 0) gives 0.4. GeckoLib instead reads a living entity's walk animation speed, also capped
        // at 1.
        float limbSwingAmount = (float) Math.min(Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_) * 4.0, 1.0);
        AnimationState<T> state = new AnimationState<>(entity, limbSwingAmount);
        double tick = entity.getTick(entity) + partialTick;
        model.loadModel(entity);
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
            controller.process(state, tick, name -> model.getAnimationLengths(entity).getOrDefault(name, 0F));
        model.setCustomAnimations(entity, id, state);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
