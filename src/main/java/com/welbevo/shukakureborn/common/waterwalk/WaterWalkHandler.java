/*
 * At the end of every client tick, while ClientWaterWalkState is on and m_6144_ is false, nudges
 * the local player's velocity toward a point 0.01 above the water at its feet or in the block
 * below. It also damps horizontal speed by 0.91 and clears fall distance, and it acts only on the
 * local player.
 */
package com.welbevo.shukakureborn.common.waterwalk;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WaterWalkHandler {
    private WaterWalkHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!ClientWaterWalkState.isEnabled()) return;
        if (mc.f_91074_.m_6144_()) return; // sneaking disables

        LocalPlayer p = mc.f_91074_;
        BlockPos feet = p.m_20183_();
        FluidState fsFeet = mc.f_91073_.m_6425_(feet);
        FluidState fsBelow = mc.f_91073_.m_6425_(feet.m_7495_());
        boolean waterFeet = fsFeet.m_205070_(FluidTags.f_13131_);
        boolean waterBelow = fsBelow.m_205070_(FluidTags.f_13131_);
        // Nothing happens unless water is at the feet, water is in the block below, or m_20069_
        // reports true.
        if (!waterFeet && !waterBelow && !p.m_20069_()) return;

        // The feet block wins when it holds water; otherwise the surface is taken from the block
        // below.
        double surfaceY = waterFeet
                ? (feet.m_123342_() + fsFeet.m_76155_(mc.f_91073_, feet))
                : (feet.m_7495_().m_123342_() + fsBelow.m_76155_(mc.f_91073_, feet.m_7495_()));
        double targetY = surfaceY + 0.01; // float tiny above surface
        double delta = targetY - p.m_20186_();

        Vec3 v = p.m_20184_();
        // Below the target, the lift is 0.65 of the gap capped at 0.4, plus half of any downward
        // speed capped at 0.2. A player 0.4 below while falling at -0.1 gets 0.26 + 0.05, so
        // vertical speed becomes 0.21.
        if (delta > 0.0) {
            double lift = Math.min(0.4, delta * 0.65);
            if (v.f_82480_ < 0) lift += Math.min(0.2, -v.f_82480_ * 0.5);
            v = new Vec3(v.f_82479_, v.f_82480_ + lift, v.f_82481_);
        } else if (delta > -0.05) {
            if (v.f_82480_ < 0) v = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        }
        // damping horizontal to reduce swimming drift
        v = new Vec3(v.f_82479_ * 0.91, v.f_82480_, v.f_82481_ * 0.91);
        p.m_20256_(v);
        p.f_19789_ = 0; // reset fall distance

        // Only turn off swimming pose when we're already level with the surface
        if (Math.abs(delta) < 0.03 && v.f_82480_ <= 0.02) {
            p.m_20282_(false);
            p.m_6853_(true);
        }
    }
}
