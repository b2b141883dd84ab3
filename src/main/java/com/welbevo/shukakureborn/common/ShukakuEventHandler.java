/*
 * Subscribes a client-only static handler to the mod event bus for the client setup event. The
 * handler body is empty, so it does no work.
 */
package com.welbevo.shukakureborn.common;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ShukakuEventHandler {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
    }
}
