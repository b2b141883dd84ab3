package com.welbevo.shukakureborn.client.fx;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Клиентский оверлей молниевой вспышки: полноэкранная заливка
 * почти белым цветом, которая держится FADE_IN тиков на полной
 * яркости и затем линейно гаснет за FADE_OUT тиков.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LightningFlashOverlay {

    private LightningFlashOverlay() {}

    /** Текущая непрозрачность вспышки, 0..1. */
    private static float alpha = 0f;
    private static int ticksDone = 0;
    private static boolean active = false;

    /**
     * Полная яркость FADE_IN тиков, затем угасание FADE_OUT тиков → 14 тиков total.
     */
    private static final int FADE_IN  = 2;
    private static final int FADE_OUT = 12;
    /**
     * 14 ticks in total, about 0.7 s.
     */
    private static final int TOTAL    = FADE_IN + FADE_OUT;

    /**
     * Запускает вспышку заново с полной яркости. Анимация не
     * привязана к состоянию мира.
     */
    public static void trigger() {
        // Calling this during a flash restarts it from full brightness.
        alpha = 1f;
        ticksDone = 0;
        active = true;
    }

    /**
     * Рисуется после отрисовки хотбара.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post e) {
        // Drawn right after the hotbar, not above all overlays.
        if (e.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        render(e.getGuiGraphics(),
                e.getWindow().m_85445_(),
                e.getWindow().m_85446_());
    }

    private static void render(GuiGraphics gg, int w, int h) {
        // Alpha stays 1 from the trigger until tick 2, so a flash triggered between ticks shows at
        // full strength at once.
        if (alpha <= 0.001f) return;
        // Color 0xCCEEFF — near-white with slight cool cast, max alpha 220.
        int a = ((int)(alpha * 220) & 0xFF);
        int col = (a << 24) | 0xCCEEFF;
        gg.m_280509_(0, 0, w, h, col);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!active) return;

        ticksDone++;

        if (ticksDone <= FADE_IN) {
            // Первые FADE_IN тиков — полная яркость.
            alpha = 1f;
        } else {
            // Fade-out фаза: линейное угасание 1→0.
            int outTick = ticksDone - FADE_IN;
            // Tick 3 gives 1 - 1/12 ≈ 0.92 and tick 13 gives ≈ 0.08. Tick 14 forces 0 below.
            alpha = 1f - outTick / (float) FADE_OUT;
        }

        if (ticksDone >= TOTAL) {
            alpha = 0f;
            active = false;
        }
    }
}
