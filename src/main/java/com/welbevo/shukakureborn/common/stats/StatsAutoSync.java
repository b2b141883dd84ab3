/*
 * At the end phase of each server tick, walks each level's players and sends a player's stats
 * snapshot if the dirty flag is set. It also sends when a per-player counter is a multiple of 40,
 * as a fallback, and then clears the flag. Stat changes only need to mark the data dirty, and the
 * send happens here.
 */
package com.welbevo.shukakureborn.common.stats;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SyncStatsS2C;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid="shukakureborn", bus=Mod.EventBusSubscriber.Bus.FORGE)
public class StatsAutoSync {
    /**
     * 40 ticks is 2 seconds at the normal 20 ticks per second.
     */
    private static final int SYNC_INTERVAL_TICKS=40;
    @SubscribeEvent public static void onServerTick(TickEvent.ServerTickEvent e){
        if(e.phase!=TickEvent.Phase.END) return;
        for(ServerLevel lvl: ServerLifecycleHooks.getCurrentServer().m_129785_()){
            lvl.m_6907_().forEach((ServerPlayer sp) -> sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
                // Sync on change, and periodically as a fallback
                if(stats.isDirty() || (sp.f_19797_ % SYNC_INTERVAL_TICKS==0)){
                    NetworkHandler.send(sp, new SyncStatsS2C(stats.save()));
                    stats.clearDirty();
                }
            }));
        }
    }
}
