/*
 * Keeps one static client-side lock flag, changed only through setLocked and read by two event
 * handlers. While the flag is true, every movement-input update zeroes two numeric input fields
 * and clears two boolean ones. It also calls m_6858_(false) on the event entity, and at each tick
 * start it calls m_6858_(false) on mc.f_91074_ whenever m_20142_ is true.
 */
package com.welbevo.shukakureborn.client.input;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class MovementLockHandler {
    /**
     * Held only in memory and shared by both handlers. It stays set until setLocked(false) is
     * called.
     */
    private static boolean isLocked = false;

    public static void setLocked(boolean locked) {
        isLocked = locked;
        // Only locking triggers an immediate call. Unlocking just clears the flag, and later input
        // updates pass through untouched.
        if (locked) {
            // Paksa berhenti sprint instan
            Minecraft mc = Minecraft.m_91087_();
            // The guard lets setLocked run while f_91074_ is unset.
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_6858_(false);
            }
        }
    }

    public static boolean isLocked() {
        return isLocked;
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (isLocked) {
            // These fields are overwritten on every update, not once, so the lock holds for as
            // long as the flag stays true.
            event.getInput().f_108567_ = 0;
            event.getInput().f_108566_ = 0;
            event.getInput().f_108572_ = false;
            event.getInput().f_108573_ = false;
            
            // Matikan semua status sprint secara paksa
            if (event.getEntity() != null) {
                event.getEntity().m_6858_(false);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to START means the check runs once per tick rather than twice.
        if (isLocked && event.phase == TickEvent.Phase.START) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91074_.m_20142_()) {
                mc.f_91074_.m_6858_(false);
            }
        }
    }
}
