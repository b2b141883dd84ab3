/*
 * Draws the Nara shadow effects on the client once per frame, after translucent blocks, by walking
 * five tracker maps of active effects and turning each live entry into geometry that hugs the
 * ground. For each entry the handler finds the caster and target entities and picks an end point:
 * the target's position, or a point ahead along the caster's horizontal look. It then writes
 * progress, phase and alpha into the static fields of KagemaneShadowRenderType, emits vertices
 * through renderShadow, renderThread and renderCircle, and ends that batch before the next pass.
 * Every vertex height comes from groundY, which probes blocks so ribbons and discs follow the
 * terrain, and renderShadow adds vertical walls where the ground steps.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.KageKubiShibariVfxTracker;
import com.welbevo.shukakureborn.client.clans.nara.KageNuiVfxTracker;
import com.welbevo.shukakureborn.client.clans.nara.KagemaneVfxTracker;
import com.welbevo.shukakureborn.client.clans.nara.KokaKumoYuriVfxTracker;
import com.welbevo.shukakureborn.client.clans.nara.ShadowKunaiVfxTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders the Nara shadow techniques as ground-hugging ribbons and circles:
 * Kage Nui, Kōka Kumo Yuri threads, Kage Kubi Shibari, Shadow Kunai and
 * Kagemane no Jutsu.
 *
 * Uses {@link KagemaneShadowRenderType}; its {@code shadowProgress} value
 * animates the growth from caster to target.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KagemaneShadowRenderer {

    /**
     * Used only by ribbonW, which shrinks it toward 0.30 at the far end, so a shadow line is 0.80
     * blocks wide at the caster.
     */
    private static final float HW        = 0.40f; // shadow line half-width (blocks)
    /**
     * Upper bound on renderShadow's segment count; since segments are dist * 2.5, the cap is
     * reached at 32 blocks, and beyond that segments just get longer.
     */
    private static final int   MAX_SEGS  = 80;
    // Max range when the caster has no living target.
    // Shadow stretches along the look direction up to this distance.
    private static final double SEARCHING_RANGE = 20.0;
    // Thread ribbon half-width (thin ribbon: total width = 2 * TRAIL_HW)
    private static final float TRAIL_HW   = 0.10f;

    /**
     * Runs on every level-render stage event but draws only at AFTER_TRANSLUCENT_BLOCKS. Each
     * effect pass keeps the same order: set the three shared shader values, get the SHADOW buffer,
     * push the pose and shift it by minus the camera position so world-space vertices become
     * camera-relative, emit geometry, pop, then end the SHADOW batch. The batch is ended before
     * the next pass reassigns the static values, so a pass's buffered vertices are never left
     * waiting while another pass's progress or alpha is in place.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Cheap exit when no tracker holds an entry, so the client, level and buffers are not
        // fetched on frames with no effect.
        if (KagemaneVfxTracker.ACTIVE_SHADOWS.isEmpty()
                && KageKubiShibariVfxTracker.ACTIVE_SHADOWS.isEmpty()
                && KageNuiVfxTracker.ACTIVE_SHADOWS.isEmpty()
                && KokaKumoYuriVfxTracker.ACTIVE_STATES.isEmpty()
                && ShadowKunaiVfxTracker.ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no world loaded there is nothing to look entities up in.
        if (level == null) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        // One buffer source serves all passes; each pass ends only the SHADOW batch it wrote.
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        // -----------------------------------------------------------------------
        // Kage Nui — caster to target, same format as Kage Kubi Shibari
        // -----------------------------------------------------------------------
        for (KageNuiVfxTracker.ShadowState shadow : KageNuiVfxTracker.ACTIVE_SHADOWS.values()) {
            Entity casterEnt = level.m_6815_(shadow.casterId);
            // A missing or dead caster skips the entry; the entry itself stays in its tracker map.
            if (casterEnt == null || !casterEnt.m_6084_()) continue;
            float progress = shadow.getShadowProgress(pt);
            float alpha    = shadow.getAlpha(pt);
            // Below 1% progress or alpha nothing would be visible, so no batch is opened.
            if (progress <= 0.01f || alpha <= 0.01f) continue;

            // A negative targetId means no target was chosen; only ids of 0 or more are looked up.
            Entity targetEnt = shadow.targetId >= 0 ? level.m_6815_(shadow.targetId) : null;

            Vec3 from = casterEnt.m_20318_(pt);
            // A live target is used directly; a chosen but missing or dead target falls back to 5
            // blocks ahead of the caster; with no target the shadow reaches SEARCHING_RANGE, 20
            // blocks ahead.
            Vec3 to   = (targetEnt != null && targetEnt.m_6084_())
                    ? targetEnt.m_20318_(pt)
                    : lookTarget(casterEnt, from, shadow.targetId >= 0 ? 5.0 : SEARCHING_RANGE);

            // --- go pass ---
            KagemaneShadowRenderType.shadowProgress = progress;
            KagemaneShadowRenderType.shadowPhase    = shadow.getPhaseFloat();
            KagemaneShadowRenderType.shadowAlpha    = alpha;
            VertexConsumer vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
            ps.m_85836_();
            ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            // renderShadow cuts the ribbon at progress, so it grows from the caster toward the end
            // point as progress rises.
            renderShadow(vc, ps.m_85850_().m_252922_(), level, from, to, progress);
            // renderCircle takes x, then z, then the expected y, which is why the position
            // arguments are in this order.
            renderCircle(vc, ps.m_85850_().m_252922_(), level, from.f_82479_, from.f_82481_, from.f_82480_, 0.55f, 24);
            ps.m_85849_();
            buf.m_109912_(KagemaneShadowRenderType.SHADOW);

            // --- circles + rings at target in phase 1 or 2 ---
            boolean showCircles = (shadow.phase == 1
                                || shadow.phase == 2)
                                && targetEnt != null && targetEnt.m_6084_();
            // Target circles need phase 1 or 2 and a live target, and they use getCirclesProgress
            // rather than the line's progress.
            if (showCircles) {
                float circlesProgress = shadow.getCirclesProgress(pt);
                if (circlesProgress > 0.01f) {
                    Vec3 tp = targetEnt.m_20318_(pt);
                    KagemaneShadowRenderType.shadowProgress = circlesProgress;
                    KagemaneShadowRenderType.shadowPhase    = 0.0f; // no phase animation: full circles
                    KagemaneShadowRenderType.shadowAlpha    = alpha;
                    vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
                    ps.m_85836_();
                    ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
                    // All three discs probe groundY with the same x, z and expected y, so they lie
                    // at one height, smallest first.
                    renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 0.55f, 24);
                    renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 1.20f, 32);
                    renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 2.10f, 48);
                    ps.m_85849_();
                    buf.m_109912_(KagemaneShadowRenderType.SHADOW);
                }
            }
        }

        // -----------------------------------------------------------------------
        // Kōka Kumo Yuri — threads to each target + pin circles
        // -----------------------------------------------------------------------
        for (KokaKumoYuriVfxTracker.ThreadState s : KokaKumoYuriVfxTracker.ACTIVE_STATES.values()) {
            Entity casterEnt = level.m_6815_(s.casterId);
            if (casterEnt == null || !casterEnt.m_6084_()) continue;

            // Threads have their own progress getter; the value feeds both the shader and the
            // cut-off point in renderThread.
            float progress = s.getThreadProgress(pt);
            float alpha    = s.getAlpha(pt);
            if (progress <= 0.01f || alpha <= 0.01f) continue;

            Vec3 from = casterEnt.m_20318_(pt);

            // --- go pass: threads to targets + caster circle ---
            KagemaneShadowRenderType.shadowProgress = progress;
            KagemaneShadowRenderType.shadowPhase    = s.getPhaseFloat();
            KagemaneShadowRenderType.shadowAlpha    = alpha;
            VertexConsumer vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
            ps.m_85836_();
            ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            // All threads in one pass share one progress, so they grow together; missing or dead
            // targets are skipped without ending the pass.
            for (int tid : s.targetIds) {
                Entity tgt = level.m_6815_(tid);
                if (tgt != null && tgt.m_6084_()) {
                    renderThread(vc, ps.m_85850_().m_252922_(), level, from, tgt.m_20318_(pt), progress);
                }
            }
            // The caster disc is smaller here: radius 0.30 with 16 slices.
            renderCircle(vc, ps.m_85850_().m_252922_(), level, from.f_82479_, from.f_82481_, from.f_82480_, 0.30f, 16);
            ps.m_85849_();
            buf.m_109912_(KagemaneShadowRenderType.SHADOW);

            // --- circles at each target in phase 1 or 2 ---
            boolean showPinCircles = (s.phase == 1
                                   || s.phase == 2)
                                  && s.targetIds.length > 0;
            // Pin circles need phase 1 or 2 and a non-empty target list; each target is still
            // checked for being alive below.
            if (showPinCircles) {
                float circProg = s.getCirclesProgress(pt);
                if (circProg > 0.01f) {
                    KagemaneShadowRenderType.shadowProgress = circProg;
                    KagemaneShadowRenderType.shadowPhase    = 0.0f; // no phase animation: full circles
                    KagemaneShadowRenderType.shadowAlpha    = alpha;
                    vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
                    ps.m_85836_();
                    ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
                    for (int tid : s.targetIds) {
                        Entity tgt = level.m_6815_(tid);
                        if (tgt != null && tgt.m_6084_()) {
                            Vec3 tp = tgt.m_20318_(pt);
                            renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 0.55f, 24);
                            // Two rings per live target, 0.55 and 1.10, all emitted into this one
                            // batch.
                            renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 1.10f, 32);
                        }
                    }
                    ps.m_85849_();
                    buf.m_109912_(KagemaneShadowRenderType.SHADOW);
                }
            }
        }

        // -----------------------------------------------------------------------
        // Kage Kubi Shibari
        // -----------------------------------------------------------------------
        for (KageKubiShibariVfxTracker.ShadowState shadow : KageKubiShibariVfxTracker.ACTIVE_SHADOWS.values()) {
            Entity caster = level.m_6815_(shadow.casterId);
            if (caster == null || !caster.m_6084_()) continue;

            float progress = shadow.getShadowProgress(pt);
            float alpha    = shadow.getAlpha(pt);
            if (progress <= 0.01f || alpha <= 0.01f) continue;

            Vec3 from = caster.m_20318_(pt);
            Vec3 to;

            // Same end-point rules as the Kage Nui pass, written as an if: a chosen target that is
            // missing or dead gives 5 blocks ahead, and no target gives 20.
            if (shadow.targetId >= 0) {
                Entity target = level.m_6815_(shadow.targetId);
                to = (target != null && target.m_6084_())
                        ? target.m_20318_(pt)
                        : lookTarget(caster, from, 5.0);
            } else {
                to = lookTarget(caster, from, SEARCHING_RANGE);
            }

            KagemaneShadowRenderType.shadowProgress = progress;
            KagemaneShadowRenderType.shadowPhase    = shadow.getPhaseFloat();
            KagemaneShadowRenderType.shadowAlpha    = alpha;
            VertexConsumer vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
            ps.m_85836_();
            ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            renderShadow(vc, ps.m_85850_().m_252922_(), level, from, to, progress);
            renderCircle(vc, ps.m_85850_().m_252922_(), level, from.f_82479_, from.f_82481_, from.f_82480_, 0.55f, 24);
            // The target disc shows only in phase 1; the entity is looked up again because 'to'
            // may be a look-ahead point rather than the target.
            if (shadow.targetId >= 0 && shadow.phase == 1) {
                Entity target = level.m_6815_(shadow.targetId);
                if (target != null && target.m_6084_()) {
                    Vec3 tp = target.m_20318_(pt);
                    // Slightly smaller than the caster circle.
                    renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 0.45f, 24);
                }
            }
            ps.m_85849_();
            buf.m_109912_(KagemaneShadowRenderType.SHADOW);
        }

        // -----------------------------------------------------------------------
        // Shadow Kunai
        // -----------------------------------------------------------------------
        for (ShadowKunaiVfxTracker.KunaiState ks : ShadowKunaiVfxTracker.ACTIVE.values()) {
            Entity kunaiEnt = level.m_6815_(ks.kunaiEntityId);
            Entity targetEnt = level.m_6815_(ks.targetEntityId);
            // The kunai entity only has to exist, while the target must also be alive.
            if (kunaiEnt == null || targetEnt == null || !targetEnt.m_6084_()) continue;

            // Progress and alpha are plain fields on the state, not interpolated with the partial
            // tick as the other trackers' getters are.
            float progress = ks.shadowProgress;
            float alpha    = ks.alpha;
            if (progress <= 0.01f || alpha <= 0.01f) continue;

            Vec3 from = kunaiEnt.m_20318_(pt); // kunai's live position every frame
            Vec3 to   = targetEnt.m_20318_(pt);

            // --- pass 1: shadow ground line from kunai to target ---
            KagemaneShadowRenderType.shadowProgress = progress;
            KagemaneShadowRenderType.shadowPhase    = 0.0f; // no phase animation
            KagemaneShadowRenderType.shadowAlpha    = alpha;
            VertexConsumer vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
            ps.m_85836_();
            ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            // The tapered ribbon runs from kunai to target, so its wide end sits at the kunai.
            renderShadow(vc, ps.m_85850_().m_252922_(), level, from, to, progress);
            // Origin anchor circle at kunai position
            renderCircle(vc, ps.m_85850_().m_252922_(), level, from.f_82479_, from.f_82481_, from.f_82480_, 0.55f, 24);
            ps.m_85849_();
            buf.m_109912_(KagemaneShadowRenderType.SHADOW);

            // --- pass 2: target-anchor circles when line has fully reached the target ---
            if (progress >= 0.99f) {
                // Any progress of 0.99 or more counts as arrived, and the circles' own progress is
                // then set to a full 1.0.
                KagemaneShadowRenderType.shadowProgress = 1.0f;
                KagemaneShadowRenderType.shadowPhase    = 0.0f;
                KagemaneShadowRenderType.shadowAlpha    = alpha;
                vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
                ps.m_85836_();
                ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
                double ty = to.f_82480_; // Y of the victim's position
                renderCircle(vc, ps.m_85850_().m_252922_(), level, to.f_82479_, to.f_82481_, ty, 0.55f, 24);
                renderCircle(vc, ps.m_85850_().m_252922_(), level, to.f_82479_, to.f_82481_, ty, 1.10f, 32);
                ps.m_85849_();
                buf.m_109912_(KagemaneShadowRenderType.SHADOW);
            }
        }

        // -----------------------------------------------------------------------
        // Kagemane no Jutsu
        // -----------------------------------------------------------------------
        for (KagemaneVfxTracker.ShadowState shadow : KagemaneVfxTracker.ACTIVE_SHADOWS.values()) {
            Entity caster = level.m_6815_(shadow.casterId);
            if (caster == null || !caster.m_6084_()) continue;

            float progress = shadow.getShadowProgress(pt);
            float alpha    = shadow.getAlpha(pt);
            if (progress <= 0.01f || alpha <= 0.01f) continue;

            Vec3 from = caster.m_20318_(pt);
            Vec3 to;

            // Same end-point choice as the Kage Kubi Shibari pass.
            if (shadow.targetId >= 0) {
                Entity target = level.m_6815_(shadow.targetId);
                to = (target != null && target.m_6084_())
                        ? target.m_20318_(pt)
                        : lookTarget(caster, from, 5.0);
            } else {
                to = lookTarget(caster, from, SEARCHING_RANGE);
            }

            KagemaneShadowRenderType.shadowProgress = progress;
            KagemaneShadowRenderType.shadowPhase    = shadow.getPhaseFloat();
            KagemaneShadowRenderType.shadowAlpha    = alpha;
            VertexConsumer vc = buf.m_6299_(KagemaneShadowRenderType.SHADOW);
            ps.m_85836_();
            ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            renderShadow(vc, ps.m_85850_().m_252922_(), level, from, to, progress);
            renderCircle(vc, ps.m_85850_().m_252922_(), level, from.f_82479_, from.f_82481_, from.f_82480_, 0.55f, 24);
            // This target disc matches the caster disc at 0.55, unlike the 0.45 used by Kage Kubi
            // Shibari.
            if (shadow.targetId >= 0 && shadow.phase == 1) {
                Entity target = level.m_6815_(shadow.targetId);
                if (target != null && target.m_6084_()) {
                    Vec3 tp = target.m_20318_(pt);
                    renderCircle(vc, ps.m_85850_().m_252922_(), level, tp.f_82479_, tp.f_82481_, tp.f_82480_, 0.55f, 24);
                }
            }
            ps.m_85849_();
            buf.m_109912_(KagemaneShadowRenderType.SHADOW);
        }
    }

    // -----------------------------------------------------------------------
    // Shadow ground line (strip quads following the ground, with vertical
    // walls where the ground height steps)
    // -----------------------------------------------------------------------
    private static void renderShadow(VertexConsumer vc, Matrix4f mat, ClientLevel level,
                                     Vec3 from, Vec3 to, float progress) {
        // Only horizontal distance sets length and direction; height comes from groundY along the
        // way.
        double dx = to.f_82479_ - from.f_82479_, dz = to.f_82481_ - from.f_82481_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // When caster and end point nearly coincide horizontally, the perpendicular below would
        // divide by almost zero, so no line is drawn; the caller's disc is still emitted.
        if (dist < 0.01) return;

        // Rotates the direction 90 degrees in the XZ plane: a line along +X gives (0, 1), so its
        // width spreads along Z.
        double px = -dz / dist, pz = dx / dist; // perpendicular unit vector

        // Segments are 2.5 per block, at least 2 and at most MAX_SEGS: dist 10 gives 25, and dist
        // 0.5 gives 1, raised to 2. drawSeg is one more than the whole segments covered by
        // progress, capped at segs: 25 segments at progress 0.5 gives 12.5, truncated to 12, plus
        // 1 is 13.
        int segs    = Math.min(MAX_SEGS, Math.max(2, (int)(dist * 2.5)));
        int drawSeg = Math.max(1, Math.min(segs,
                (int)((float) segs * progress) + 1));

        // Pre-compute ground Y at each sub-sample along the line.
        double[] sX = new double[drawSeg + 1];
        double[] sZ = new double[drawSeg + 1];
        double[] sY = new double[drawSeg + 1];
        // Each sample's t is clamped to progress so the last sample sits exactly at the cut-off:
        // in the 25-segment example, sample 13 would be 0.52 and becomes 0.50. Expected height is
        // interpolated between the endpoints' y, and 0.018 lifts the ribbon just above the block
        // face.
        for (int i = 0; i <= drawSeg; i++) {
            float t = Math.min((float) i / segs, progress);
            sX[i] = from.f_82479_ + dx * t;
            sZ[i] = from.f_82481_ + dz * t;
            sY[i] = groundY(level, sX[i], sZ[i], from.f_82480_ + (to.f_82480_ - from.f_82480_) * t) + 0.018;
        }

        // Segment i joins samples i and i+1; in the example the last segment spans t 0.48 to 0.50.
        for (int i = 0; i < drawSeg; i++) {
            float t0 = (float) i       / segs;
            float t1 = Math.min((float)(i + 1) / segs, progress);
            // When progress lands exactly on a boundary, the extra segment from drawSeg has zero
            // length and the loop stops: 20 segments at progress 0.5 give drawSeg 11, and segment
            // 10 spans 0.50 to 0.50.
            if (t0 >= t1) break;

            double wy0 = sY[i], wy1 = sY[i + 1];
            double heightDiff = wy1 - wy0;

            // Steps of more than half a block are drawn as ground, wall, ground; smaller changes
            // become one sloped quad.
            if (Math.abs(heightDiff) > 0.5) {
                // Binary-search the segment to find where the ground switches
                // from the start height to the end height.
                double loX = sX[i], loZ = sZ[i];
                double hiX = sX[i + 1], hiZ = sZ[i + 1];
                // The 0.018 lift is removed so the end heights compare directly with raw groundY
                // results.
                double wy0raw = wy0 - 0.018, wy1raw = wy1 - 0.018;
                double midExpY = (wy0raw + wy1raw) / 2.0;
                // Six halvings narrow the step to 1/64 of the segment: a 0.4-block segment (dist
                // 10, 25 segments) leaves about 0.006 blocks. A midpoint whose ground is nearer
                // the start height moves lo forward; otherwise hi moves back.
                for (int iter = 0; iter < 6; iter++) {
                    double mx = (loX + hiX) * 0.5, mz = (loZ + hiZ) * 0.5;
                    double my = groundY(level, mx, mz, midExpY);
                    if (Math.abs(my - wy0raw) < Math.abs(my - wy1raw)) { loX = mx; loZ = mz; }
                    else { hiX = mx; hiZ = mz; }
                }
                // Map the chord parameter to the local t range.
                double segLen = Math.sqrt(sq(sX[i+1]-sX[i]) + sq(sZ[i+1]-sZ[i]));
                // Lo and hi lie on the straight segment, so their distance from the start over the
                // segment length gives a fraction mapped into t0..t1; a zero-length segment falls
                // back to the segment ends.
                float tLo = segLen > 1e-8 ? t0 + (float)(Math.sqrt(sq(loX-sX[i])+sq(loZ-sZ[i])) / segLen) * (t1 - t0) : t0;
                float tHi = segLen > 1e-8 ? t0 + (float)(Math.sqrt(sq(hiX-sX[i])+sq(hiZ-sZ[i])) / segLen) * (t1 - t0) : t1;

                // Taper widths at each boundary.
                float w0  = ribbonW(t0);
                float wLo = ribbonW(tLo);
                float wHi = ribbonW(tHi);
                float w1  = ribbonW(t1);

                // The wall always runs from the lower ground to the higher, whether the line
                // climbs or drops.
                double lower = Math.min(wy0, wy1);
                double upper = Math.max(wy0, wy1);

                // Ground quad A — original Y, from (sX[i],sZ[i]) to chord lo.
                emitGroundQuad(vc, mat, sX[i], sZ[i], wy0, loX, loZ, wy0, t0, tLo, w0, wLo, px, pz);
                // Vertical wall — at the chord, rising from lower to upper Y.
                double wallX = (loX + hiX) * 0.5, wallZ = (loZ + hiZ) * 0.5;
                // Averaging the widths and u at lo and hi lets the wall's width and texture column
                // match the ground quads on both sides.
                float wWall = (wLo + wHi) * 0.5f;
                float tWall = (tLo + tHi) * 0.5f;
                emitWallQuad(vc, mat, wallX, wallZ, lower, upper, tWall, wWall, px, pz);
                // Ground quad B — from chord hi to (sX[i+1],sZ[i+1]) at wy1.
                emitGroundQuad(vc, mat, hiX, hiZ, wy1, sX[i+1], sZ[i+1], wy1, tHi, t1, wHi, w1, px, pz);
            } else {
                // Small height change: one quad slopes from wy0 to wy1.
                emitGroundQuad(vc, mat, sX[i], sZ[i], wy0, sX[i+1], sZ[i+1], wy1,
                        t0, t1, ribbonW(t0), ribbonW(t1), px, pz);
            }
        }
    }

    // Tapers the ribbon half-width from HW near the hand (t≈0) to 75% at the
    // other end (t≈1), so the thick nub stays only around the hand.
    //   0.40 * (0.75 + 0.25*(1-t)) → starts 0.40, ends 0.30.
    private static float ribbonW(float t) {
        // Midway, t 0.5 gives 0.40 * 0.875 = 0.35.
        return HW * (0.75f + 0.25f * (1.0f - t));
    }

    // Emits one ground quad with independent half-widths w0 (start) and w1 (end).
    private static void emitGroundQuad(VertexConsumer vc, Matrix4f mat,
                                       double x0, double z0, double y0,
                                       double x1, double z1, double y1,
                                       float t0, float t1,
                                       float w0, float w1,
                                       double px, double pz) {
        // Corners go start + side, start - side, end - side, end + side, one consistent loop; u
        // carries t along the line, and v runs from 0 on the + side to 1 on the - side.
        vc.m_252986_(mat, (float)(x0+px*w0), (float)y0, (float)(z0+pz*w0)).m_7421_(t0,0f).m_5752_();
        vc.m_252986_(mat, (float)(x0-px*w0), (float)y0, (float)(z0-pz*w0)).m_7421_(t0,1f).m_5752_();
        vc.m_252986_(mat, (float)(x1-px*w1), (float)y1, (float)(z1-pz*w1)).m_7421_(t1,1f).m_5752_();
        vc.m_252986_(mat, (float)(x1+px*w1), (float)y1, (float)(z1+pz*w1)).m_7421_(t1,0f).m_5752_();
    }

    // Emits a vertical wall quad at a height-boundary crossing. `w` is the ribbon
    // half-width at that point, so the wall carries the taper.
    private static void emitWallQuad(VertexConsumer vc, Matrix4f mat,
                                     double wx, double wz,
                                     double lower, double upper,
                                     float t, float w, double px, double pz) {
        // Bottom edge, then top edge, in the same side order as the ground quads; u is the single
        // t, so the wall shows one texture column stretched vertically.
        vc.m_252986_(mat, (float)(wx+px*w), (float)lower, (float)(wz+pz*w)).m_7421_(t, 0f).m_5752_();
        vc.m_252986_(mat, (float)(wx-px*w), (float)lower, (float)(wz-pz*w)).m_7421_(t, 1f).m_5752_();
        vc.m_252986_(mat, (float)(wx-px*w), (float)upper, (float)(wz-pz*w)).m_7421_(t, 1f).m_5752_();
        vc.m_252986_(mat, (float)(wx+px*w), (float)upper, (float)(wz+pz*w)).m_7421_(t, 0f).m_5752_();
    }

    private static double sq(double v) { return v * v; }

    // -----------------------------------------------------------------------
    // Flat disc on the ground
    // -----------------------------------------------------------------------
    private static void renderCircle(VertexConsumer vc, Matrix4f mat, ClientLevel level,
                                     double cx, double cz, double expectedY, float radius, int segments) {
        // Ground is probed once, at the centre, so the whole disc is flat even where its rim
        // reaches over a step.
        double cy = groundY(level, cx, cz, expectedY) + 0.018;
        float fcx = (float) cx, fcz = (float) cz;
        float fcy = (float) cy;
        // u=0 at the centre, u=0.85 at the rim; v stays in the middle of the texture.
        final float vMid = 0.5f;
        // Each slice covers 2π/segments, so 24 slices are 15 degrees each; a slice emits the
        // centre, two rim points, then the centre again.
        for (int i = 0; i < segments; i++) {
            float a0 = (float)(2.0 * Math.PI * i       / segments);
            float a1 = (float)(2.0 * Math.PI * (i + 1) / segments);
            float x0 = fcx + radius * (float) Math.cos(a0), z0 = fcz + radius * (float) Math.sin(a0);
            float x1 = fcx + radius * (float) Math.cos(a1), z1 = fcz + radius * (float) Math.sin(a1);
            vc.m_252986_(mat, fcx, fcy, fcz).m_7421_(0.0f, vMid).m_5752_();
            vc.m_252986_(mat, x0,  fcy, z0 ).m_7421_(0.85f, vMid).m_5752_();
            vc.m_252986_(mat, x1,  fcy, z1 ).m_7421_(0.85f, vMid).m_5752_();
            // Fourth vertex repeats the centre so each slice is a degenerate quad.
            vc.m_252986_(mat, fcx, fcy, fcz).m_7421_(0.0f, vMid).m_5752_();
        }
    }

    // -----------------------------------------------------------------------
    // Top of the first non-air solid or fluid block, searched downward from
    // 8 blocks above the expected height; falls back to expectedY.
    // -----------------------------------------------------------------------
    private static double groundY(ClientLevel level, double x, double z, double expectedY) {
        // One mutable position is moved for every probe.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int xi = (int) Math.floor(x);
        int zi = (int) Math.floor(z);
        // The scan covers 25 blocks, from 8 above the expected height to 16 below. Example:
        // expectedY 64.3 starts at 72; if block 63 is the first hit, 64.0, its top face, is
        // returned.
        int searchTop = (int) Math.floor(expectedY) + 8;
        for (int dy = 0; dy <= 24; dy++) {
            pos.m_122178_(xi, searchTop - dy, zi);
            BlockState state = level.m_8055_(pos);
            // Air is passed over, and a non-air block that is neither solid nor holding fluid also
            // falls through the next test.
            if (state.m_60795_()) continue;
            if (state.m_280296_() || !state.m_60819_().m_76178_()) {
                return searchTop - dy + 1.0;
            }
        }
        // With no hit in the 25 blocks, for example over a deep drop, the point stays at its
        // interpolated height.
        return expectedY;
    }

    /** Returns a point {@code range} blocks ahead along the horizontal look direction, at the same height. */
    private static Vec3 lookTarget(Entity caster, Vec3 from, double range) {
        // Vertical look is dropped and the rest rescaled to unit length, so range is measured on
        // the ground plane. Example: look (0.3, -0.9, 0.3) has horizontal length about 0.424; with
        // range 20 the offset is about (14.14, 0, 14.14).
        Vec3 look = caster.m_20154_();
        double hLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        // Looking straight up or down leaves no horizontal direction, so the point defaults to
        // range blocks along +Z.
        if (hLen < 0.0001) return from.m_82520_(0, 0, range);
        return from.m_82520_(look.f_82479_ / hLen * range, 0, look.f_82481_ / hLen * range);
    }

    /**
     * Renders one thread: a constant-width ribbon from {@code from} to
     * {@code to} at ground+0.020, slightly above the shadow lines.
     */
    private static void renderThread(VertexConsumer vc, Matrix4f mat, ClientLevel level,
                                     Vec3 from, Vec3 to, float progress) {
        // Same horizontal setup as renderShadow but without step walls; each segment simply slopes
        // between the ground heights at its ends.
        double dx = to.f_82479_ - from.f_82479_, dz = to.f_82481_ - from.f_82481_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.01) return;

        double px = -dz / dist, pz = dx / dist; // horizontal perpendicular

        final float hw = TRAIL_HW; // fixed cross-section

        // Two segments per block, from 2 up to 30: dist 10 gives 20, and progress 0.25 gives 5
        // plus 1, so drawSeg is 6.
        int segs    = Math.max(2, Math.min(30, (int)(dist * 2.0)));
        int drawSeg = Math.max(1, Math.min(segs, (int)((float) segs * progress) + 1));

        for (int i = 0; i < drawSeg; i++) {
            float t0 = (float) i       / segs;
            float t1 = Math.min((float)(i + 1) / segs, progress);
            // Stops the extra segment that drawSeg can add: in that example segment 5 would span
            // 0.25 to 0.25.
            if (t0 >= t1) break;

            double x0 = from.f_82479_ + dx * t0, z0 = from.f_82481_ + dz * t0;
            double x1 = from.f_82479_ + dx * t1, z1 = from.f_82481_ + dz * t1;
            // Ground is probed at both ends of every segment, so each interior point is probed
            // twice.
            double y0 = groundY(level, x0, z0, from.f_82480_ + (to.f_82480_ - from.f_82480_) * t0) + 0.020;
            double y1 = groundY(level, x1, z1, from.f_82480_ + (to.f_82480_ - from.f_82480_) * t1) + 0.020;

            // Same corner order and uv layout as emitGroundQuad, with the fixed TRAIL_HW
            // half-width at both ends.
            vc.m_252986_(mat, (float)(x0+px*hw), (float)y0, (float)(z0+pz*hw)).m_7421_(t0, 0f).m_5752_();
            vc.m_252986_(mat, (float)(x0-px*hw), (float)y0, (float)(z0-pz*hw)).m_7421_(t0, 1f).m_5752_();
            vc.m_252986_(mat, (float)(x1-px*hw), (float)y1, (float)(z1-pz*hw)).m_7421_(t1, 1f).m_5752_();
            vc.m_252986_(mat, (float)(x1+px*hw), (float)y1, (float)(z1+pz*hw)).m_7421_(t1, 0f).m_5752_();
        }
    }

}
