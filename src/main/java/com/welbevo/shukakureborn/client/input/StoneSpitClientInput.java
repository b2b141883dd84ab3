/*
 * Turns attack clicks into stone-bullet shots while the client's persistent "sr_stone_ammo" count
 * is positive. Each allowed click is cancelled, and a C2SFireStoneBullet packet goes to the server
 * at most once per 6 client ticks. The local count drops by one for each packet sent.
 */
package com.welbevo.shukakureborn.client.input;

import com.welbevo.shukakureborn.common.network.C2SFireStoneBullet;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public class StoneSpitClientInput {

    /**
     * Ticks left before the next shot; 0 means a shot is ready. It is set on firing and
     * decremented in onClientTick.
     */
    private static int fireCooldown = 0;

    /**
     * Uses HIGHEST priority so this listener gets the attack before normal-priority listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        int ammo = mc.f_91074_.getPersistentData().m_128451_("sr_stone_ammo");
        
        // Cek Stone Shooter: Jika ammo > 0
        if (ammo > 0) {
            // The click is swallowed even while on cooldown, so with ammo left, no ordinary attack
            // slips through between shots.
            event.setCanceled(true);
            event.setSwingHand(false);
            
            // Reset animasi klik Minecraft secara paksa
            mc.f_91074_.f_20911_ = false;
            mc.f_91074_.f_20921_ = 0;
            mc.f_91074_.f_20920_ = 0;
            
            // Worked example: a shot in tick T sets 6, and the END phases of T through T+5 count
            // it down to 0. The next shot is therefore possible at T+6.
            if (fireCooldown <= 0) {
                NetworkHandler.sendServer(new C2SFireStoneBullet());
                // 6 tick (0.3 detik)
                fireCooldown = 6; 
                
                // Only the client copy is decremented here. At ammo 1 it becomes 0, and later
                // clicks are no longer intercepted.
                mc.f_91074_.getPersistentData().m_128405_("sr_stone_ammo", ammo - 1);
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
