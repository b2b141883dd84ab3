/*
 * Registers the "sruchiha" command tree. Each subcommand wraps one UchihaAPI change in a Consumer
 * of the calling player and hands it to run. run applies that change and then reports membership,
 * awakening progress out of 1000, awakened state, sharingan activity and penalty in one message.
 * Every branch therefore ends with the same report of the state after the change. The bare command
 * passes a null action and only reports.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAPI;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class UchihaDebugCommand {
    private UchihaDebugCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
            Commands.m_82127_("sruchiha").requires(src -> src.m_6761_(2))
                .executes(ctx -> run(ctx.getSource(), null))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1000))
                    .executes(ctx -> run(ctx.getSource(), p -> UchihaAPI.setProgress(p, IntegerArgumentType.getInteger(ctx, "value"))))))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 1000))
                    .executes(ctx -> run(ctx.getSource(), p -> UchihaAPI.addProgress(p, IntegerArgumentType.getInteger(ctx, "value"), "command")))))
                .then(Commands.m_82127_("awaken").executes(ctx -> run(ctx.getSource(), UchihaAPI::awaken)))
                .then(Commands.m_82127_("force")
                    .executes(ctx -> run(ctx.getSource(), UchihaAPI::forceAwaken))
                    .then(Commands.m_82129_("days", IntegerArgumentType.integer(0))
                        .executes(ctx -> run(ctx.getSource(), p -> UchihaAPI.forceAwaken(p, IntegerArgumentType.getInteger(ctx, "days"))))))
                .then(Commands.m_82127_("sharingan")
                    .then(Commands.m_82127_("on").executes(ctx -> run(ctx.getSource(), p -> UchihaAPI.setSharinganActive(p, true))))
                    .then(Commands.m_82127_("off").executes(ctx -> run(ctx.getSource(), p -> UchihaAPI.setSharinganActive(p, false)))))
        );
    }

    /** Applies the action (none for the bare command) and reports the awakening state. */
    private static int run(CommandSourceStack src, Consumer<ServerPlayer> action) {
        ServerPlayer p;
        // If m_81375_ throws, the command returns 0 and the action is not applied.
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        if (action != null) action.accept(p);
        // The state is read after action.accept, so the message reflects what the action left. The
        // "/1000" is fixed text, not read from UchihaAPI.
        src.m_288197_(() -> Component.m_237113_(String.format(
                "Учиха: %s, пробуждение %d/1000, шаринган %s, активен %s, штраф %s",
                UchihaAPI.isUchiha(p) ? "да" : "нет", UchihaAPI.getProgress(p),
                UchihaAPI.hasAwakened(p) ? "пробуждён" : "нет", UchihaAPI.isSharinganActive(p) ? "да" : "нет",
                UchihaAPI.hasPenalty(p) ? "да" : "нет")), false);
        return 1;
    }
}
