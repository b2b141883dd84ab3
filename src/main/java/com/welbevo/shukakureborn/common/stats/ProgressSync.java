/*
 * Sends the full stats snapshot to a server-side player on login, respawn and dimension change, so
 * the client need not wait for StatsAutoSync. Each handler skips entities that are not a
 * ServerPlayer and players without the capability. These sends leave the dirty flag set, so a
 * dirty player is sent again on the next server tick.
 */
package com.welbevo.shukakureborn.common.stats;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SyncStatsS2C;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="shukakureborn", bus=Mod.EventBusSubscriber.Bus.FORGE)
public class ProgressSync {
    @SubscribeEvent public static void onLogin(PlayerEvent.PlayerLoggedInEvent e){
        if(e.getEntity() instanceof ServerPlayer sp){
            sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats->NetworkHandler.send(sp, new SyncStatsS2C(stats.save())));
        }
    }
    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent e){
        if(e.getEntity() instanceof ServerPlayer sp){
            sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats->NetworkHandler.send(sp, new SyncStatsS2C(stats.save())));
        }
    }
    @SubscribeEvent public static void onDimChange(PlayerEvent.PlayerChangedDimensionEvent e){
        if(e.getEntity() instanceof ServerPlayer sp){
            sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats->NetworkHandler.send(sp, new SyncStatsS2C(stats.save())));
        }
    }
}
