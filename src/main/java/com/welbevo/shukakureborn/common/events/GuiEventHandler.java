/*
 * Registers a client-only subscriber for client tick events on the Forge bus, with one static
 * flag, wasInventoryOpen.
 */
package com.welbevo.shukakureborn.common.events;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class GuiEventHandler {

    private static boolean wasInventoryOpen = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
    }
}
