/*
 * Registers srstats for player stats held in the PlayerStatsProvider capability. The bare command
 * is open to everyone and shows the caller's own stats. set and player need level 2: set changes
 * one stat of the caller, and player shows another online player's stats by name. show reads the
 * capability and prints it. set parses the stat name, writes the value, then hands the stats to
 * StatOps.applyAndSync before reporting the result.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatOps;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class StatsCommand {
    private StatsCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Показ своих статов доступен всем, изменение и чужие статы требуют уровня 2.
        d.register(
            Commands.m_82127_("srstats").requires(src -> src.m_6761_(0))
                .executes(ctx -> showSelf(ctx.getSource()))
                .then(Commands.m_82127_("set").requires(src -> src.m_6761_(2))
                    .then(Commands.m_82129_("stat", StringArgumentType.word())
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                            .executes(ctx -> set(ctx.getSource(),
                                StringArgumentType.getString(ctx, "stat"),
                                IntegerArgumentType.getInteger(ctx, "value"))))))
                .then(Commands.m_82127_("player").requires(src -> src.m_6761_(2))
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> showByName(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
        );
    }

    private static int showSelf(CommandSourceStack src) {
        ServerPlayer p;
        // Console and other non-player sources return 0 here without a message.
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        return show(src, p);
    }

    private static int showByName(CommandSourceStack src, String name) {
        // Looks the name up among online players only; an offline or unknown name gives null.
        ServerPlayer target = src.m_81377_().m_6846_().m_11255_(name);
        if (target == null) {
            src.m_81352_(Component.m_237113_("Игрок не найден: " + name));
            return 0;
        }
        return show(src, target);
    }

    /**
     * Shared by both display paths; a player without the stats capability gets an error and 0.
     */
    private static int show(CommandSourceStack src, ServerPlayer p) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) {
            src.m_81352_(Component.m_237113_("Статы не загружены."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_(String.format(
            "%s: STR %d, END %d, SPD %d, INT %d, чакра %d/%d, выносливость %d/%d",
            p.m_7755_().getString(), stats.getStrength(), stats.getEndurance(), stats.getSpeed(), stats.getIntellect(),
            stats.getChakra(), stats.getMaxChakra(), stats.getStamina(), stats.getMaxStamina())), false);
        return 1;
    }

    private static int set(CommandSourceStack src, String statName, int value) {
        ServerPlayer p;
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        StatType type;
        try {
            // The name is upper-cased with the root locale, so strength and STRENGTH both match;
            // an unknown name is caught and the valid names are listed.
            type = StatType.valueOf(statName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            src.m_81352_(Component.m_237113_("Неизвестный стат: " + statName + " (STRENGTH, ENDURANCE, SPEED, INTELLECT)"));
            return 0;
        }
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) {
            src.m_81352_(Component.m_237113_("Статы не загружены."));
            return 0;
        }
        // The stat is written first, then StatOps.applyAndSync gets the stats.
        stats.set(type, value);
        StatOps.applyAndSync(p, stats);
        // The reply reads the stat back from stats rather than echoing the argument, so it shows
        // whatever value was stored.
        src.m_288197_(() -> Component.m_237113_(type + " = " + stats.get(type)), false);
        return 1;
    }
}
