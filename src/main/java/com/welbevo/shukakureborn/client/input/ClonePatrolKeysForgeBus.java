/*
 * Sends a patrol toggle to the server whenever the patrol key is pressed, reading the KeyMapping
 * declared in ClonePatrolKeysModBus. The key is declared in a separate class because its
 * registration runs on the mod bus, while tick events arrive on the Forge bus.
 */
package com.welbevo.shukakureborn.client.input;

import com.welbevo.shukakureborn.common.network.C2STogglePatrol;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
class ClonePatrolKeysForgeBus {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (ClonePatrolKeysModBus.TOGGLE_PATROL.m_90859_()) {
            // Sneaking picks radius 20, otherwise 12. With no local player the shift test is
            // false, so 12 is sent. There is no screen check, so presses also count while a screen
            // is open.
            boolean shift = Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_6144_();
            int radius = shift ? 20 : 12;
            NetworkHandler.Channel.sendToServer(new C2STogglePatrol(radius));
        }
    }
}
