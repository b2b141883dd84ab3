// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

/** Holds the renderers built from the registered providers and draws entities with them. */
public class EntityRenderDispatcher {
    public Camera f_114358_;
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new LinkedHashMap<>();

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet models) {
        this.context = new EntityRendererProvider.Context(this, itemRenderer, models);
    }

    /** Builds one renderer per registered provider, and the two player renderers ("default" and "slim"). */
    public void build(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }

    public Map<String, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers() { return playerRenderers; }

    public void prepare(Camera camera) { this.f_114358_ = camera; }

    public Quaternionf m_253208_() { return f_114358_ == null ? new Quaternionf() : f_114358_.m_253121_(); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) {
            EntityRenderer<?> r = playerRenderers.get(p.m_108564_());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Draws an entity at (x, y, z) relative to the camera, if it has a renderer that wants to draw it. */
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Frustum frustum) {
        EntityRenderer<? super T> r = getRenderer(entity);
        // Unlike Minecraft, this stub runs the frustum test inside render. In the game,
        // shouldRender is a separate check made before render, and render itself draws without
        // culling.
        if (r == null || !r.m_5523_(entity, frustum, x, y, z)) return;
        var offset = r.m_7860_(entity, partialTick);
        poseStack.m_85836_();
        poseStack.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        r.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
        // Minecraft's render also draws the shadow and any fire, and wraps a failure in a crash
        // report. This stub does none of these.
        poseStack.m_85849_();
    }
}
