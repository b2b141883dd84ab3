/*
 * On the END phase of each client tick, when a player, level and connection exist and the game is
 * not paused, samples movement keys, sprint and sneak flags, rounded view angles and attack/use
 * state on even tick counts only. The sample becomes a State that is compared with the static last
 * one; a C2SInputState goes out through NetworkHandler.Channel when they differ or the keep-alive
 * counter runs out, and both statics are then reset.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.common.network.C2SInputState;
import com.welbevo.shukakureborn.common.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sends the client player's input snapshot to the server every other tick when it changed, or periodically as a keep-alive. */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public class CloneClientInput {

    private record State(float f, float s, boolean j, boolean sp, boolean sn, float yaw, float pitch, boolean atk, boolean use) {
        @Override public boolean equals(Object o){
            if (this==o) return true; if(!(o instanceof State st)) return false;
            return f==st.f && s==st.s && j==st.j && sp==st.sp && sn==st.sn && yaw==st.yaw && pitch==st.pitch && atk==st.atk && use==st.use;
        }
        @Override public int hashCode(){
            int r = Float.hashCode(f); r=31*r+Float.hashCode(s); r=31*r+Boolean.hashCode(j); r=31*r+Boolean.hashCode(sp); r=31*r+Boolean.hashCode(sn);
            r=31*r+Float.hashCode(yaw); r=31*r+Float.hashCode(pitch); r=31*r+Boolean.hashCode(atk); r=31*r+Boolean.hashCode(use);
            return r;
        }
    }

    /**
     * last starts null, so the first sample always counts as changed.
     */
    private static State last = null; private static int sinceLastSend=0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e){
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.m_91104_()) return;
        if (mc.m_91403_() == null) return;
        if ((mc.f_91074_.f_19797_ & 1) == 1) return; // ~10 Hz

        LocalPlayer p = mc.f_91074_;
        Input input = p.f_108618_;
        // Each axis is 1, -1 or 0; if both opposing keys are down the first flag wins.
        float f = input.f_108568_? 1f : (input.f_108569_? -1f : 0f);
        float s = input.f_108570_? 1f : (input.f_108571_? -1f : 0f);
        boolean j = input.f_108572_;
        boolean sp = p.m_20142_();
        boolean sn = p.m_6144_();
        // Rounds to the nearest half step: 37.3 gives round(74.6) = 75, so 37.5, which keeps tiny
        // mouse jitter from counting as a change.
        float yaw = roundTo(p.m_146908_(), 0.5f);
        float pitch = roundTo(p.m_146909_(), 0.5f);
        boolean atk = mc.f_91066_.f_92096_.m_90857_();
        boolean use = p.m_6117_() || mc.f_91066_.f_92095_.m_90857_();

        State now = new State(f,s,j,sp,sn,yaw,pitch,atk,use);
        boolean changed = !now.equals(last);
        // The post-increment compares before counting, so after a send the eleventh unchanged
        // sample, 22 ticks later, forces another.
        boolean keepAlive = (sinceLastSend++ >= 10); // force periodic update
        if (changed || keepAlive) {
            sinceLastSend = 0; last = now;
            NetworkHandler.Channel.sendToServer(new C2SInputState(now.f, now.s, now.j, now.sp, now.sn, now.yaw, now.pitch, now.atk, now.use));
        }
    }

    private static float roundTo(float v, float step){ return Math.round(v/step)*step; }
}
