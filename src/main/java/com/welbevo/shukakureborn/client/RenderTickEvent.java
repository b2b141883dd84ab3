/*
 * While currentTime holds a start time in milliseconds, this draws a 150×10 charge bar centred 60
 * px above the screen bottom. The bar is black with white side edges and an orange fill. Nothing
 * shows for the first 200 ms, and the fill grows until 800 ms have passed, then stays full.
 * Setting currentTime back to -1 hides the bar.
 */
package com.welbevo.shukakureborn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class RenderTickEvent {
    // Last time charging started, or -1 when not charging
    public static long currentTime = -1;

    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void renderTick(RenderGuiOverlayEvent.Pre event){
        // The event fires once for every overlay; the bar is drawn once a frame, at the hotbar's.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        // If charging hasn't started, don't display the charge bar
        if(currentTime == -1){
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if(player == null){
            return;
        }
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();

        int width = 150;
        int height = 10;

        int x = (screenWidth / 2) - (width / 2);
        int y = screenHeight - 60;

        long newTime = System.currentTimeMillis();
        // Elapsed milliseconds since charging started; the same value drives both the delay and
        // the fill.
        float curr = newTime - currentTime;

        // Dividing by 1000 turns milliseconds into seconds, so any value under 200 ms returns
        // early.
        if (curr/1000 < 0.2) {
            return;
        }

        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        guiGraphics.m_280509_(x - 1, y - 1, x, y + height, 0xFFFFFFFF);
        guiGraphics.m_280509_(x + width, y - 1, x + width + 1, y + height, 0xFFFFFFFF);

        float max = 800;

        // For example, 400 ms gives 50 percent and barWidth 75. Because the bar first appears at
        // 200 ms, it already starts 25 percent full.
        int percent = curr >= max ? 100 : (int)((curr / max) * 100);
        int barWidth = (int)((width / 100.0) * percent);

        guiGraphics.m_280509_(x, y, x + barWidth, y + height, 0xFFB67E13);
    }
}
