/*
 * Draws the kubi shibari effects on the client and forwards the bound player's resist key presses
 * to the server. Three handlers read two shared maps keyed by entity id:
 * KageKubiShibariVfxTracker.ACTIVE_SHADOWS and KubiShibariResistTracker.STATES. onRenderLevel
 * draws two translucent bands around the neck of each phase-1 target. onRenderHud, after the
 * hotbar, draws the caster panel when the local player's id is in ACTIVE_SHADOWS and the resist
 * box when it is in STATES; both can show at once. onKey sends a valid resist key only while
 * STATES holds the local player, and onLogout empties the resist tracker.
 */
package com.welbevo.shukakureborn.client.renderer.nara;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.clans.nara.KageKubiShibariVfxTracker;
import com.welbevo.shukakureborn.client.clans.nara.KubiShibariResistTracker;
import com.welbevo.shukakureborn.common.network.C2SKubiShibariResistKey;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Client visuals for the kubi shibari:
 *  - 3D neck rings on bound targets
 *  - Resist key box for the bound player
 *  - Caster HUD: hold timer and damage multiplier
 *  - Key capture for resist inputs
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KageKubiShibariRenderer {

    /**
     * Quads with alpha blending, no face culling so a band is seen from both sides, and a write
     * mask that writes colour but not depth so the two overlapping bands do not hide each other.
     */
    private static final RenderType NECK_RING_RT = RenderType.m_173215_(
        "kubi_shibari_neck_ring",
        DefaultVertexFormat.f_85815_,
        VertexFormat.Mode.QUADS, 1024, false, true,
        RenderType.CompositeState.m_110628_()
            .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_))
            .m_110685_(new RenderStateShard.TransparencyStateShard("kubi_alpha", () -> {
                // The second lambda turns blending off and restores the default blend function
                // after use, so later rendering does not inherit this blend.
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            }, () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); }))
            .m_110661_(new RenderStateShard.CullStateShard(false))
            .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
            .m_110691_(false));

    // ============================================================
    //  Key capture for resist
    // ============================================================

    private static final Set<Integer> VALID_KEYS = Set.of(
        GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D,
        GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_E, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_F
    );

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Only GLFW_PRESS counts, so held keys sending repeat actions and releases do not send
        // extra resist inputs.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        // Resist input — only relevant for the target of kubi shibari
        if (VALID_KEYS.contains(event.getKey())) {
            // The server gets the raw GLFW key code; keys outside VALID_KEYS never reach it, and
            // neither do valid keys while the local player has no resist state.
            if (KubiShibariResistTracker.STATES.containsKey(mc.f_91074_.m_19879_())) {
                NetworkHandler.sendServer(new C2SKubiShibariResistKey(event.getKey()));
            }
            return;
        }
    }

    // ============================================================
    //  3D neck rings
    // ============================================================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; drawing only at AFTER_ENTITIES draws each
        // ring once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (KageKubiShibariVfxTracker.ACTIVE_SHADOWS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        // The counter plus the partial tick is divided by 20, so gt grows about one unit per
        // second and the sin terms below complete 2.2 cycles per unit.
        float gt  = (mc.f_91073_.m_46467_() + pt) / 20.0f;
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        for (KageKubiShibariVfxTracker.ShadowState shadow : KageKubiShibariVfxTracker.ACTIVE_SHADOWS.values()) {
            // Neck rings shown only while bound (phase 1)
            if (shadow.phase != 1) continue;

            Entity target = level.m_6815_(shadow.targetId);
            // Targets not found in the client level, or failing m_6084_, are skipped and get no
            // ring.
            if (target == null || !target.m_6084_()) continue;
            float alpha = shadow.getAlpha(pt);
            // An alpha of 0.01 would become 2 of 255 after the cast in renderNeckBand, so such
            // faint rings are skipped.
            if (alpha <= 0.01f) continue;

            Vec3 tp = target.m_20318_(pt);
            double cx = tp.f_82479_ - cam.f_82479_;
            // The ring centre sits at 78% of the target's height, relative to the camera; a
            // 1.8-high target puts it 1.404 above the interpolated position.
            double cy = tp.f_82480_ + target.m_20206_() * 0.78 - cam.f_82480_;
            double cz = tp.f_82481_ - cam.f_82481_;

            ps.m_85836_();
            ps.m_85837_(cx, cy, cz);
            VertexConsumer vc = buf.m_6299_(NECK_RING_RT);
            Matrix4f mat = ps.m_85850_().m_252922_();

            // Inner neck ring — black, pulsing
            float pulse = 0.75f + 0.25f * (float) Math.sin(gt * Math.PI * 2.2);
            // Inner band: black, radius 0.33, height 0.09, 24 segments of 15 degrees each.
            renderNeckBand(vc, mat, 0.0f, 0.33f, 0.09f, 24, 0.0f, 0.0f, 0.0f, alpha * pulse);
            // Outer ring — wider, fainter, phase-shifted pulse
            float glow = 0.5f + 0.5f * (float) Math.sin(gt * Math.PI * 2.2 + 1.0);
            renderNeckBand(vc, mat, 0.0f, 0.44f, 0.06f, 20, 0.0f, 0.0f, 0.0f, alpha * glow * 0.45f);

            ps.m_85849_();
            buf.m_109912_(NECK_RING_RT);
        }
    }

    /**
     * Builds an open cylinder wall around the vertical axis, with no caps. Each of segs quads
     * spans 2π/segs radians and takes the corners bottom-a0, top-a0, top-a1, bottom-a1. The band
     * is centred vertically on yOff. segs of zero or less draws nothing, and the division is never
     * reached.
     */
    private static void renderNeckBand(VertexConsumer vc, Matrix4f mat,
            float yOff, float radius, float bandH, int segs,
            float r, float g, float b, float alpha) {
        float y0 = yOff - bandH * 0.5f;
        float y1 = yOff + bandH * 0.5f;
        // Float channels become 0–255 ints by truncation; alpha 0.45 gives 114.
        int ri = (int)(r * 255), gi = (int)(g * 255), bi = (int)(b * 255), ai = (int)(alpha * 255);

        for (int i = 0; i < segs; i++) {
            float a0 = (float)(2 * Math.PI * i / segs);
            // For the last segment a1 equals 2π, so the ring ends where it began.
            float a1 = (float)(2 * Math.PI * (i + 1) / segs);
            float x0 = radius * (float) Math.cos(a0), z0 = radius * (float) Math.sin(a0);
            float x1 = radius * (float) Math.cos(a1), z1 = radius * (float) Math.sin(a1);

            vc.m_252986_(mat, x0, y0, z0).m_6122_(ri, gi, bi, ai).m_5752_();
            vc.m_252986_(mat, x0, y1, z0).m_6122_(ri, gi, bi, ai).m_5752_();
            vc.m_252986_(mat, x1, y1, z1).m_6122_(ri, gi, bi, ai).m_5752_();
            vc.m_252986_(mat, x1, y0, z1).m_6122_(ri, gi, bi, ai).m_5752_();
        }
    }

    // ============================================================
    //  HUD
    // ============================================================

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        // The event fires after every overlay; filtering on the hotbar draws this HUD once per
        // frame, on top of the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Both helpers read f_91074_ without their own check, so this guard covers them.
        if (mc.f_91074_ == null) return;

        renderCasterHud(event);
        renderTargetResistBar(event);
    }

    /** Caster HUD: title, hold timer and damage multiplier */
    private static void renderCasterHud(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        KageKubiShibariVfxTracker.ShadowState s =
            KageKubiShibariVfxTracker.ACTIVE_SHADOWS.get(mc.f_91074_.m_19879_());
        // The map is keyed by the caster's id, so only the caster sees this panel; phase 2 hides
        // it.
        if (s == null || s.phase == 2) return; // No shadow or phase 2

        GuiGraphics gg = event.getGuiGraphics();
        PoseStack ps = gg.m_280168_();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();

        // Bar width is 28% of the scaled screen width, clamped to 80–150: sw 427 gives 119, sw 200
        // gives 80, sw 640 gives 150.
        int barW = Math.min(150, Math.max(80, sw * 28 / 100));
        int barH = 5;
        int barX = sw / 2 - barW / 2;

        boolean isBound = s.phase == 1;
        // titleH and labelH scale f_92710_ by the factors used when drawing the texts (0.8 and
        // 0.75) and add padding.
        int titleH  = (int)(font.f_92710_ * 0.8f) + 2;
        int labelH  = (int)(font.f_92710_ * 0.75f) + 1;
        // With f_92710_ = 9: titleH 9 and labelH 7, so panelH is 47 when bound and 33 otherwise.
        int panelH  = 4 + titleH + 2
            + barH + labelH + 2
            + (isBound ? barH + labelH + 2 : 0)
            + 4;
        int panelY  = 4;

        gg.m_280509_(barX - 4, panelY, barX + barW + 4, panelY + panelH, 0xBB000000);

        int cursor = panelY + 4;

        String title = isBound
            ? "§8Куби Шибари — §4Удушение"
            : "§8Куби Шибари — §7Бросок тени";
        ps.m_85836_();
        // The text is centred on the row by translating to its centre at z 200, scaling, and then
        // drawing at minus half the width and height; the scale also shrinks those offsets.
        ps.m_252880_(sw / 2f, cursor + font.f_92710_ * 0.8f / 2, 200);
        ps.m_85841_(0.8f, 0.8f, 1.0f);
        gg.m_280056_(font, title, -font.m_92895_(title) / 2, -font.f_92710_ / 2, 0xFF9966CC, false);
        ps.m_85849_();
        cursor += titleH + 2;

        if (isBound) {
            // A connectedAt of zero or less counts as zero elapsed time, so the bar stays empty.
            long elapsedMs = s.connectedAt > 0 ? System.currentTimeMillis() - s.connectedAt : 0;
            // The bar fills over 6000 ms and stays full after that. Its colour is blue below 3 s,
            // amber below 4.8 s, then red.
            float holdProg = Math.min(1.0f, elapsedMs / 6000f); // 6 seconds
            int holdColor  = holdProg < 0.5f ? 0xFF44AACC : holdProg < 0.8f ? 0xFFFFAA00 : 0xFFFF3333;

            gg.m_280509_(barX, cursor, barX + barW, cursor + barH, 0x88111111);
            gg.m_280509_(barX, cursor, barX + (int)(barW * holdProg), cursor + barH, holdColor);
            cursor += barH + 1;

            // Whole seconds left, by integer division: 2500 ms shows 4 s, and the label stays at 0
            // from 6 s on.
            long secLeft = Math.max(0, 6 - (elapsedMs / 1000));
            String holdLabel = "Удушение: " + secLeft + "с";
            ps.m_85836_();
            ps.m_252880_(sw / 2f, cursor + labelH / 2f, 200);
            ps.m_85841_(0.75f, 0.75f, 1.0f);
            gg.m_280056_(font, holdLabel, -font.m_92895_(holdLabel) / 2,
                -font.f_92710_ / 2, 0xFFAAAAAA, false);
            ps.m_85849_();
            cursor += labelH + 2;

            // Damage multiplier display
            float dmgMult = computeClientDamageMult(mc, s);
            // The thresholds 0.99 and 0.74 map 1.0 to red, 0.75 to orange, and 0.5 or 0.25 to
            // yellow.
            int dmgColor = dmgMult >= 0.99f ? 0xFFFF3333
                         : dmgMult >= 0.74f ? 0xFFFF9900
                         :                    0xFFFFCC44;

            gg.m_280509_(barX, cursor, barX + barW, cursor + barH, 0x88111111);
            gg.m_280509_(barX, cursor, barX + (int)(barW * dmgMult), cursor + barH, dmgColor);
            cursor += barH + 1;

            // Rounded percent, for example 0.75 shows 75%.
            String dmgLabel = "Урон: " + Math.round(dmgMult * 100) + "%";
            ps.m_85836_();
            ps.m_252880_(sw / 2f, cursor + labelH / 2f, 200);
            ps.m_85841_(0.75f, 0.75f, 1.0f);
            gg.m_280056_(font, dmgLabel, -font.m_92895_(dmgLabel) / 2,
                -font.f_92710_ / 2, 0xFFAAAAAA, false);
            ps.m_85849_();
        }
    }

    /**
     * Estimates the damage tier from horizontal distance only, with height ignored, between the
     * local player and the target. dx 4, dz 3 gives 5, so 0.75. It returns 0 when the level, the
     * player or the target is missing, which leaves the bar empty and the label at 0%.
     */
    private static float computeClientDamageMult(Minecraft mc,
            KageKubiShibariVfxTracker.ShadowState s) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) return 0f;
        Entity target = mc.f_91073_.m_6815_(s.targetId);
        if (target == null) return 0f;
        double dx = mc.f_91074_.m_20185_() - target.m_20185_();
        double dz = mc.f_91074_.m_20189_() - target.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= 3.0)  return 1.0f;
        if (dist <= 6.0)  return 0.75f;
        if (dist <= 10.0) return 0.5f;
        return 0.25f;
    }

    // ============================================================
    //  Target resist key box — shown to the target only
    // ============================================================

    private static void renderTargetResistBar(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        KubiShibariResistTracker.ResistState state =
            KubiShibariResistTracker.STATES.get(mc.f_91074_.m_19879_());
        if (state == null) return;

        GuiGraphics gg = event.getGuiGraphics();
        PoseStack ps = gg.m_280168_();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int boxSize = 36;
        int boxX    = sw / 2 - boxSize / 2;
        // The box sits 58 px below centre but never less than 65 px from the bottom: with sh 240,
        // 178 is capped to 175.
        int boxY    = Math.min(sh / 2 + 58, sh - 65);

        // Both values scale bar widths, so 0 draws an empty bar and 1 a full one.
        float prog = state.pressProgress();
        float t    = state.timeLeft();

        // The backdrop extends 2 px past the box on each side, and the four 1-px strips after it
        // draw a border on its outer edge.
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, 0xCC000000);
        // The border shifts from dark magenta toward purple as the presses progress.
        int borderColor = lerpColor(0xFF660033, 0xFF9944BB, prog);
        gg.m_280509_(boxX - 2, boxY - 2, boxX + boxSize + 2, boxY - 1, borderColor);
        gg.m_280509_(boxX - 2, boxY + boxSize + 1, boxX + boxSize + 2, boxY + boxSize + 2, borderColor);
        gg.m_280509_(boxX - 2, boxY - 2, boxX - 1, boxY + boxSize + 2, borderColor);
        gg.m_280509_(boxX + boxSize + 1, boxY - 2, boxX + boxSize + 2, boxY + boxSize + 2, borderColor);

        String label = state.displayLabel();
        ps.m_85836_();
        ps.m_252880_(boxX + boxSize / 2f, boxY + boxSize / 2f, 200);
        // The key label is drawn 2.5 times larger and centred in the box.
        ps.m_85841_(2.5f, 2.5f, 1.0f);
        gg.m_280056_(font, label, -font.m_92895_(label) / 2, -font.f_92710_ / 2, 0xFFFFFFFF, false);
        ps.m_85849_();

        String prompt = "Вырвись из захвата!";
        ps.m_85836_();
        ps.m_252880_(sw / 2f, boxY - 16f, 200);
        ps.m_85841_(0.85f, 0.85f, 1.0f);
        // A y of 0 puts the top of the prompt 16 px above the box, clear of the timer strip.
        gg.m_280056_(font, prompt, -font.m_92895_(prompt) / 2, 0, 0xFFDD99CC, false);
        ps.m_85849_();

        int barW = 90, barH = 6;
        int barX = sw / 2 - barW / 2;
        int barY = boxY + boxSize + 8;
        gg.m_280509_(barX, barY, barX + barW, barY + barH, 0x88111111);
        gg.m_280509_(barX, barY, barX + (int)(barW * prog), barY + barH, 0xFF9944BB);

        String counter = state.currentPresses + " / " + state.totalPresses;
        ps.m_85836_();
        ps.m_252880_(barX + barW / 2f, barY + barH + 3f, 200);
        ps.m_85841_(0.75f, 0.75f, 1.0f);
        gg.m_280056_(font, counter, -font.m_92895_(counter) / 2, 0, 0xFFAAAAAA, false);
        ps.m_85849_();

        // The 3-px timer strip sits 7 px above the box and turns red once t is 0.4 or less.
        int timerY = boxY - 7;
        gg.m_280509_(boxX, timerY, boxX + boxSize, timerY + 3, 0x88111111);
        gg.m_280509_(boxX, timerY, boxX + (int)(boxSize * t), timerY + 3,
            t > 0.4f ? 0xFFFFCC00 : 0xFFFF4444);
    }

    /**
     * Interpolates each RGB channel linearly and truncates, always setting full alpha; t 0.5
     * between red 0x66 and 0x99 gives 127.
     */
    private static int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg2 = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000 | ((int)(ar + (br - ar) * t) << 16)
            | ((int)(ag + (bg2 - ag) * t) << 8) | (int)(ab + (bb - ab) * t);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Empties the resist states so a leftover box cannot show after joining another session.
        KubiShibariResistTracker.clearAll();
    }
}
