/*
 * Draws the flame threads of a FlameThreadEntity each frame: it finds a start point at the
 * caster's mouth and at both hands, and an end point on the target, taking joint positions from
 * Epic Fight armatures and falling back to positions built from the entity's eyes and bounding
 * box. From each start it draws a sagging, colour-banded ribbon to the end and sprays fire
 * particles near the progress head. While the entity is warming, a widening cone of particles also
 * jets from the mouth. Particle output is throttled three ways: a distance-based LOD factor, a
 * game-tick step and a budget per call. The entity's headP and warmupP drive all progress.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.common.entity.FlameThreadEntity;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.util.JointTrack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

public class FlameThreadRenderer extends EntityRenderer<FlameThreadEntity> {


    // Rope drawing
     private static final RenderType ROPE_TYPE = RenderType.m_110475_();
    /**
     * Half of the ribbon width in blocks, so the drawn rope is 0.005 blocks wide, or 1.2 to 1.6
     * times that in the warm-up overlay.
     */
    private static final float HALF_WIDTH = 0.0025f;

    /**
     * SLACK and SAG_K together give a midpoint sag of (0.08 × 0.18 + 0.02) × straight = 0.0344 ×
     * chord length, so a 5-block rope dips about 0.17 blocks.
     */
    private static final float SLACK = 1.08f;
    private static final float SAG_K = 0.18f;
    private static final int MIN_SEGMENTS = 16;
    private static final int MAX_SEGMENTS = 140;

    // Warm-up
    private static final double PREHEAT_MAX_FRAC = 0.20;
    /**
     * Colour value given to addColor for the warm-up overlay, brighter than the 0.66 / 0.50 bands
     * of the plain rope.
     */
    private static final float PREHEAT_BRIGHT = 0.85f;

    // Flame breath jet
    private static final float JET_BASE_LEN = 0.12f;
    private static final float JET_MAX_LEN = 1.10f;
    private static final float JET_BASE_W = 0.035f;
    private static final float JET_W_PER_BLOCK = 0.16f;
    private static final float JET_SPEED_FWD = 0.25f;
    private static final float JET_TURB_LAT = 0.07f;
    private static final float JET_TURB_UP = 0.04f;
    private static final int JET_GRID_Z_MIN = 8;
    private static final int JET_GRID_Z_MAX = 16;
    private static final int JET_GRID_X_MIN = 3;
    private static final int JET_GRID_X_MAX = 8;
    private static final float JET_CONE_POWER = 1.8f;
    private static final float JET_DENSITY_FALLOFF = 0.85f;
    private static final double WAVE_LEN_FRAC_START = 0.05;
    private static final double WAVE_LEN_FRAC_FULL  = 0.18;
    private static final int   WAVE_DENSITY_NEAR = 2;
    private static final int   WAVE_DENSITY_FAR  = 1;
    private static final float WAVE_SIDE_JITTER  = 0.02f;
    private static final int   WAVE_SPAWN_STEP   = 2;

    // Explosion fade
    private static final float EXPLOSION_FADE_START = 0.98f;
    private static final float EXPLOSION_FADE_DURATION = 0.02f;

    // Wrap effect
    private static final int WRAP_BASE_COUNT = 10;
    private static final int WRAP_EXTRA_COUNT = 8;
    private static final double WRAP_CYLINDER_HEIGHT = 1.5;
    private static final double WRAP_CYLINDER_RADIUS = 0.8;
    private static final double WRAP_SPEED_FORWARD = 0.35;
    private static final double WRAP_SPEED_SPREAD = 0.08;
    private static final double WRAP_JITTER = 0.01;

    // Anchors
    private static final float FP_Y_OFFSET = -0.10f;
    private static final float HAND_Y_OFFSET = -0.25f;
    private static final float HAND_LOCAL_Y = -0.06f;
    private static final float HAND_LOCAL_Z = 0.06f;

    // Fade settings
    private static final double FADE_START_DELAY = 0.30;

    // Level of detail (squared distances)
    private static final double LOD_DISTANCE_FAR = 100.0;
    private static final double LOD_DISTANCE_MID = 36.0;
    private static final double LOD_DISTANCE_NEAR = 16.0;
    private static final float LOD_FACTOR_FAR = 0.3f;
    private static final float LOD_FACTOR_MID = 0.6f;
    private static final float LOD_FACTOR_NEAR = 0.8f;

    /**
     * Upper limits on particles per call, before LOD scaling; the breath budget is also scaled by
     * warmupP.
     */
    private static final int BREATH_PARTICLE_BUDGET = 80;
    private static final int ROPE_PARTICLE_BUDGET = 15;
    private static final int MAX_ROPE_SEGMENTS_LOD = 20;
    private static final int MIN_BREATH_TICK_STEP = 2;
    private static final int MAX_BREATH_TICK_STEP = 4;
    private static final int MIN_ROPE_TICK_STEP = 2;
    private static final int MAX_ROPE_TICK_STEP = 4;

    public FlameThreadRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(FlameThreadEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int packedLight) {
        LivingEntity caster = e.getCaster();
        LivingEntity target = e.getTarget();

        if (caster == null || target == null) return;

        float headP = e.getHeadP();
        float warmupP = e.getWarmupP();
        boolean warming = e.isWarming();

        Vec3 endW = anchorEndEpicFight(target);
        if (endW == null) {
            endW = fallbackEnd(target, pt);
        }

        Vec3 mouthStart = anchorHeadEpicFight(caster, pt);
        if (mouthStart == null) {
            mouthStart = fallbackHead(caster, pt);
        }

        // The breath cone is emitted only while the entity reports warming. The ropes below are
        // drawn whether or not it is warming.
        if (mouthStart != null && endW != null && warming) {
            emitBreathWall(mouthStart, endW, warmupP, headP);
        }

        Vec3 rightStart = anchorHandEpicFight(caster, true, pt);
        if (rightStart == null) rightStart = fallbackHand(caster, pt, true);

        Vec3 leftStart = anchorHandEpicFight(caster, false, pt);
        if (leftStart == null) leftStart = fallbackHand(caster, pt, false);

        if (mouthStart != null) {
            renderRopeAndWave(pose, buf, e, pt, mouthStart, endW, headP, warmupP);
        }

        if (rightStart != null) {
            renderRopeAndWave(pose, buf, e, pt, rightStart, endW, headP, warmupP);
        }

        if (leftStart != null) {
            renderRopeAndWave(pose, buf, e, pt, leftStart, endW, headP, warmupP);
        }

        if (headP >= EXPLOSION_FADE_START) {
            emitCylindricalExplosion(caster, target, headP);
        }


    }

    // Breath wall with LOD and adaptive spawning
    private static void emitBreathWall(Vec3 mouthW, Vec3 endW, float warmupP, float headP) {
        // No client level means nowhere to spawn particles, so it returns before any work.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long gt = mc.f_91073_.m_46467_();

        // Calculate LOD factor based on distance
        float lodFactor = calculateLODFactor(mouthW);

        // Adaptive tick rate - less frequent early in the warm-up
        int tickStep = getAdaptiveTickStep(MIN_BREATH_TICK_STEP, MAX_BREATH_TICK_STEP, warmupP, lodFactor);
        // Gated by game time, not by frames: spawning happens only on ticks divisible by tickStep,
        // and every rendered frame within such a tick passes this check.
        if ((gt % tickStep) != 0L) return;

        SimpleParticleType type = ParticleRegistry.FIRE_THREAD.get();

        Vec3 forward = endW.m_82546_(mouthW).m_82541_(); // direction the jet points
        // World up is used unless the jet is nearly vertical (|y| ≥ 0.95), where the cross product
        // would collapse; then world X is used. Up is recomputed from right and forward so that
        // all three axes are orthonormal.
        Vec3 up = Math.abs(forward.f_82480_) < 0.95 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = forward.m_82537_(up).m_82541_();
        up = right.m_82537_(forward).m_82541_();

        // Build cone geometry sized by warm-up
        float L = Mth.m_14179_(warmupP, JET_BASE_LEN, JET_MAX_LEN);
        float W0 = JET_BASE_W;
        float W1 = W0 + L * JET_W_PER_BLOCK;

        // Grid sizes by warm-up
        int baseNZ = (int) Mth.m_14036_(Mth.m_14179_(warmupP, JET_GRID_Z_MIN, JET_GRID_Z_MAX), JET_GRID_Z_MIN, JET_GRID_Z_MAX);
        int baseNX = (int) Mth.m_14036_(Mth.m_14179_(warmupP, JET_GRID_X_MIN, JET_GRID_X_MAX), JET_GRID_X_MIN, JET_GRID_X_MAX);

        // Apply LOD scaling to grid resolution
        int nZ = (int)(baseNZ * lodFactor);
        int nX = (int)(baseNX * lodFactor);

        float fadeStartPoint = 0.3f;

        // Particle budget with LOD
        int particleBudget = (int)(BREATH_PARTICLE_BUDGET * lodFactor * warmupP);
        int particlesSpawned = 0;

        for (int iz = 0; iz <= nZ && particlesSpawned < particleBudget; iz++) {
            float tz = (float) iz / nZ;
            float z = L * tz;

            float coneExpansion = (float) Math.pow(tz, JET_CONE_POWER);
            float halfW = W0 + (W1 - W0) * coneExpansion;

            float fadeIntensity = 1.0f;
            // Past headP 0.3, a fade front moves from mouth (tz 0) to tip (tz 1), and slices
            // behind it dim to tz / fadeProgress, with a floor of 0.1. Example: headP 0.65 gives
            // fadeProgress 0.5, so a slice at tz 0.25 gets 0.5.
            if (headP > fadeStartPoint) {
                float fadeProgress = (headP - fadeStartPoint) / (1.0f - fadeStartPoint);
                float distanceFromStart = tz; // 0 at mouth, 1 at tip
                float fadePosition = fadeProgress;

                if (distanceFromStart < fadePosition) {
                    float localFade = 1.0f - (fadePosition - distanceFromStart) / fadePosition;
                    fadeIntensity = Math.max(0.1f, localFade);
                }
            }

            float time = gt * 0.015f;
            // Both sway amplitudes scale with tz, so the jet stays fixed at the mouth and wobbles
            // most at the tip.
            float depthSway = (float) Math.sin(time + tz * 4.0) * 0.015f * tz;
            float sideSway = (float) Math.cos(time * 1.1f + tz * 3.0) * 0.010f * tz;

            Vec3 center = mouthW.m_82549_(forward.m_82490_(z))
                    .m_82549_(right.m_82490_(sideSway))
                    .m_82549_(up.m_82490_(depthSway * 0.5f));

            // X iteration; sparser columns early in the warm-up
            int dynamicNX = Math.max(2, (int)(nX * coneExpansion));
            int step = Math.max(1, (int)(3 - warmupP * 2));

            for (int ix = -dynamicNX; ix <= dynamicNX && particlesSpawned < particleBudget; ix += step) {
                float tx = (dynamicNX > 0) ? (float) ix / dynamicNX : 0.0f;

                // Spawn probability with LOD consideration
                float edgeDistance = Math.abs(tx);
                float densityAtEdge = 1.0f - edgeDistance * JET_DENSITY_FALLOFF;
                // Chance falls from 1 on the axis to 0.15 at the cone edge, then is scaled by the
                // fade and the LOD factor.
                float spawnChance = densityAtEdge * fadeIntensity * lodFactor;

                // Near the mouth, a second roll thins the particles out further
                if (mc.f_91073_.f_46441_.m_188501_() <= spawnChance && (tz >= PREHEAT_MAX_FRAC || mc.f_91073_.f_46441_.m_188501_() <= 0.4f)) {
                    Vec3 pos = center.m_82549_(right.m_82490_(tx * halfW))
                            .m_82549_(up.m_82490_((mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.015 * (1.0f + tz * 0.5f)));

                    double fwd = JET_SPEED_FWD * (0.95 + mc.f_91073_.f_46441_.m_188500_() * 0.10);
                    float turbulenceScale = 0.4f + tz * 0.4f;
                    Vec3 vel = forward.m_82490_(fwd)
                            .m_82549_(right.m_82490_((mc.f_91073_.f_46441_.m_188500_() - 0.5) * JET_TURB_LAT * turbulenceScale))
                            .m_82549_(up.m_82490_((mc.f_91073_.f_46441_.m_188500_() - 0.5) * JET_TURB_UP * turbulenceScale));

                    // Dimmed slices also move slower, because the whole velocity is scaled by the
                    // same fade.
                    vel = vel.m_82490_(fadeIntensity);

                    mc.f_91073_.m_7106_(type, pos.f_82479_, pos.f_82480_, pos.f_82481_, vel.f_82479_, vel.f_82480_, vel.f_82481_);
                    particlesSpawned++;
                }
            }
        }
    }

    // Rope geometry plus wave particles along it
    private static void renderRopeAndWave(PoseStack pose, MultiBufferSource buf, FlameThreadEntity e, float pt,
                                          Vec3 startW, Vec3 endW, float headP, float warmupP) {

        Vec3 diffW = endW.m_82546_(startW);
        // The length is clamped to at least 1e-4, which keeps later divisions and the segment
        // count defined when start and end coincide.
        double straight = Math.max(1e-4, diffW.m_82553_());

        // Adaptive segment count based on distance
        int segs = Mth.m_14045_((int)(straight * 22.0), MIN_SEGMENTS, MAX_SEGMENTS);

        // Build polyline centers in world
        Vec3[] P = new Vec3[segs + 1];
        double rope = straight * SLACK;
        double extra = Math.max(0.0, rope - straight);
        double sag = extra * SAG_K + straight * 0.02;

        for (int i = 0; i <= segs; i++) {
            double t = i / (double) segs;
            // The arch 4t(1 - t) is 0 at both ends and 1 at t = 0.5, so the rope keeps its anchors
            // and sags fully at the middle.
            double arch = 4.0 * t * (1.0 - t);
            P[i] = new Vec3(
                    Mth.m_14139_(t, startW.f_82479_, endW.f_82479_),
                    Mth.m_14139_(t, startW.f_82480_, endW.f_82480_) - sag * arch,
                    Mth.m_14139_(t, startW.f_82481_, endW.f_82481_)
            );
        }

        // Tangents
        Vec3[] T = new Vec3[segs + 1];
        for (int i = 0; i < segs; i++) {
            T[i] = P[i + 1].m_82546_(P[i]).m_82541_();
        }
        // The last point has no next point, so it reuses the direction of the final segment.
        T[segs] = P[segs].m_82546_(P[segs - 1]).m_82541_();

        // Parallel-transport side basis
        Vec3 flat = new Vec3(diffW.f_82479_, 0.0, diffW.f_82481_);
        // The starting side vector is the horizontal chord turned 90 degrees in XZ. A vertical
        // chord has no horizontal part, so world X is used instead.
        Vec3 sideBase = (flat.m_82556_() < 1e-8)
                ? new Vec3(1, 0, 0)
                : new Vec3(-flat.f_82481_, 0.0, flat.f_82479_).m_82541_();

        Vec3[] S = new Vec3[segs + 1];
        S[0] = sideBase;

        for (int i = 1; i <= segs; i++) {
            Vec3 tCur = T[i];
            Vec3 prev = S[i - 1];
            // The tangent component of the previous side vector is removed, which carries the
            // ribbon's side direction along the curve without twisting. If the result collapses,
            // it resets to sideBase, and a sign flip keeps neighbouring side vectors from pointing
            // opposite ways.
            Vec3 transported = prev.m_82546_(tCur.m_82490_(prev.m_82526_(tCur)));
            if (transported.m_82556_() < 1e-8) transported = sideBase;
            S[i] = transported.m_82541_();

            if (S[i].m_82526_(S[i - 1]) < 0.0) {
                S[i] = S[i].m_82490_(-1.0);
            }
        }

        // Entity-relative geometry
        Vec3 entityPosW = new Vec3(
                Mth.m_14139_(pt, e.f_19790_, e.m_20185_()),
                Mth.m_14139_(pt, e.f_19791_, e.m_20186_()),
                Mth.m_14139_(pt, e.f_19792_, e.m_20189_())
        );

        // Example: headP 0.5 on 66 segments gives head 33. The full rope below is drawn at every
        // headP, and head only affects the warm-up overlay and the particles.
        int head = Mth.m_14045_((int) Math.floor(headP * segs), 0, segs);

        VertexConsumer ropeVC = buf.m_6299_(ROPE_TYPE);
        PoseStack.Pose last = pose.m_85850_();

        // Warm-up proxy at the rope start
        if (warmupP > 0f && head == 0) {
            int preSegs = Math.max(1, (int) Math.round(segs * PREHEAT_MAX_FRAC * warmupP));
            for (int i = 0; i < preSegs; i++) {
                Vec3 p0 = P[i].m_82546_(entityPosW);
                Vec3 p1 = P[i + 1].m_82546_(entityPosW);
                Vec3 s0 = S[i].m_82490_(HALF_WIDTH * Mth.m_14179_(warmupP, 1.20f, 1.60f));
                Vec3 s1 = S[i + 1].m_82490_(HALF_WIDTH * Mth.m_14179_(warmupP, 1.20f, 1.60f));
                float a = Mth.m_14179_(warmupP, 0.60f, 1.0f);

                // Six vertices per segment: the ribbon's four corners p0 ± s0 and p1 ± s1, given
                // as two corner triples that share p0 - s0 and p1 + s1.
                addColor(ropeVC, last, p0.m_82549_(s0), PREHEAT_BRIGHT, a);
                addColor(ropeVC, last, p0.m_82546_(s0), PREHEAT_BRIGHT, a);
                addColor(ropeVC, last, p1.m_82549_(s1), PREHEAT_BRIGHT, a);

                addColor(ropeVC, last, p1.m_82549_(s1), PREHEAT_BRIGHT, a);
                addColor(ropeVC, last, p0.m_82546_(s0), PREHEAT_BRIGHT, a);
                addColor(ropeVC, last, p1.m_82546_(s1), PREHEAT_BRIGHT, a);
            }
        }

        // Render the full rope with alternating segment shades
        for (int i = 0; i < segs; i++) {
            Vec3 p0 = P[i].m_82546_(entityPosW);
            Vec3 p1 = P[i + 1].m_82546_(entityPosW);
            Vec3 s0 = S[i].m_82490_(HALF_WIDTH);
            Vec3 s1 = S[i + 1].m_82490_(HALF_WIDTH);

            // Shades alternate by point index: even points get 0.66 and odd points 0.50. Each end
            // takes the colour of its own index, so neighbouring segments share colours at the
            // joints.
            float c0 = ((i & 1) == 0) ? 0.66f : 0.50f;
            float c1 = (((i + 1) & 1) == 0) ? 0.66f : 0.50f;

            addColor(ropeVC, last, p0.m_82549_(s0), c0, 1f);
            addColor(ropeVC, last, p0.m_82546_(s0), c0, 1f);
            addColor(ropeVC, last, p1.m_82549_(s1), c1, 1f);

            addColor(ropeVC, last, p1.m_82549_(s1), c1, 1f);
            addColor(ropeVC, last, p0.m_82546_(s0), c0, 1f);
            addColor(ropeVC, last, p1.m_82546_(s1), c1, 1f);
        }

        // Wave particles along the rope, with LOD
        emitWaveParticlesAlongRope(P, T, S, head, segs);
    }

    // Wave particles with fire_thread effect and LOD
    private static void emitWaveParticlesAlongRope(Vec3[] P, Vec3[] T, Vec3[] S, int head, int segs) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long gt = mc.f_91073_.m_46467_();

        // Calculate LOD factor
        Vec3 headPos = P[Math.min(head, P.length - 1)];
        float lodFactor = calculateLODFactor(headPos);

        // Adaptive spawning - less frequent for distant or less intense waves
        int headIntensity = head / Math.max(1, segs / 4);
        int spawnStep = getAdaptiveTickStep(MIN_ROPE_TICK_STEP, MAX_ROPE_TICK_STEP, headIntensity / 4.0f, lodFactor);
        if ((gt % spawnStep) != 0L) return;

        SimpleParticleType type = ParticleRegistry.FIRE_THREAD.get();

        // This headP is rebuilt from the whole-segment head, so it moves in steps of 1 / segs, not
        // continuously.
        float headP = (segs == 0) ? 1.0f : (float) head / segs;

        // Limit segments processed with LOD
        int from = 0;
        int to = head;

        // Further reduce segments for performance
        if ((to - from) > MAX_ROPE_SEGMENTS_LOD) {
            from = Math.max(0, to - (int)(MAX_ROPE_SEGMENTS_LOD * lodFactor));
        }

        // Budgets per LOD level are 15, 12, 9 and 4 particles.
        int particleBudgetPerTick = (int)(ROPE_PARTICLE_BUDGET * lodFactor);
        int particlesSpawned = 0;

        // Process segments with LOD-based step
        int segmentStep = lodFactor < 0.5f ? 2 : 1;

        for (int i = from; i <= to && particlesSpawned < particleBudgetPerTick; i += segmentStep) {
            float distanceFromHead = Math.abs(i - head);
            float maxDistance = Math.max(1.0f, head * 0.25f);
            // Intensity is 1 at the head and falls linearly to 0 at head / 4 segments behind it.
            // Example: with head 40, segment 35 gets 0.5.
            float intensity = 1.0f - Math.min(1.0f, distanceFromHead / maxDistance);

            float explosionFade = 1.0f;
            // From headP 0.98 the emission fades to zero over 0.02. At 0.99 it is halved, and at
            // 1.0 every segment is skipped.
            if (headP >= EXPLOSION_FADE_START) {
                float fadeProgress = (headP - EXPLOSION_FADE_START) / EXPLOSION_FADE_DURATION;
                explosionFade = Math.max(0.0f, 1.0f - fadeProgress);
                if (explosionFade <= 0.0f) continue;
            }

            // Fewer particles per segment
            int baseCount = 1;
            // The cast gives 1 only when intensity is exactly 1, that is at the head itself. So
            // count is 2 × LOD at the head and 1 × LOD elsewhere, truncated. Below LOD 1, only the
            // head segment can spawn, for example (int)1.6 = 1 at LOD 0.8 and 0 at LOD 0.3.
            int extraCount = (int)(1 * intensity);
            int count = (int)((baseCount + extraCount) * explosionFade * lodFactor);

            if (count > 0) {
                Vec3 pos = P[i];
                Vec3 dir = T[i];
                Vec3 side = S[i];

                for (int k = 0; k < count && particlesSpawned < particleBudgetPerTick; k++, particlesSpawned++) {
                    double activityScale = (0.5 + 0.5 * intensity) * explosionFade;
                    double s = (0.015 + mc.f_91073_.f_46441_.m_188500_() * 0.020) * activityScale;
                    double jx = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.020 * activityScale;
                    double jy = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.010 * activityScale;
                    double jz = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.020 * activityScale;

                    Vec3 spawn = pos.m_82549_(side.m_82490_((mc.f_91073_.f_46441_.m_188500_() - 0.5) * WAVE_SIDE_JITTER));

                    // Despite the name, this only scales the velocity, from 1.2 at the head to 2.7
                    // far behind it, and near the explosion it also shrinks with the fade.
                    double lifetimeMultiplier = 1.2 + (1.0 - intensity) * 1.5;
                    if (headP >= EXPLOSION_FADE_START) {
                        lifetimeMultiplier *= explosionFade;
                    }

                    Vec3 vel = dir.m_82490_(s).m_82520_(jx, jy, jz).m_82490_(lifetimeMultiplier);

                    mc.f_91073_.m_7106_(type,
                            spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                            vel.f_82479_, vel.f_82480_, vel.f_82481_);
                }
            }
        }
    }

    // Explosion wrap effect; currently does nothing
    private static void emitCylindricalExplosion(LivingEntity caster, LivingEntity target, float headP) {
    }

    /**
     * Calculate level of detail factor based on distance from the local player
     */
    private static float calculateLODFactor(Vec3 position) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player there is no viewer to measure from, so full detail is used.
        if (mc.f_91074_ == null) return 1.0f;

        double distanceSq = mc.f_91074_.m_20275_(position.f_82479_, position.f_82480_, position.f_82481_);

        // Thresholds are squared distances, so the factor drops beyond 4, 6 and 10 blocks. The
        // returned literals equal the LOD_FACTOR_* constants.
        if (distanceSq > LOD_DISTANCE_FAR) {
            return 0.3f; // 30% quality at far distance
        } else if (distanceSq > LOD_DISTANCE_MID) {
            return 0.6f; // 60% quality at mid distance
        } else if (distanceSq > LOD_DISTANCE_NEAR) {
            return 0.8f; // 80% quality at near distance
        }
        return 1.0f; // Full quality when close
    }

    /**
     * Get adaptive tick step based on effect intensity and LOD
     * Returns higher values (less frequent) for low intensity or far distance
     */
    private static int getAdaptiveTickStep(int baseInterval, int maxInterval, float intensity, float lodFactor) {
        // Less frequent ticks when intensity is low (intensity approaches 0)
        // More frequent ticks when intensity is high (intensity approaches 1)
        float factor = intensity * lodFactor;
        // Example: base 2, max 4, intensity 0.5, LOD 1 gives 4 - 2 × 0.5 = 3. Intensity 0 gives 4,
        // and intensity 1 at full LOD gives 2. The max keeps the result from dropping below
        // baseInterval.
        return Math.max(baseInterval, (int)(maxInterval - (maxInterval - baseInterval) * factor));
    }

    // Anchors
    @Nullable
    private static Vec3 anchorHeadEpicFight(LivingEntity caster, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        if (lp == null) return null;

        // For the local player in first person, the anchor comes from the camera: 0.12 blocks
        // along the view direction and FP_Y_OFFSET lower. The same offsets are used in
        // fallbackHead.
        if (caster == lp && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Camera cam = mc.f_91063_.m_109153_();
            Vector3f lookJ = cam.m_253058_();
            Vec3 look = new Vec3(lookJ.x(), lookJ.y(), lookJ.z());
            return cam.m_90583_().m_82549_(look.m_82490_(0.12)).m_82520_(0.0, FP_Y_OFFSET, 0.0);
        }

        return joint(lp, caster, Armatures.BIPED.head, new Vec3f(0f, 0f, 0f));
    }

    @Nullable
    private static Vec3 anchorHandEpicFight(LivingEntity caster, boolean right, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        if (lp == null) return null;

        // The tool joint is tried first, then the hand joint, each with the same local offset. A
        // found point is then lowered HAND_Y_OFFSET in world Y.
        Vec3 p = joint(lp, caster, right ? Armatures.BIPED.toolR : Armatures.BIPED.toolL, new Vec3f(0f, HAND_LOCAL_Y, HAND_LOCAL_Z));
        if (p == null) {
            p = joint(lp, caster, right ? Armatures.BIPED.handR : Armatures.BIPED.handL, new Vec3f(0f, HAND_LOCAL_Y, HAND_LOCAL_Z));
        }

        if (p != null) {
            p = p.m_82520_(0.0, HAND_Y_OFFSET, 0.0);
        }
        return p;
    }

    @Nullable
    private static Vec3 anchorEndEpicFight(LivingEntity target) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        if (lp == null) return null;

        // Torso, then chest, then the head joint shifted 0.20 down in local space. Null is
        // returned only if all three fail.
        Vec3 p = joint(lp, target, Armatures.BIPED.torso, new Vec3f(0f, 0f, 0f));
        if (p == null) {
            p = joint(lp, target, Armatures.BIPED.chest, new Vec3f(0f, 0f, 0f));
        }
        if (p == null) {
            p = joint(lp, target, Armatures.BIPED.head, new Vec3f(0f, -0.20f, 0f));
        }
        return p;
    }

    private static Vec3 joint(LocalPlayer renderer, LivingEntity ent, Joint j, Vec3f offs) {
        try {
            // Any Throwable from the joint lookup becomes null, so the callers move on to their
            // next joint or to the fallback positions.
            return JointTrack.getJointWithTranslation(ent, offs, j, Minecraft.m_91087_().m_91296_());
        } catch (Throwable t) {
            return null;
        }
    }

    // Vanilla-ish fallbacks
    private static Vec3 fallbackHead(LivingEntity caster, float pt) {
        // The point sits 0.12 blocks ahead of the eyes along the look vector and FP_Y_OFFSET
        // lower, the same result the first-person camera path gives.
        Vec3 eye = caster.m_20299_(pt);
        Vec3 look = caster.m_20154_();
        return eye.m_82549_(look.m_82490_(0.12)).m_82520_(0.0, FP_Y_OFFSET, 0.0);
    }

    private static Vec3 fallbackHand(LivingEntity caster, float pt, boolean right) {
        Vec3 fwd = caster.m_20156_();
        Vec3 up = caster.m_20289_(pt);
        // If the two caster vectors are parallel, their cross product is zero, so world X is used
        // as the side direction.
        Vec3 rightV = fwd.m_82537_(up).m_82541_();
        if (rightV.m_82556_() < 1e-6) rightV = new Vec3(1, 0, 0);
        double s = right ? 1.0 : -1.0;
        Vec3 base = caster.m_20299_(pt).m_82520_(0.0, -0.40, 0.0);
        // The result lies 0.30 to the chosen side, 0.30 forward and a total of 0.80 below the eye,
        // since both offsets lower it 0.40.
        return base.m_82549_(rightV.m_82490_(0.30 * s)).m_82549_(fwd.m_82490_(0.30)).m_82520_(0.0, -0.40, 0.0);
    }

    private static Vec3 fallbackEnd(LivingEntity target, float pt) {
        // The bounding-box centre raised 0.20 blocks, which never fails, so the rope always has an
        // end point.
        return target.m_20191_().m_82399_().m_82520_(0.0, 0.20, 0.0);
    }

    private static void addColor(VertexConsumer vc, PoseStack.Pose last, Vec3 p, float c, float a) {
        vc.m_252986_(last.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(c, c * 0.65f, c * 0.35f, a)
                .m_85969_(15728880)
                .m_5752_();
    }

    @Override
    public boolean m_5523_(FlameThreadEntity e, Frustum f, double x, double y, double z) {
        // The frustum and position are ignored, so the threads keep drawing even when the entity's
        // own position is off screen.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(FlameThreadEntity e) {
        return null;
    }
}
