/*
 * Chakra payment helpers for skills; both look up the player's stats capability and delegate to
 * Chakra. tryPay refuses payment when the player has no stats. finalCost falls back to the
 * unmodified base cost in that case, so a price can still be shown even when payment would fail.
 */
package com.welbevo.shukakureborn.common.skill;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.server.level.ServerPlayer;

public final class SkillEconomy {
    private SkillEconomy(){}

    public static boolean tryPay(ServerPlayer sp, int baseCost) {
        IPlayerStats stats = PlayerStatsProvider.CAPABILITY
            .orEmpty(PlayerStatsProvider.CAPABILITY, sp.getCapability(PlayerStatsProvider.CAPABILITY))
            .orElse(null);
        if (stats == null) return false;
        return Chakra.tryConsume(stats, baseCost);
    }

    /** Custo final após Intellect, se houver. */
    public static int finalCost(ServerPlayer sp, int baseCost) {
        IPlayerStats stats = PlayerStatsProvider.CAPABILITY
            .orEmpty(PlayerStatsProvider.CAPABILITY, sp.getCapability(PlayerStatsProvider.CAPABILITY))
            .orElse(null);
        if (stats == null) return baseCost;
        return Chakra.costAfterIntellect(stats, baseCost);
    }
}
