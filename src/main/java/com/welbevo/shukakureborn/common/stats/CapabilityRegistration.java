/*
 * Registers the IPlayerStats capability type during the mod bus's capability registration event,
 * so stats can be attached to and queried on entities.
 */
package com.welbevo.shukakureborn.common.stats;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid= "shukakureborn", bus= Mod.EventBusSubscriber.Bus.MOD)
public class CapabilityRegistration {
    @SubscribeEvent
    public static void registerCaps(RegisterCapabilitiesEvent e){
        e.register(IPlayerStats.class);
    }
}
