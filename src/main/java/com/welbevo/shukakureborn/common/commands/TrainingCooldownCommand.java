/*
 * Registers the "srtcd" command. It reads two values from TrainingDailyLimiter for the calling
 * player, the trainings used against CAP and the remaining cooldown, and sends them back as one
 * chat line.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.welbevo.shukakureborn.common.stats.TrainingDailyLimiter;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TrainingCooldownCommand {
    private TrainingCooldownCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
                Commands.m_82127_("srtcd")
                        .requires(src -> src.m_6761_(0)) // доступно всем
                        .executes(ctx -> execute(ctx.getSource()))
        );
    }

    private static int execute(CommandSourceStack src) {
        ServerPlayer p;
        try {
            p = src.m_81375_();
        } catch (Exception e) {
            // If m_81375_ throws, the command returns 0 and nothing is reported.
            return 0;
        }

        int used = TrainingDailyLimiter.used(p);
        // Integer division drops the leftover milliseconds, so less than one second left reads as
        // "нет". Example: 3,725,400 ms gives sec 3725, shown as "1ч 2м 05с" (3725 / 3600 = 1, 3725
        // / 60 % 60 = 2, 3725 % 60 = 5).
        long sec = TrainingDailyLimiter.cooldownRemainingMs(p) / 1000L;
        String cd = sec > 0
                ? String.format("%dч %dм %02dс", sec / 3600L, sec / 60L % 60L, sec % 60L)
                : "нет";
        p.m_5661_(Component.m_237113_(
                String.format("Тренировки: %d/%d, КД %s", used, TrainingDailyLimiter.CAP, cd)), false);
        return 1;
    }
}
