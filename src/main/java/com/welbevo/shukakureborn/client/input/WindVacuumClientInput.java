/*
 * Replaces attack clicks with wind shots while the client's persistent "sr_wind_ammo" is positive.
 * Each click is cancelled, swing-related fields are reset, and C2SFireWindBullet is sent. The
 * short 4-tick cooldown allows the fastest fire rate of the three click handlers, and one local
 * ammo point is spent per packet.
 */
package com.welbevo.shukakureborn.client.input;

import com.welbevo.shukakureborn.common.network.C2SFireWindBullet;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public class WindVacuumClientInput {

    /**
     * Counts down once per client tick end; it must reach 0 before another packet is sent.
     */
    private static int fireCooldown = 0;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        int ammo = mc.f_91074_.getPersistentData().m_128451_("sr_wind_ammo");
        
        // Cek Wind Vacuum: Jika ammo > 0
        if (ammo > 0) {
            // The click is cancelled whenever ammo is positive, including during cooldown.
            event.setCanceled(true);
            event.setSwingHand(false);
            
            // Reset animasi klik Minecraft secara paksa
            mc.f_91074_.f_20911_ = false;
            mc.f_91074_.f_20921_ = 0;
            mc.f_91074_.f_20920_ = 0;
            
            if (fireCooldown <= 0) {
                NetworkHandler.sendServer(new C2SFireWindBullet());
                // A shot at tick T counts down 3, 2, 1, 0 over T to T+3, so shots are at least 4
                // ticks apart.
                fireCooldown = 4; // Sangat cepat
                // The count is decremented only when a packet is actually sent. Clicks blocked by
                // the cooldown cost no ammo.
                mc.f_91074_.getPersistentData().m_128405_("sr_wind_ammo", ammo - 1);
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
