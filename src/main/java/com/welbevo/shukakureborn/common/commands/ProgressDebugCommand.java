/*
 * Registers /sr gp, which reports the executing player's gameplay progress from the stats
 * capability as chat feedback: strength and endurance show their scale as a percentage plus a
 * gained-today count over a fixed 3, and speed shows only its percentage.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatProgress;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.EnumMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ProgressDebugCommand {
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
            Commands.m_82127_("sr").then(
                Commands.m_82127_("gp").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_81375_();
                    sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
					IPlayerStats stats = (IPlayerStats)cap;
                        EnumMap<StatType, StatProgress> g = stats.getProgress().get(ProgressMethod.GAMEPLAY);
                        // Scales are multiplied by 100 and printed with no decimals, so a scale of
                        // 0.456 shows as 46%; when the player has no stats capability nothing is
                        // sent, yet the command still returns 1.
                        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(
							"STR %.0f%% (%d/3), END %.0f%% (%d/3), SPD %.0f%%",
							g.get(StatType.STRENGTH).getScale()*100.0F, g.get(StatType.STRENGTH).getGainedToday(),
							g.get(StatType.ENDURANCE).getScale()*100.0F, g.get(StatType.ENDURANCE).getGainedToday(),
							g.get(StatType.SPEED).getScale()*100.0F
						)), false);
                    });
                    return 1;
                })
            )
        );
    }
}
