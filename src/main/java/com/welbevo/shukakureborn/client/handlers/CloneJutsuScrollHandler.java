/*
 * Turns mouse-wheel scrolling into clone-count adjustments. It acts only while the player holds a
 * CloneJutsu item in either hand and no screen is open. Each scroll event then sends one
 * C2SAdjustCloneCount with a step of +1 or -1 to the server and cancels the event.
 */
package com.welbevo.shukakureborn.client.handlers;

import com.welbevo.shukakureborn.common.jutsu.CloneJutsu;
import com.welbevo.shukakureborn.common.network.C2SAdjustCloneCount;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public class CloneJutsuScrollHandler {
    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent e) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return; // don't steal scroll in GUI
        ItemStack main = mc.f_91074_.m_21205_();
        ItemStack off = mc.f_91074_.m_21206_();
        // Either hand counts, so a CloneJutsu in the off hand alone is enough to take over the
        // wheel.
        boolean holding = (main.m_41720_() instanceof CloneJutsu) || (off.m_41720_() instanceof CloneJutsu);
        if (!holding) return;

        double delta = e.getScrollDelta();
        if (delta == 0) return;
        // Only the sign of the delta is kept: deltas of 3.0 and 0.5 both send +1, and -2.0 sends
        // -1, so one event never moves the count by more than one.
        int step = delta > 0 ? 1 : -1;

        NetworkHandler.Channel.sendToServer(new C2SAdjustCloneCount(step));
        e.setCanceled(true); // prevent hotbar from scrolling
    }
}
