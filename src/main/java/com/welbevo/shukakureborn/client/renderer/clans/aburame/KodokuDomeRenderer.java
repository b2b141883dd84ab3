/*
 * Draws a poison dome entity as two nested translucent spheres, each with its own shader from
 * ShaderRegistry, animated by wall-clock timers rather than by ticks. Each frame the render method
 * asks computeAnimation for a scale and an opacity, sets the time and opacity uniforms, and
 * tessellates the inner sphere at 0.97 of the outer radius before the outer one. Start times live
 * in two static maps keyed by entity id, shared by every dome and pruned on each call. The render
 * types are built lazily and stay null, which skips their layer, until their shader is loaded.
 */
package com.welbevo.shukakureborn.client.renderer.clans.aburame;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.renderer.item.NarutoRenderTypes;
import com.welbevo.shukakureborn.common.clans.aburame.entity.KodokuDomeEntity;
import com.welbevo.shukakureborn.common.registry.ShaderRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class KodokuDomeRenderer extends EntityRenderer<KodokuDomeEntity> {

    private static final int   STACKS             = 24;
    private static final int   SLICES             = 24;
    private static final float FORM_DURATION_S    = 1.10f;
    private static final float DISS_DURATION_S    = 0.65f;

    private static final ResourceLocation DOME_TEX =
            new ResourceLocation("shukakureborn",
                    "effeks/poison_bottle_aburame/aburamepksdmfspdkfm.png");

    /**
     * Each is built on first use once its shader is loaded; while one is null the render method
     * skips that layer.
     */
    private static RenderType outerType = null;
    private static RenderType innerType = null;

    private static final Map<Integer, Long> formStartMs = new HashMap<>();
    private static final Map<Integer, Long> dissStartMs = new HashMap<>();

    public KodokuDomeRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(KodokuDomeEntity entity, float yaw, float pt,
                      PoseStack ps, MultiBufferSource buf, int light) {
        float[] anim    = computeAnimation(entity);
        float   scale   = anim[0];
        float   opacity = anim[1];
        // Opacity is 0 on the first forming frame and drops below this cutoff once a dissolve is
        // about 95% done, near 0.62 s, so nothing is drawn then.
        if (opacity <= 0.005f) return;

        // Wall-clock seconds wrapped at 100 s keep the float small for the shaders; the value
        // jumps back to 0 at each wrap.
        float time = (System.currentTimeMillis() % 100_000L) / 1000f;
        float r    = 15.0f;

        ps.m_85836_();
        // Lifting by the scaled radius puts the outer sphere's bottom pole (y = -r) on the
        // entity's position, so the dome rests on it while it grows or swells.
        ps.m_85837_(0, r * scale, 0);
        Matrix4f mat = ps.m_85850_().m_252922_();

        RenderType iType = getInnerType();
        if (iType != null && ShaderRegistry.KODOKU_DOME_INNER != null) {
            // The inner layer animates at 0.55 of the outer layer's speed and peaks at 0.55
            // opacity, against 0.68 for the outer layer.
            ShaderRegistry.KODOKU_DOME_INNER.m_173356_("Time")   .m_5985_(time * 0.55f);
            ShaderRegistry.KODOKU_DOME_INNER.m_173356_("Opacity").m_5985_(0.55f * opacity);
            renderSphere(mat, buf.m_6299_(iType), r * scale * 0.97f);
        }

        RenderType oType = getOuterType();
        if (oType != null && ShaderRegistry.KODOKU_DOME_OUTER != null) {
            ShaderRegistry.KODOKU_DOME_OUTER.m_173356_("Time")   .m_5985_(time);
            ShaderRegistry.KODOKU_DOME_OUTER.m_173356_("Opacity").m_5985_(0.68f * opacity);
            renderSphere(mat, buf.m_6299_(oType), r * scale);
        }

        ps.m_85849_();
    }

    /* ── Animation state machine ─────────────────────────────────── */
    private float[] computeAnimation(KodokuDomeEntity entity) {
        int  id  = entity.m_19879_();
        long now = System.currentTimeMillis();
        // Drop start times of domes that are no longer present in the level.
        formStartMs.keySet().removeIf(k -> entity.m_9236_().m_6815_(k) == null);
        dissStartMs.keySet().removeIf(k -> entity.m_9236_().m_6815_(k) == null);

        if (entity.isDissolving()) {
            formStartMs.remove(id);
            long start = dissStartMs.computeIfAbsent(id, k -> now);
            float t    = Mth.m_14036_((float)(now - start) / (DISS_DURATION_S * 1000f), 0f, 1f);
            // At 0.325 s t is 0.5, which gives scale 1.1875 and opacity 0.5^1.8, about 0.29; at t
            // = 1 the dome is 1.75 times as wide and fully transparent.
            float s    = 1f + t * t * 0.75f;       // swell outward while fading
            float o    = (float)Math.pow(1f - t, 1.8f); // smooth fade
            if (!entity.m_6084_()) dissStartMs.remove(id); // clean static map
            return new float[]{ s, o };
        }

        // Clearing the dissolve stamp makes a later dissolve start again from zero instead of
        // resuming.
        dissStartMs.remove(id);
        long start = formStartMs.computeIfAbsent(id, k -> now);
        float t    = Mth.m_14036_((float)(now - start) / (FORM_DURATION_S * 1000f), 0f, 1f);
        // Scale and opacity share the smoothstep, so at 0.55 s t is 0.5 and both are 0.5; after
        // 1.1 s both stay at 1.
        float sm   = t * t * (3f - 2f * t);        // hermite smoothstep
        return new float[]{ sm, sm };
    }

    /* ── UV sphere ───────────────────────────────────────────────── */
    private void renderSphere(Matrix4f mat, VertexConsumer vc, float radius) {
        // Stacks run from the top pole (angle 0, v = 0) to the bottom pole (pi, v = 1), and slices
        // wrap once around with u from 0 to 1; the quads at each pole have two coincident corners.
        for (int i = 0; i < STACKS; i++) {
            float t0 = (float)(Math.PI *  i      / STACKS);
            float t1 = (float)(Math.PI * (i + 1) / STACKS);
            float v0 = (float) i      / STACKS;
            float v1 = (float)(i + 1) / STACKS;
            for (int j = 0; j < SLICES; j++) {
                float p0 = (float)(2 * Math.PI *  j      / SLICES);
                float p1 = (float)(2 * Math.PI * (j + 1) / SLICES);
                float u0 = (float) j      / SLICES;
                float u1 = (float)(j + 1) / SLICES;
                // Each cell gets four corners, as the QUADS mode of both render types expects;
                // culling is off, so the winding order hides neither side.
                put(vc, mat, sph(radius, t0, p0), u0, v0);
                put(vc, mat, sph(radius, t0, p1), u1, v0);
                put(vc, mat, sph(radius, t1, p1), u1, v1);
                put(vc, mat, sph(radius, t1, p0), u0, v1);
            }
        }
    }

    private void put(VertexConsumer vc, Matrix4f mat, Vector3f p, float u, float v) {
        vc.m_252986_(mat, p.x(), p.y(), p.z())
                .m_7421_(u, v)
                .m_5752_();
    }

    /**
     * The polar angle t is measured from +Y and the azimuth p lies in the XZ plane; for example t
     * = pi/2 and p = 0 give (r, 0, 0).
     */
    private Vector3f sph(float r, float t, float p) {
        return new Vector3f(
                r * (float)(Math.sin(t) * Math.cos(p)),
                r * (float) Math.cos(t),
                r * (float)(Math.sin(t) * Math.sin(p)));
    }

    /**
     * This type is built once, when the outer shader first exists; the shard's supplier reads the
     * registry field whenever the state is applied, so a replaced shader instance is picked up
     * without rebuilding.
     */
    private static RenderType getOuterType() {
        if (outerType == null && ShaderRegistry.KODOKU_DOME_OUTER != null) {
            // Unlike the inner type, this one binds DOME_TEX; both use translucent blending, an
            // LEQUAL depth test (515 in GL) and no depth writes.
            outerType = RenderType.m_173215_(
                    "shukakureborn:kodoku_dome_outer",
                    DefaultVertexFormat.f_85817_,
                    VertexFormat.Mode.QUADS,
                    256, false, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(new RenderStateShard.ShaderStateShard(() -> ShaderRegistry.KODOKU_DOME_OUTER))
                            .m_173290_(new RenderStateShard.TextureStateShard(DOME_TEX, false, false))
                            .m_110685_(NarutoRenderTypes.TRANSLUCENT_TRANSPARENCY)
                            // color write on, depth write off
                            .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                            .m_110663_(new RenderStateShard.DepthTestStateShard("lequal", 515))
                            .m_110661_(new RenderStateShard.CullStateShard(false))
                            .m_110691_(false));
        }
        return outerType;
    }

    private static RenderType getInnerType() {
        if (innerType == null && ShaderRegistry.KODOKU_DOME_INNER != null) {
            // Lazy-init once the shader exists
            innerType = makeType("kodoku_dome_inner",
                    () -> ShaderRegistry.KODOKU_DOME_INNER);
        }
        return innerType;
    }

    /** Shared inner-layer type: lequal depth, no cull, translucent, depth-write off. */
    private static RenderType makeType(String name,
                                        Supplier<ShaderInstance> shaderGetter) {
        return RenderType.m_173215_(
                "shukakureborn:" + name,
                DefaultVertexFormat.f_85817_,
                VertexFormat.Mode.QUADS,
                256, false, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(shaderGetter))
                        .m_110685_(NarutoRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                        .m_110663_(new RenderStateShard.DepthTestStateShard("lequal", 515))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110691_(false));
    }

    @Override public ResourceLocation m_5478_(KodokuDomeEntity e) { return null; }
    /**
     * Returning true draws the dome even when the entity's position is out of view, since the
     * sphere reaches 15 blocks from it, and about 26 while swelling.
     */
    @Override public boolean m_5523_(KodokuDomeEntity e, Frustum f, double x, double y, double z) { return true; }
}
