package com.welbevo.shukakureborn.client.fx;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side screen fade overlay.
 *
 * Fills the whole screen with black at the current alpha, drawn above
 * all other GUI overlays.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ScreenFadeOverlay {
    private ScreenFadeOverlay() {}

    private static float alpha = 0f;
    private static float startAlpha = 0f;
    private static float endAlpha = 0f;
    private static int ticksTotal = 0;
    private static int ticksDone = 0;
    private static boolean active = false;

    /**
     * Animate the fade linearly from the current alpha to target.
     * A non-positive duration applies the target immediately.
     *
     * @param targetAlpha 0..1 (0 = transparent, 1 = opaque black).
     * @param durationTicks number of ticks to animate between current and target.
     */
    public static void fadeTo(float targetAlpha, int durationTicks) {
        // Applied immediately. The overlay stays active only if visible, so a fade to 0 also stops
        // ticking.
        if (durationTicks <= 0) {
            alpha = clamp01(targetAlpha);
            startAlpha = alpha;
            endAlpha = alpha;
            ticksTotal = 0;
            ticksDone = 0;
            active = alpha > 0.001f;
            return;
        }
        // Starting from the current alpha lets a mid-fade call continue without a jump. From 0.4,
        // fadeTo(1, 20) rises 0.03 per tick and reaches 0.7 after 10 ticks.
        startAlpha = alpha;
        endAlpha   = clamp01(targetAlpha);
        ticksTotal = durationTicks;
        ticksDone  = 0;
        active     = true;
    }

    private static float clamp01(float value) {
        if (value < 0f) return 0f;
        if (value > 1f) return 1f;
        return value;
    }

    /**
     * RegisterGuiOverlaysEvent comes on the mod bus, so this class subscribes there. Tick events
     * come on the Forge bus, which is why the tick handler lives in the nested class.
     */
    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent e) {
        // Registered above all overlays, so it also covers anything drawn at the hotbar, such as
        // the lightning flash.
        e.registerAboveAll("genjutsu_fade", (gui, gg, partialTick, width, height) -> render(gg, width, height));
    }

    private static void render(GuiGraphics gg, int w, int h) {
        // Reads alpha directly and ignores active, so a finished fade at nonzero alpha keeps
        // drawing.
        if (alpha <= 0.001f) return;
        int a = ((int)(alpha * 255) & 0xFF);
        int col = (a << 24); // черный с заданной alpha
        gg.m_280509_(0, 0, w, h, col);
    }

    @Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientTick {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            if (!active) return;
            // With no duration there is nothing to animate. The overlay only deactivates once it
            // is invisible.
            if (ticksTotal <= 0) {
                if (alpha <= 0.001f) active = false;
                return;
            }
            ticksDone++;
            // t is clamped to 1 so the last step lands exactly on endAlpha.
            float t = Math.min(1f, (float) ticksDone / (float) ticksTotal);
            alpha = startAlpha + (endAlpha - startAlpha) * t;
            if (t >= 1f) {
                // Deactivates only when fully transparent. An opaque end stays active but idle.
                if (alpha <= 0.001f) active = false;
                // Keep the final value as the start so the next
                // fadeTo() call animates from there.
                ticksTotal = 0;
                ticksDone  = 0;
                startAlpha = alpha;
            }
        }
    }
}
