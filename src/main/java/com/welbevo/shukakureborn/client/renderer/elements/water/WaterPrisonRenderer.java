/*
 * Draws the water prison as two textured, translucent spheres, an inner one and a slightly larger
 * outer one, each with its own shader. Each shader's Time and Opacity uniforms are set just before
 * its sphere is written. computeAnimation turns the entity's dissolve flag and life ticks into a
 * scale and an opacity, using wall-clock start times kept per entity id in two static maps that it
 * also prunes. Render types are built lazily from the registered shaders, and a layer whose shader
 * or type is still null is skipped.
 */
package com.welbevo.shukakureborn.client.renderer.elements.water;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.renderer.item.NarutoRenderTypes;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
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

public class WaterPrisonRenderer extends EntityRenderer<WaterPrisonEntity> {

    private static final ResourceLocation WATER_TEX =

            new ResourceLocation("shukakureborn", "textures/visual/water_prison.png");
    /**
     * Built on first use by getOuterType or getInnerType once the matching shader exists, and null
     * until then.
     */
    private static RenderType outerType;
    private static RenderType innerType;
    /**
     * Tessellation is 20 latitude bands by 20 longitude segments, giving 400 quads per sphere.
     */
    private static final int STACKS = 20;
    private static final int SLICES = 20;

    // Per-entity start times of the dissolve and form animations
    private static final Map<Integer, Long> dissolveStartMs = new HashMap<>();
    private static final Map<Integer, Long> formStartMs    = new HashMap<>();
    /**
     * Lengths in seconds; computeAnimation multiplies them by 1000 to compare against millisecond
     * timestamps.
     */
    private static final float DISSOLVE_DURATION_S = 0.50f;
    private static final float FORM_DURATION_S     = 0.90f;

    public WaterPrisonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(WaterPrisonEntity e) { return null; }

    @Override
    public boolean m_5523_(WaterPrisonEntity e, Frustum f, double x, double y, double z) { return true; }

    @Override
    public void m_7392_(WaterPrisonEntity entity, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        // Compute animation progress and derived render values
        float[] anim = computeAnimation(entity, pt);
        float scale   = anim[0];
        float opacity = anim[1];
        // Skips the frame on the first frame of forming, where smooth-step gives 0, and at the end
        // of a dissolve, where opacity reaches 0.
        if (opacity <= 0.01f) return;

        // Wrapping every 100 seconds keeps the value between 0 and 100 so float precision holds,
        // at the cost of a jump in shader time at each wrap.
        float shaderTime = (System.currentTimeMillis() % 100_000L) / 1000f;
        ps.m_85836_();
        // Scaling after this 1.5-block lift keeps the sphere centre fixed while it grows.
        ps.m_85837_(0.0D, 1.5D, 0.0D);
        ps.m_85841_(scale, scale, scale);

        // Slow tumble of 0.35° per tick about Y and 0.4 of that about X; at tick 100 that is 35°
        // and 14°.
        float rotation = (entity.f_19797_ + pt) * 0.35f;
        ps.m_252781_(Axis.f_252436_.m_252977_(rotation));
        ps.m_252781_(Axis.f_252529_.m_252977_(rotation * 0.4f));

        Matrix4f matrix = ps.m_85850_().m_252922_();
        net.minecraft.client.renderer.RenderType inner = getInnerType();
        // The inner layer runs its time at 0.7 speed and peaks at 0.62 opacity. The outer layer is
        // larger (radius 1.53 against 1.44) and peaks at 0.72.
        if (inner != null && ShaderRegistry.WATER_PRISON_INNER != null) {
            ShaderRegistry.WATER_PRISON_INNER.m_173356_("Time").m_5985_(shaderTime * 0.7f);
            ShaderRegistry.WATER_PRISON_INNER.m_173356_("Opacity").m_5985_(0.62f * opacity);
            renderSphere(matrix, buf.m_6299_(inner), 1.44f);
        }
        net.minecraft.client.renderer.RenderType outer = getOuterType();
        if (outer != null && ShaderRegistry.WATER_PRISON_OUTER != null) {
            ShaderRegistry.WATER_PRISON_OUTER.m_173356_("Time").m_5985_(shaderTime);
            ShaderRegistry.WATER_PRISON_OUTER.m_173356_("Opacity").m_5985_(0.72f * opacity);
            renderSphere(matrix, buf.m_6299_(outer), 1.53f);
        }
        ps.m_85849_();
    }

