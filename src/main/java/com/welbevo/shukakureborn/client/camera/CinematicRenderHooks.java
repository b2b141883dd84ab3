/*
 * Drives CinematicCameraManager from Forge client events and applies its output to rendering.
 * Timers advance only in the FOV event, which measures real time between frames with computeDt and
 * passes it to update. The client tick calls update with zero. The angle, FOV, hand and hotbar
 * handlers then read the manager's current values: they add offsets onto what was already
 * computed, cancel hand rendering while hands are hidden, and draw letterbox bars before the
 * hotbar.
 */
package com.welbevo.shukakureborn.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CinematicRenderHooks {

    /**
     * Negative means there is no previous sample yet, so the first call returns a step of zero.
     */
    private static long lastNs = -1L;

    private static float computeDt() {
        long now = System.nanoTime();
        if (lastNs < 0) lastNs = now;
        float dt = (now - lastNs) / 1_000_000_000f;
        lastNs = now;
        // The clamp keeps one long frame from skipping a phase: a 0.2 s hitch counts as 0.05 s,
        // which is one tick of phaseTickLeft (0.05 × 20).
        return dt <= 0 ? 0 : (dt > 0.05f ? 0.05f : dt); // clamp
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // A zero step leaves phaseTickLeft unchanged. The easing steps in update are not scaled by
        // time, so each tick call still moves the blends one step.
        if (e.phase == TickEvent.Phase.END) {
            // No time step here; time advances per frame in onComputeFov.
            CinematicCameraManager.update(0f);
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // ensure blend state is fresh
        CinematicCameraManager.update(computeDt());

        if (!CinematicCameraManager.active()) return;

        // Add to the FOV already computed instead of replacing it.
        double current = e.getFOV();
        // For example, fovExtraDeg 18 at fovBlend 0.5 adds 9 degrees to the FOV.
        e.setFOV(current + CinematicCameraManager.currentFovExtraDeg());
    }

    @SubscribeEvent
    public static void onComputeAngles(ViewportEvent.ComputeCameraAngles e) {
        // Time is not advanced here; the handler reads the blends as update last left them.
        if (!CinematicCameraManager.active()) return;

        e.setPitch(e.getPitch() + CinematicCameraManager.currentPitchAdd());
        e.setRoll (e.getRoll()  + CinematicCameraManager.currentRollAdd());
        e.setYaw  (e.getYaw()   + CinematicCameraManager.currentYawAdd());
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        if (CinematicCameraManager.hideHandsNow()) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Pre e) {
        // Filtering to the hotbar's pre-event draws the bars before the hotbar and not once for
        // every overlay.
        if (e.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        float blend = CinematicCameraManager.currentLetterboxBlend();
        // Blends below 0.02 are skipped.
        if (blend < 0.02f) return;

        Minecraft mc = Minecraft.m_91087_();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // Each bar takes up to 9% of the screen height. For example, h 480 at blend 0.5 gives
        // floor(21.6) = 21 pixels.
        int barH = (int)Math.floor(h * 0.09f * blend);
        if (barH <= 0) return;

        // ARGB black with alpha 0xCC, about 80% opaque.
        int col = 0xCC000000;
        GuiGraphics gg = e.getGuiGraphics();
        gg.m_280509_(0, 0, w, barH, col);
        gg.m_280509_(0, h - barH, w, h, col);
    }
}
