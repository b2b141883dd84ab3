/*
 * Applies the same surface-seeking velocity on the server to each ServerPlayer whose persistent
 * data has the boolean shukaku_waterwalk set, skipped while m_6144_ is true. Compared with the
 * client handler, its lift is weaker and vertical speed is capped at 0.4. A second push acts once
 * the player is more than 0.2 below the surface. m_20282_(false) runs on every tick that gets past
 * the early returns, while m_6853_(true) still waits until the player is level.
 */
package com.welbevo.shukakureborn.common.waterwalk;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Server-side water walking. Runs for players with the persistent water walk flag set.
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WaterWalkServerHandler {
    private WaterWalkServerHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Player ticks for non-server players do not pass this check.
        if (!(e.player instanceof ServerPlayer sp)) return;
        CompoundTag root = sp.getPersistentData();
        if (!root.m_128471_("shukaku_waterwalk")) return;
        if (sp.m_6144_()) return; // sneak disables

        Level level = sp.m_9236_();
        BlockPos feet = sp.m_20183_();
        FluidState fsFeet = level.m_6425_(feet);
        FluidState fsBelow = level.m_6425_(feet.m_7495_());
        boolean waterFeet = fsFeet.m_205070_(FluidTags.f_13131_);
        boolean waterBelow = fsBelow.m_205070_(FluidTags.f_13131_);
        if (!waterFeet && !waterBelow && !sp.m_20069_()) return;

        double surfaceY = waterFeet
                ? (feet.m_123342_() + fsFeet.m_76155_(level, feet))
                : (feet.m_7495_().m_123342_() + fsBelow.m_76155_(level, feet.m_7495_()));
        double targetY = surfaceY + 0.01;
        double delta = targetY - sp.m_20186_();
        // depth is always delta minus 0.01, so it measures from the surface itself rather than
        // from the target.
        double depth = surfaceY - sp.m_20186_(); // >0 means below the surface

        Vec3 v = sp.m_20184_();
        if (delta > 0.0) {
            double lift = Math.min(0.35, delta * 0.6);
            if (v.f_82480_ < 0) lift += Math.min(0.15, -v.f_82480_ * 0.5);
            v = new Vec3(v.f_82479_, Math.min(0.4, v.f_82480_ + lift), v.f_82481_);
        } else if (delta > -0.05) {
            if (v.f_82480_ < 0) v = new Vec3(v.f_82479_, 0.0, v.f_82481_);
        }
        // Worked example: a player 0.4 below the surface and falling at -0.1 has delta 0.41, which
        // gives lift min(0.35, 0.246) plus 0.05, so speed becomes 0.196. depth 0.4 then adds
        // min(0.45, 0.1), with no fall bonus since speed is now positive, ending at 0.296, under
        // the 0.5 cap.
        if (depth > 0.2) {
            // Stronger anti-sink if player somehow submerged below slight threshold
            double extra = Math.min(0.45, depth * 0.25);
            if (v.f_82480_ < 0) extra += Math.min(0.20, -v.f_82480_ * 0.4);
            v = new Vec3(v.f_82479_, Math.min(0.5, v.f_82480_ + extra), v.f_82481_);
        }

        // Horizontal damping to reduce swimming glide
        v = new Vec3(v.f_82479_ * 0.91, v.f_82480_, v.f_82481_ * 0.91);
        sp.m_20256_(v);
        sp.f_19789_ = 0; // reset fall distance
        sp.m_20282_(false);

        // Only mark on ground when we're already level with the surface
        if (Math.abs(delta) < 0.03 && v.f_82480_ <= 0.02) {
            sp.m_6853_(true);
        }
    }
}
