/*
 * Registers /srgpcd, open to every source that passes the requires predicate. It sends the
 * executing player one chat line each for strength, endurance and speed, in that order. Each line
 * gives the used count from GameplayDailyLimiter out of 3 and the remaining cooldown.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.welbevo.shukakureborn.common.stats.GameplayDailyLimiter;
import com.welbevo.shukakureborn.common.stats.StatType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GameplayCooldownCommand {
    private GameplayCooldownCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
                Commands.m_82127_("srgpcd")
                        .requires(src -> src.m_6761_(0)) // доступно всем
                        .executes(ctx -> execute(ctx.getSource()))
        );
    }

    private static int execute(CommandSourceStack src) {
        ServerPlayer p;
        // Any exception from getting the player ends the command with 0 and no message.
        try {
            p = src.m_81375_();
        } catch (Exception e) {
            return 0;
        }

        showFor(p, StatType.STRENGTH, "STR");
        showFor(p, StatType.ENDURANCE, "END");
        showFor(p, StatType.SPEED, "SPD");
        return 1;
    }

    private static void showFor(ServerPlayer p, StatType stat, String label) {
        int used = GameplayDailyLimiter.used(p, stat);
        long ms = GameplayDailyLimiter.cooldownRemainingMs(p, stat);

        // A remaining time of zero or below takes the no-cooldown branch.
        if (ms > 0) {
            // The remaining time is split into hours, minutes and seconds. For example, 3,725,000
            // ms gives sec 3725, min 62, hrs 1, then sec 5 and min 2, printed as "1ч 2м 05с".
            long sec = ms / 1000L;
            long min = sec / 60L;
            // Hours are never reduced, so 25 hours prints as "25ч".
            long hrs = min / 60L;
            sec %= 60L;
            min %= 60L;

            // Zero hours and zero minutes are left out, while seconds always show two digits:
            // 45,000 ms prints "45с". The denominator 3 is a literal here, not a value read from
            // the limiter.
            p.m_5661_(Component.m_237113_(
                    String.format("%s: %d/%d, КД %s%s%02dс",
                            label,
                            used,
                            3,
                            hrs > 0 ? hrs + "ч " : "",
                            min > 0 ? min + "м " : "",
                            sec
                    )), false);
        } else {
            p.m_5661_(Component.m_237113_(
                    String.format("%s: %d/%d, КД нет",
                            label,
                            used,
                            3
                    )), false);
        }
    }
}
