/*
 * Pushes stats to the player through AttributeApplier first, then sends the client the full
 * snapshot, and leaves the dirty flag as it is.
 */
package com.welbevo.shukakureborn.common.stats;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SyncStatsS2C;

import net.minecraft.server.level.ServerPlayer;

/**
 * StatOps
 *
 * Small helpers for applying and syncing stats.
 */
public final class StatOps {
    private StatOps() {}
    public static void applyAndSync(ServerPlayer sp, IPlayerStats stats){
        AttributeApplier.apply(sp, stats);
        NetworkHandler.send(sp, new SyncStatsS2C(stats.save()));
    }
}