    /**
     * Returns [renderScale, uniformOpacity] for the current frame given entity state.
     */
    private float[] computeAnimation(WaterPrisonEntity entity, float pt) {
        int id = entity.m_19879_();
        // Drop start times of prisons that are no longer present in the level.
        dissolveStartMs.keySet().removeIf(k -> entity.m_9236_().m_6815_(k) == null);
        formStartMs.keySet().removeIf(k -> entity.m_9236_().m_6815_(k) == null);

        // ── Dissolve ────────────────────────────────────────────────────────
        if (entity.isDissolving()) {
            long now = System.currentTimeMillis();
            // The first frame that sees the dissolve stores its start, and later frames measure
            // from it. At 250 ms, t = 0.5, so scale = 1 + 0.25 × 0.9 = 1.225 and opacity = 0.5^1.4
            // ≈ 0.38.
            long start = dissolveStartMs.computeIfAbsent(id, k -> now);
            float t = Mth.m_14036_((now - start) / (DISSOLVE_DURATION_S * 1000f), 0f, 1f);

            // Scale ramps from 1.0 up to ~1.9 (expands outward as it fades)
            float renderScale = 1.0f + t * t * 0.90f;
            // Opacity drops steeply
            float opacity = (float) Math.pow(1.0f - t, 1.4f);

            // Entity no longer alive: clean up its map entries
            if (!entity.m_6084_()) {
                dissolveStartMs.remove(id);
                formStartMs.remove(id);
            }
            return new float[]{renderScale, opacity};
        }

        // Not dissolving: drop any stale dissolve timer
        dissolveStartMs.remove(id);

        // ── Form (scale + fade-in from first 20 ticks) ──────────────────────
        int life = entity.getLifeTicks();
        if (life < 20) {
            long now = System.currentTimeMillis();
            // Timed by wall clock, but only while life is under 20 ticks. Scale and opacity share
            // the smooth-step value; for example t = 0.25 gives 0.0625 × 2.5 ≈ 0.16. Once life
            // reaches 20 the result is full (1, 1) even if 900 ms have not passed.
            long start = formStartMs.computeIfAbsent(id, k -> now);
            float t = Mth.m_14036_((now - start) / (FORM_DURATION_S * 1000f), 0f, 1f);
            // Smooth-step easing
            float s = t * t * (3f - 2f * t);
            return new float[]{s, s};
        }

        // Free form cleanup once fully formed (entity may have been living > 20 ticks)
        formStartMs.remove(id);
        return new float[]{1f, 1f};
    }

    /**
     * Builds a latitude-longitude sphere of quads. Theta steps from 0 (top, +Y) to π over the
     * stacks, and phi goes once round over the slices. u follows phi and v follows theta, so the
     * texture wraps once around the sphere and once from top to bottom.
     */
    private void renderSphere(Matrix4f matrix, VertexConsumer vc, float radius) {
        for (int i = 0; i < STACKS; i++) {
            float theta0 = (float)(Math.PI * i / (double)STACKS);
            float theta1 = (float)(Math.PI * (i + 1) / (double)STACKS);
            float v0 = i / (float)STACKS;
            float v1 = (i + 1) / (float)STACKS;
            for (int j = 0; j < SLICES; j++) {
                float phi0 = (float)(2.0D * Math.PI * j / (double)SLICES);
                float phi1 = (float)(2.0D * Math.PI * (j + 1) / (double)SLICES);
                float u0 = j / (float)SLICES;
                float u1 = (j + 1) / (float)SLICES;
                this.put(vc, matrix, this.sph(radius, theta0, phi0), u0, v0);
                this.put(vc, matrix, this.sph(radius, theta0, phi1), u1, v0);
                this.put(vc, matrix, this.sph(radius, theta1, phi1), u1, v1);
                this.put(vc, matrix, this.sph(radius, theta1, phi0), u0, v1);
            }
        }
    }

    private void put(VertexConsumer vc, Matrix4f m, Vector3f p, float u, float v) {
        // Writes only position and UV, so the vertex format given in makeType has to match those
        // elements.
        vc.m_252986_(m, p.x(), p.y(), p.z()).m_7421_(u, v).m_5752_();
    }

    /**
     * Converts to Cartesian with Y as the pole: theta 0 gives (0, r, 0), and theta π/2 with phi 0
     * gives (r, 0, 0).
     */
    private Vector3f sph(float r, float theta, float phi) {
        return new Vector3f(
                r * (float)(Math.sin(theta) * Math.cos(phi)),
                r * (float)Math.cos(theta),
                r * (float)(Math.sin(theta) * Math.sin(phi)));
    }

    private static RenderType getOuterType() {
        if (outerType == null && ShaderRegistry.WATER_PRISON_OUTER != null) {
            // The supplier reads the static shader field whenever the type is set up, so a later
            // replacement of that field is used.
            outerType = makeType("water_prison_outer", () -> ShaderRegistry.WATER_PRISON_OUTER);
        }
        return outerType;
    }

    private static RenderType getInnerType() {
        if (innerType == null && ShaderRegistry.WATER_PRISON_INNER != null) {
            innerType = makeType("water_prison_inner", () -> ShaderRegistry.WATER_PRISON_INNER);
        }
        return innerType;
    }

    @SuppressWarnings("deprecation")
    private static RenderType makeType(String name, Supplier<ShaderInstance> shader) {
        // Depth is tested with lequal (515 is its GL value) but not written, and colour is blended
        // as translucent, so both shells and what lies behind them stay visible. Culling is off,
        // so the inside of each shell also draws.
        return RenderType.m_173215_("shukakureborn:" + name,
                DefaultVertexFormat.f_85817_,
                VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(shader))
                        .m_173290_(new RenderStateShard.TextureStateShard(WATER_TEX, false, false))
                        .m_110685_(NarutoRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                        .m_110663_(new RenderStateShard.DepthTestStateShard("lequal", 515))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110691_(false));
    }
}
