// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }

    @Override public M m_7200_() { return f_115290_; }

    /** Layers added so far, in drawing order. */
    public List<RenderLayer<T, M>> layers() { return f_115291_; }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight))) return;
        poseStack.m_85836_();
        float bodyYaw = entity.f_20884_ + (entity.f_20883_ - entity.f_20884_) * partialTick;
        float headYaw = entity.f_20886_ + (entity.f_20885_ - entity.f_20886_) * partialTick;
        float pitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float age = entity.f_19797_ + partialTick;
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - bodyYaw)));
        poseStack.m_85841_(-1f, -1f, 1f);
        poseStack.m_252880_(0f, -1.501f, 0f);
        // Limb swing and its amount are always 0, and the model gets no prepareMobModel call.
        // Unlike Minecraft, models here never animate walking.
        f_115290_.m_6973_(entity, 0f, 0f, age, headYaw - bodyYaw, pitch);
        boolean visible = !entity.m_20145_();
        // Translucent and glowing are always false here. Minecraft sets them for an invisible
        // entity the player can still see, and for a glowing entity.
        RenderType type = m_7225_(entity, visible, false, false);
        // The overlay is fixed at no tint. Minecraft derives it from hurt time and the white
        // flash.
        if (type != null) f_115290_.m_7695_(poseStack, buffer.m_6299_(type), packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        for (RenderLayer<T, M> layer : f_115291_)
            layer.m_6494_(poseStack, buffer, packedLight, entity, 0f, 0f, partialTick, age, headYaw - bodyYaw, pitch);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }

    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) return RenderType.m_110473_(m_5478_(entity));
        return bodyVisible ? f_115290_.m_103119_(m_5478_(entity)) : null;
    }

    /** Whether the name tag shows: a visible entity that is not the one the camera follows. */
    protected boolean m_6512_(T entity) {
        return !entity.m_20145_() && (f_114476_.f_114358_ == null || f_114476_.f_114358_.m_90592_() != entity);
    }
}
