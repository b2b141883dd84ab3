/*
 * Client-only Forge event handlers that advance the sand effect runtime once per tick and draw
 * every active sand effect after translucent blocks. For each state whose caster is a living
 * entity in the loaded level and whose progress and alpha are above 0.01, the handler either
 * builds a twisting tube from a point near the caster's hand to the target, with textured dust
 * billboards along it, or a set of swirling ribbons and low ground arcs around the caster.
 * Geometry is built in world space, with the pose translated by the negative camera position. The
 * static progress and alpha on SandStreamRenderType are written right before each stream or aura
 * batch, and that batch is flushed immediately, so each effect's uniforms match its own values.
 */
package com.welbevo.shukakureborn.client.renderer.sand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.sand.SandMaterial;
import com.welbevo.shukakureborn.client.clans.sand.SandPath;
import com.welbevo.shukakureborn.client.clans.sand.SandVfxRuntime;
import com.welbevo.shukakureborn.client.clans.sand.SandVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SandVfxRenderer {
    /**
     * The stream has SEGMENTS + 1 rings of SIDES vertices each, so a stream is 36 x 8 = 288 quads.
     */
    private static final int SEGMENTS = 36;
    private static final int SIDES = 8;
    private static final int FULL_BRIGHT = 15728880;

    private SandVfxRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase advances the runtime, so it moves once per client tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            SandVfxRuntime.tick(Minecraft.m_91087_());
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; filtering to one stage keeps each effect
        // from being drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        // Skips the level lookup and buffer setup when no effects are running.
        if (SandVfxRuntime.ACTIVE.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }

        PoseStack ps = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();

        long gameTime = level.m_46467_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();

        for (SandVfxState state : SandVfxRuntime.ACTIVE.values()) {
            Entity entity = level.m_6815_(state.casterId);

            // States whose caster is missing from the client level, is not living or fails the
            // alive check are skipped here without being removed from ACTIVE.
            if (!(entity instanceof LivingEntity caster) || !caster.m_6084_()) {
                continue;
            }

            // Both values receive the partial tick and game time, so the state can compute them
            // between ticks.
            float progress = state.progress(partialTick, gameTime);
            float alpha = state.alpha(partialTick, gameTime);

            // Effects that are nearly invisible or have barely started draw nothing, which avoids
            // a batch flush for each idle state.
            if (progress <= 0.01F || alpha <= 0.01F) {
                continue;
            }

            // The start is the caster's current hand point, so the stream follows the caster while
            // the target stays fixed at targetPos.
            Vec3 start = handPosition(caster, partialTick);
            Vec3 target = state.targetPos;
            float age = state.age(partialTick, gameTime);
            SandMaterial material = SandMaterial.byId(state.materialId);

            ps.m_85836_();
            // Translating by the negative camera position lets every vertex below use absolute
            // world coordinates.
            ps.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

            switch (state.shape) {
                case STREAM -> {
                    // These must be set before the batch below is flushed, because the shader
                    // supplier reads them at that moment.
                    SandStreamRenderType.progress = progress;
                    SandStreamRenderType.alpha = alpha;

                    VertexConsumer vc = buffer.m_6299_(SandStreamRenderType.SAND_STREAM);
                    renderStream(vc, ps.m_85850_().m_252922_(), start, target, age, state.scale);
                    // Flushing straight away draws this tube with its own uniforms; leaving it
                    // batched would let the next state overwrite progress and alpha first.
                    buffer.m_109912_(SandStreamRenderType.SAND_STREAM);

                    // Dust goes into separate texture-based buffers and does not use the stream
                    // shader; its fade is baked into vertex alpha instead.
                    renderDustSprites(
                            ps.m_85850_().m_252922_(),
                            buffer,
                            start,
                            target,
                            camera,
                            age,
                            progress,
                            alpha,
                            state.scale,
                            material
                    );
                }

                case AURA -> {
                    SandStreamRenderType.progress = progress;
                    SandStreamRenderType.alpha = alpha;

                    VertexConsumer vc = buffer.m_6299_(SandStreamRenderType.SAND_STREAM);
                    renderAuraCore(
                            vc,
                            ps.m_85850_().m_252922_(),
                            caster,
                            partialTick,
                            age,
                            state.scale
                    );
                    buffer.m_109912_(SandStreamRenderType.SAND_STREAM);
                }
            }

            // Restores the pose pushed at the start of the iteration, so camera translations do
            // not accumulate across states.
            ps.m_85849_();
        }
    }

    /**
     * Approximates a hand point from the eye: 0.45 forward along the look vector, 0.32 sideways
     * and 0.42 down. The sideways axis is look crossed with world up; when looking almost straight
     * up or down that product nearly vanishes, so the world X axis is used instead. Example: an
     * eye at (0, 1.62, 0) looking along +Z gives side (-1, 0, 0) and a point of (-0.32, 1.2,
     * 0.45).
     */
    private static Vec3 handPosition(LivingEntity caster, float partialTick) {
        Vec3 eye = caster.m_20299_(partialTick);
        Vec3 look = caster.m_20154_();

        Vec3 side = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 0.001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();

        return eye
                .m_82549_(look.m_82490_(0.45))
                .m_82549_(side.m_82490_(0.32))
                .m_82520_(0.0, -0.42, 0.0);
    }

    /**
     * Builds a closed tube along SandPath.stream: it first fills a grid of ring points, then
     * stitches each pair of neighbouring rings into quads. It returns without drawing when start
     * and end are under 0.1 apart. The side axis only serves as a fallback where the path tangent
     * is vertical.
     */
    private static void renderStream(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 start,
            Vec3 end,
            float age,
            float scale
    ) {
        Vec3 dir = end.m_82546_(start);
        double distance = dir.m_82553_();

        if (distance < 0.1) {
            return;
        }

        Vec3 forward = dir.m_82541_();

        Vec3 side = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 0.001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();

        Vec3 up = side.m_82537_(forward).m_82541_();

        SandPath path = SandPath.stream(start, end, age);
        Vec3[][] rings = new Vec3[SEGMENTS + 1][SIDES];

        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;

            Vec3 center = path.point(t);
            Vec3 tangent = path.tangent(t).m_82541_();

            Vec3 ringSide = tangent.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (ringSide.m_82556_() < 0.001) {
                ringSide = side;
            }

            ringSide = ringSide.m_82541_();
            Vec3 ringUp = ringSide.m_82537_(tangent).m_82541_();

            // The radius swells from 0.12 * scale at both ends to 0.46 * scale in the middle, then
            // pulses by a factor between 0.80 and 1.04; at t = 0.5 with scale 1 the ring radius
            // stays between 0.368 and 0.478.
            float envelope = (float) Math.sin(Math.PI * t);
            float radius = (0.12F + 0.34F * envelope) * scale;

            radius *= 0.92F + 0.12F * (float) Math.sin(age * 0.35F + t * 9.0F);

            for (int j = 0; j < SIDES; j++) {
                // Each vertex angle advances with age and with t, which twists the tube along its
                // length and turns it over time; wobble moves each vertex in or out by up to 16
                // percent.
                double a = (Math.PI * 2.0 * j / SIDES) + age * 0.18 + t * 3.8;
                double wobble = 1.0 + 0.16 * Math.sin(age * 0.9 + t * 19.0 + j * 1.7);

                Vec3 offset = ringSide.m_82490_(Math.cos(a) * radius * wobble)
                        .m_82549_(ringUp.m_82490_(Math.sin(a) * radius * wobble));

                rings[i][j] = center.m_82549_(offset);
            }
        }

        for (int i = 0; i < SEGMENTS; i++) {
            float u0 = i / (float) SEGMENTS;
            float u1 = (i + 1) / (float) SEGMENTS;

            for (int j = 0; j < SIDES; j++) {
                // Wrapping next to 0 closes the tube, while v1 still reaches 1.0 for the last side
                // so texture coordinates do not run backward.
                int next = (j + 1) % SIDES;

                float v0 = j / (float) SIDES;
                float v1 = (j + 1) / (float) SIDES;

                // u runs along the stream and v around it; the four corners go round the quad in
                // order.
                vertex(vc, mat, rings[i][j], u0, v0);
                vertex(vc, mat, rings[i][next], u0, v1);
                vertex(vc, mat, rings[i + 1][next], u1, v1);
                vertex(vc, mat, rings[i + 1][j], u1, v0);
            }
        }
    }

    /**
     * Places material.dustSprites billboards along the same path, each at an evenly spaced
     * position that drifts slightly with age. Sprites beyond the grown part of the stream are
     * dropped: the position is clamped to at most progress + 0.03 (and 0.98), then skipped if
     * above progress + 0.025, so clamped sprites vanish too. Example with 10 sprites and progress
     * 0.3: sprite 4 has base 0.435, clamps to 0.33 and is skipped.
     */
    private static void renderDustSprites(
            Matrix4f mat,
            MultiBufferSource.BufferSource buffer,
            Vec3 start,
            Vec3 end,
            Vec3 camera,
            float age,
            float progress,
            float alpha,
            float scale,
            SandMaterial material
    ) {
        Vec3 dir = end.m_82546_(start);
        double distance = dir.m_82553_();

        if (distance < 0.1) {
            return;
        }

        Vec3 forward = dir.m_82541_();

        Vec3 side = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 0.001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_();

        Vec3 up = side.m_82537_(forward).m_82541_();

        SandPath path = SandPath.stream(start, end, age);

        for (int i = 0; i < material.dustSprites; i++) {
            // seed keeps each sprite's orbit, size, alpha and spin distinct but stable from frame
            // to frame.
            float seed = i * 17.37F;

            float baseT = (i + 0.35F) / material.dustSprites;
            float drift = (float) Math.sin(age * 0.045F + seed) * 0.018F;
            float t = clamp(baseT + drift, 0.03F, Math.min(0.98F, progress + 0.03F));

            if (t > progress + 0.025F) {
                continue;
            }

            Vec3 center = path.point(t);
            Vec3 tangent = path.tangent(t).m_82541_();

            Vec3 ringSide = tangent.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (ringSide.m_82556_() < 0.001) {
                ringSide = side;
            }

            ringSide = ringSide.m_82541_();
            Vec3 ringUp = ringSide.m_82537_(tangent).m_82541_();

            float orbit = age * 0.12F + seed + t * 8.0F;
            float envelope = (float) Math.sin(Math.PI * t);

            float offsetRadius = (0.22F + envelope * 0.42F) * scale;

            // Pushes the sprite off the path on an ellipse whose vertical axis is 0.72 of the
            // horizontal one; the offset grows from 0.22 * scale at the ends to 0.64 * scale
            // mid-stream.
            center = center
                    .m_82549_(ringSide.m_82490_(Math.cos(orbit) * offsetRadius))
                    .m_82549_(ringUp.m_82490_(Math.sin(orbit * 0.83F) * offsetRadius * 0.72F));

            // Size lies between 0.18 and 0.74 times scale and is larger mid-stream.
            float size = (0.18F + pseudo(seed + 3.0F) * 0.20F + envelope * 0.18F) * scale;

            // Overall alpha times a per-sprite level between the material's bounds, times the
            // envelope, then times a flicker between 0.44 and 1.0.
            float spriteAlpha = alpha
                    * lerp(material.minDustAlpha, material.maxDustAlpha, pseudo(seed + 8.0F))
                    * envelope;

            spriteAlpha *= 0.72F + 0.28F * (float) Math.sin(age * 0.18F + seed);

            // Faint sprites are dropped before any buffer is fetched.
            if (spriteAlpha < 0.025F) {
                continue;
            }

            // Textures cycle by index, and each sprite flushes its own texture's batch
            // immediately.
            ResourceLocation texture = SandMaterial.DUST_TEXTURES[i % SandMaterial.DUST_TEXTURES.length];
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(texture));

            renderBillboard(
                    vc,
                    mat,
                    center,
                    camera,
                    size,
                    age * 0.55F + seed,
                    spriteAlpha
            );

            buffer.m_109912_(RenderType.m_110473_(texture));
        }
    }

    /*
     * Several curved translucent ribbons swoop around the caster at different
     * heights, plus a set of low arcs close to the ground.
     */
    private static void renderAuraCore(
            VertexConsumer vc,
            Matrix4f mat,
            LivingEntity caster,
            float partialTick,
            float age,
            float scale
    ) {
        // bodyHeight makes ribbon heights relative to the caster's height (see auraSwooshPoint).
        Vec3 base = caster.m_20318_(partialTick);
        float bodyHeight = caster.m_20206_();
        // spin turns all four ribbons together, on top of each ribbon's own phase.
        float spin = age * 0.055F;

        // The arguments after spin are phase, radius, arcHeight, arcDegrees, yBase, ySlope and
        // width.
        renderAuraRibbon(vc, mat, base, bodyHeight, scale, age, spin,
                0.20F, 0.90F, 0.18F, 210.0F,
                0.12F, 0.08F, 0.34F);

        renderAuraRibbon(vc, mat, base, bodyHeight, scale, age, spin,
                2.35F, 1.04F, 0.34F, 190.0F,
                0.38F, 0.12F, 0.38F);

        renderAuraRibbon(vc, mat, base, bodyHeight, scale, age, spin,
                4.20F, 0.96F, 0.38F, 165.0F,
                0.66F, 0.10F, 0.32F);

        // This ribbon has a negative slope, so it descends across its sweep instead of rising.
        renderAuraRibbon(vc, mat, base, bodyHeight, scale, age, spin,
                5.40F, 1.10F, 0.22F, 145.0F,
                0.26F, -0.05F, 0.28F);

        renderGroundSandRibbon(vc, mat, base, scale, age);
    }

    /**
     * Draws a ribbon as three strips over the same sweep: a full-length main strip raised by
     * centerBias 1, a narrow strip slightly outside over the first 42 percent, and a narrow strip
     * slightly inside over the last 42 percent. Adding 8 and 16 to the seed gives the thin strips
     * different break and lift patterns.
     */
    private static void renderAuraRibbon(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 base,
            float bodyHeight,
            float scale,
            float age,
            float spin,
            float phase,
            float radius,
            float arcHeight,
            float arcDegrees,
            float yBase,
            float ySlope,
            float width
    ) {
        float arc = (float) Math.toRadians(arcDegrees);
        float startAngle = phase + spin;

        renderRibbonStrip(
                vc, mat, base, bodyHeight, scale,
                startAngle, arc, radius, arcHeight, yBase, ySlope, width,
                age, phase,
                0.0F, 1.0F,
                1.0F
        );

        renderRibbonStrip(
                vc, mat, base, bodyHeight, scale,
                startAngle, arc, radius * 1.03F, arcHeight, yBase, ySlope, width * 0.32F,
                age, phase + 8.0F,
                0.0F, 0.42F,
                0.0F
        );

        renderRibbonStrip(
                vc, mat, base, bodyHeight, scale,
                startAngle, arc, radius * 0.96F, arcHeight, yBase, ySlope, width * 0.28F,
                age, phase + 16.0F,
                0.58F, 1.0F,
                0.0F
        );
    }

    /**
     * Returns the point at fraction t of a horizontal sweep from startAngle through arc radians.
     * Height is yBase, plus a slope centred on t = 0.5, plus a hump of arcHeight at mid-sweep and
     * a small ripple, all scaled by bodyHeight (at least 0.10), so these values are fractions of
     * body height. Example for the first ribbon at t = 0.5 with height 1.8: (0.12 + 0.18 + ripple)
     * * 1.8, about 0.54 above base. The radius varies by 0.05 and is scaled by scale, not by
     * height.
     */
    private static Vec3 auraSwooshPoint(
            Vec3 base,
            float bodyHeight,
            float scale,
            float startAngle,
            float arc,
            float radius,
            float arcHeight,
            float yBase,
            float ySlope,
            float t
    ) {
        float angle = startAngle + arc * t;

        float centerLift = (float) Math.sin(Math.PI * t) * arcHeight;
        float y = yBase + ySlope * (t - 0.5F) + centerLift;

        y += 0.035F * (float) Math.sin(t * 14.0F + startAngle);
        y *= Math.max(0.10F, bodyHeight);

        float r = radius + 0.05F * (float) Math.sin(t * Math.PI * 2.0 + startAngle);
        r *= scale;

        return base.m_82520_(
                Math.cos(angle) * r,
                y,
                Math.sin(angle) * r
        );
    }

    /**
     * Splits tStart..tEnd into 54 segments whatever its length, so short strips are as finely
     * divided as full ones. local0 and local1 are fractions within the strip, so the taper and
     * texture u restart for each strip.
     */
    private static void renderRibbonStrip(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 base,
            float bodyHeight,
            float scale,
            float startAngle,
            float arc,
            float radius,
            float arcHeight,
            float yBase,
            float ySlope,
            float width,
            float age,
            float seed,
            float tStart,
            float tEnd,
            float centerBias
    ) {
        int segments = 54;
        float span = tEnd - tStart;

        for (int i = 0; i < segments; i++) {
            float local0 = i / (float) segments;
            float local1 = (i + 1) / (float) segments;

            float t0 = tStart + span * local0;
            float t1 = tStart + span * local1;

            Vec3 c0 = auraSwooshPoint(
                    base, bodyHeight, scale,
                    startAngle, arc, radius, arcHeight, yBase, ySlope,
                    t0
            );

            Vec3 c1 = auraSwooshPoint(
                    base, bodyHeight, scale,
                    startAngle, arc, radius, arcHeight, yBase, ySlope,
                    t1
            );

            Vec3 out0 = horizontalOut(c0, base);
            Vec3 out1 = horizontalOut(c1, base);

            float taper0 = (float) Math.sin(Math.PI * local0);
            float taper1 = (float) Math.sin(Math.PI * local1);

            float break0 = 0.82F + 0.18F * (float) Math.sin(age * 0.32F + seed + local0 * 17.0F);
            float break1 = 0.82F + 0.18F * (float) Math.sin(age * 0.32F + seed + local1 * 17.0F);

            // The half-width tapers from 0.20 of width at the strip ends to 1.15 in the middle,
            // and break narrows it by up to 36 percent in a pattern that moves with age.
            float w0 = width * scale * (0.20F + taper0 * 0.95F) * break0;
            float w1 = width * scale * (0.20F + taper1 * 0.95F) * break1;

            // centerBias adds a fixed rise of 0.055 * scale on top of a small wave.
            Vec3 lift0 = new Vec3(0.0, (centerBias * 0.055F + 0.018F * Math.sin(age * 0.4F + seed + local0 * 9.0F)) * scale, 0.0);
            Vec3 lift1 = new Vec3(0.0, (centerBias * 0.055F + 0.018F * Math.sin(age * 0.4F + seed + local1 * 9.0F)) * scale, 0.0);

            // The inner edge is moved down by lift and the outer edge up, so each quad tilts
            // rather than lying flat; v is 0 on the inner edge and 1 on the outer.
            Vec3 p0 = c0.m_82546_(out0.m_82490_(w0)).m_82546_(lift0);
            Vec3 p1 = c0.m_82549_(out0.m_82490_(w0)).m_82549_(lift0);
            Vec3 p2 = c1.m_82549_(out1.m_82490_(w1)).m_82549_(lift1);
            Vec3 p3 = c1.m_82546_(out1.m_82490_(w1)).m_82546_(lift1);

            vertex(vc, mat, p0, local0, 0.0F);
            vertex(vc, mat, p1, local0, 1.0F);
            vertex(vc, mat, p2, local1, 1.0F);
            vertex(vc, mat, p3, local1, 0.0F);
        }
    }

    /**
     * Four arcs spaced a quarter turn apart and slowly rotating with age; each later arc is
     * larger, sweeps further and has a different seed, with radii from 0.58 to 0.715 and sweeps
     * from 80 to 110 degrees.
     */
    private static void renderGroundSandRibbon(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 base,
            float scale,
            float age
    ) {
        int arcs = 4;

        for (int i = 0; i < arcs; i++) {
            float phase = i * ((float) Math.PI * 2.0F / arcs) + age * 0.018F;

            renderGroundRibbonArc(
                    vc,
                    mat,
                    base,
                    scale,
                    phase,
                    0.58F + i * 0.045F,
                    0.24F,
                    80.0F + i * 10.0F,
                    i * 4.9F
            );
        }
    }

    /**
     * A flat band of 28 segments centred on phase; unlike the aura strips it has no lift, so both
     * edges sit at the path height. The half-width goes from 0.22 of width at the ends to the full
     * width in the middle.
     */
    private static void renderGroundRibbonArc(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 base,
            float scale,
            float phase,
            float radius,
            float width,
            float degrees,
            float seed
    ) {
        int segments = 28;
        float arc = (float) Math.toRadians(degrees);

        for (int i = 0; i < segments; i++) {
            float t0 = i / (float) segments;
            float t1 = (i + 1) / (float) segments;

            Vec3 c0 = groundRibbonPoint(base, scale, phase, radius, arc, seed, t0);
            Vec3 c1 = groundRibbonPoint(base, scale, phase, radius, arc, seed, t1);

            Vec3 out0 = horizontalOut(c0, base);
            Vec3 out1 = horizontalOut(c1, base);

            float taper0 = (float) Math.sin(Math.PI * t0);
            float taper1 = (float) Math.sin(Math.PI * t1);

            float w0 = width * scale * (0.22F + taper0 * 0.78F);
            float w1 = width * scale * (0.22F + taper1 * 0.78F);

            Vec3 p0 = c0.m_82546_(out0.m_82490_(w0));
            Vec3 p1 = c0.m_82549_(out0.m_82490_(w0));
            Vec3 p2 = c1.m_82549_(out1.m_82490_(w1));
            Vec3 p3 = c1.m_82546_(out1.m_82490_(w1));

            vertex(vc, mat, p0, t0, 0.0F);
            vertex(vc, mat, p1, t0, 1.0F);
            vertex(vc, mat, p2, t1, 1.0F);
            vertex(vc, mat, p3, t1, 0.0F);
        }
    }

    private static Vec3 groundRibbonPoint(
            Vec3 base,
            float scale,
            float phase,
            float radius,
            float arc,
            float seed,
            float t
    ) {
        // Subtracting 0.5 from t centres the arc on phase; height rises from 0.035 to 0.135 times
        // scale at the middle, and the radius varies within 8 percent by seed.
        float angle = phase + arc * (t - 0.5F);
        float lift = (0.035F + 0.10F * (float) Math.sin(Math.PI * t)) * scale;
        float r = radius * scale * (0.92F + 0.08F * (float) Math.sin(seed + t * 6.0F));

        return base.m_82520_(
                Math.cos(angle) * r,
                lift,
                Math.sin(angle) * r
        );
    }

    /**
     * Unit radial direction from base to point, ignoring height; a point straight above base gets
     * the X axis, so ribbon width never collapses to zero.
     */
    private static Vec3 horizontalOut(Vec3 point, Vec3 base) {
        Vec3 out = new Vec3(point.f_82479_ - base.f_82479_, 0.0, point.f_82481_ - base.f_82481_);
        if (out.m_82556_() < 0.001) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return out.m_82541_();
    }

    /**
     * Camera-facing square of side size centred at center and rotated in its own plane by rotation
     * radians. It is skipped when the camera is within about 0.03 of the center, and right falls
     * back to the X axis when the sprite is viewed straight from above or below.
     */
    private static void renderBillboard(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 center,
            Vec3 camera,
            float size,
            float rotation,
            float alpha
    ) {
        Vec3 toCamera = camera.m_82546_(center);

        if (toCamera.m_82556_() < 0.001) {
            return;
        }

        Vec3 normal = toCamera.m_82541_();

        Vec3 right = new Vec3(0.0, 1.0, 0.0).m_82537_(normal);
        if (right.m_82556_() < 0.001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();

        Vec3 up = normal.m_82537_(right).m_82541_();

        double c = Math.cos(rotation);
        double s = Math.sin(rotation);

        Vec3 r = right.m_82490_(c).m_82549_(up.m_82490_(s));
        Vec3 u = up.m_82490_(c).m_82546_(right.m_82490_(s));

        float half = size * 0.5F;

        Vec3 p0 = center.m_82546_(r.m_82490_(half)).m_82546_(u.m_82490_(half));
        Vec3 p1 = center.m_82549_(r.m_82490_(half)).m_82546_(u.m_82490_(half));
        Vec3 p2 = center.m_82549_(r.m_82490_(half)).m_82549_(u.m_82490_(half));
        Vec3 p3 = center.m_82546_(r.m_82490_(half)).m_82549_(u.m_82490_(half));

        // Alpha is converted to 0..255 and clamped; 0.5 gives 127.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));

        // v is 1 on the lower corners and 0 on the upper ones, so the texture appears upright
        // before rotation.
        spriteVertex(vc, mat, p0, 0.0F, 1.0F, a);
        spriteVertex(vc, mat, p1, 1.0F, 1.0F, a);
        spriteVertex(vc, mat, p2, 1.0F, 0.0F, a);
        spriteVertex(vc, mat, p3, 0.0F, 0.0F, a);
    }

    /**
     * Writes white colour with the sprite alpha, overlay 0, the FULL_BRIGHT light value and an
     * upward normal.
     */
    private static void spriteVertex(VertexConsumer vc, Matrix4f mat, Vec3 p, float u, float v, int alpha) {
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(0)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Writes only position and texture coordinates; fading for the stream and aura comes from the
     * Alpha and Progress uniforms.
     */
    private static void vertex(VertexConsumer vc, Matrix4f mat, Vec3 p, float u, float v) {
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_7421_(u, v)
                .m_5752_();
    }

    /**
     * Deterministic hash: the fractional part of a scaled sine lies between 0 and 1, and the same
     * seed gives the same value every frame.
     */
    private static float pseudo(float x) {
        return (float) (Math.sin(x * 12.9898F) * 43758.5453F - Math.floor(Math.sin(x * 12.9898F) * 43758.5453F));
    }

    /**
     * When min exceeds max, the result is min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float fract(float value) {
        return value - (float) Math.floor(value);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        float t = clamp((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
