/*
 * While the player's combat hotbar capability reports combat mode, this handler pins the selected
 * hotbar slot and swallows the number-key slot presses. It also sends a cast request for each
 * combat slot key pressed. The toggle key only sends ToggleCombatModeC2S. The mode flag is read
 * back from the capability every tick, so the slot lock starts on the first tick that flag reads
 * true.
 */
package com.welbevo.shukakureborn.client.input;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.combatbar.ICombatHotbarData;
import com.welbevo.shukakureborn.common.network.CastCombatSkillSlotC2S;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.ToggleCombatModeC2S;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CombatHotbarKeyHandler {
    private CombatHotbarKeyHandler() {}

    /**
     * Holds the slot index captured on the first combat tick and is reset to null outside combat,
     * so every new combat session captures the slot selected when it begins.
     */
    private static Integer locked = null;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Handle combat mode toggle
        if (CombatHotbarKeyMappings.TOGGLE_COMBAT.m_90859_()) {
            NetworkHandler.sendServer(new ToggleCombatModeC2S());
            // Returning here skips the slot lock and cast handling on the tick the toggle is
            // pressed.
            return;
        }

        boolean inCombat = mc.f_91074_.getCapability(CombatHotbarProvider.CAPABILITY)
                .map(c -> ((ICombatHotbarData)c).isCombatMode()).orElse(false);

        if (inCombat) {
            if (locked == null) {
                locked = mc.f_91074_.m_150109_().f_35977_;
            } else {
                // Writing the saved index back every tick undoes any slot change made since the
                // previous tick, such as by scrolling.
                mc.f_91074_.m_150109_().f_35977_ = locked;
            }
            // Suppress vanilla hotbar switching (1..9) while in combat
            for (int i = 0; i < 9; i++) {
                // Drains every queued click of hotbar keys 1 to 9, so none is left over to switch
                // the slot.
                while (mc.f_91066_.f_92056_[i].m_90859_()) {
                    // consume to prevent vanilla change
                }
            }
        } else {
            locked = null;
        }


        if (!inCombat) return;

        for (int i = 0; i < CombatHotbarKeyMappings.USE_SLOT.length; i++) {
            if (CombatHotbarKeyMappings.USE_SLOT[i].m_90859_()) {
                // Index i is sent as the slot number. Several slot keys pressed in one tick each
                // send their own packet, and each key sends at most one per tick.
                NetworkHandler.sendServer(new CastCombatSkillSlotC2S(i));
            }
        }
    }
}
