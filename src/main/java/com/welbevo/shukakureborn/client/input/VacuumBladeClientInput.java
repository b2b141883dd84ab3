/*
 * Intercepts attack clicks while the client's persistent "sr_vacuum_blade_ammo" is positive and
 * sends C2SFireVacuumBlade. Shots are spaced 15 client ticks apart by a static cooldown counted
 * down at each tick end. Unlike the stone and wind handlers, it resets only f_20911_ and leaves
 * f_20921_ and f_20920_ alone.
 */
package com.welbevo.shukakureborn.client.input;

import com.welbevo.shukakureborn.common.network.C2SFireVacuumBlade;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public class VacuumBladeClientInput {

    /**
     * Client ticks remaining before another packet may be sent.
     */
    private static int fireCooldown = 0;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        int ammo = mc.f_91074_.getPersistentData().m_128451_("sr_vacuum_blade_ammo");
        if (ammo > 0) {
            // Cancelling happens whenever ammo is positive, even mid-cooldown, so the click never
            // reaches normal handling.
            event.setCanceled(true);
            event.setSwingHand(false);
            mc.f_91074_.f_20911_ = false;
            
            if (fireCooldown <= 0) {
                NetworkHandler.sendServer(new C2SFireVacuumBlade());
                // A shot at tick T is counted down to 0 by the END phase of T+14, so the next one
                // can fire at T+15.
                fireCooldown = 15; // 0.75 detik
                // The local count falls by one per packet; at 0, attacks pass through unchanged.
                mc.f_91074_.getPersistentData().m_128405_("sr_vacuum_blade_ammo", ammo - 1);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            if (fireCooldown > 0) fireCooldown--;
        }
    }
}
