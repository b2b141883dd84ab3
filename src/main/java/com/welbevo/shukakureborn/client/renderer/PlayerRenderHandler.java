/*
 * Hides or fades players on the client by reacting to each player's render events. A positive
 * dash_render_hide_timer in a player's persistent data cancels that player's render outright. The
 * opacity and invisibility flags are static, shared, and set through the accessors. While
 * invisibility is on, only the local player is drawn with blending at playerOpacity, and the
 * post-render handler restores full opacity and disables blending afterwards.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class PlayerRenderHandler {
    private static float playerOpacity = 1.0f;
    private static boolean isInvisibilityActive = false;

    public static float getPlayerOpacity() {
        return playerOpacity;
    }

    public static void setPlayerOpacity(float opacity) {
        playerOpacity = opacity;
    }

    public static boolean isInvisibilityActive() {
        return isInvisibilityActive;
    }

    public static void setInvisibilityActive(boolean active) {
        isInvisibilityActive = active;
    }

    public static void resetPlayerOpacity() {
        playerOpacity = 1.0f;
    }

    @SubscribeEvent
    public static void onPlayerRenderPre(RenderPlayerEvent.Pre event) {
        // First check if the player is in the dash render hide timer
        if (event.getEntity().getPersistentData().m_128451_("dash_render_hide_timer") > 0) {
            event.setCanceled(true);
            return;
        }

        if (isInvisibilityActive && Minecraft.m_91087_().f_91074_ != null &&
                Minecraft.m_91087_().f_91074_.m_20148_().equals(event.getEntity().m_20148_())) {
            // If the player opacity is very low, cancel rendering completely
            if (playerOpacity <= 0.05f) {
                event.setCanceled(true);
                return;
            }
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, playerOpacity);
        }
    }

    @SubscribeEvent
    public static void onPlayerRenderPost(RenderPlayerEvent.Post event) {
        // Same condition as the pre handler, so only renders that were tinted are reset.
        if (isInvisibilityActive && Minecraft.m_91087_().f_91074_ != null &&
                Minecraft.m_91087_().f_91074_.m_20148_().equals(event.getEntity().m_20148_())) {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
        }
    }
}
