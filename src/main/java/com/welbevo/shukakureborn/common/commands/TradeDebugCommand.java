/*
 * Registers the "srtrade" command. The bare form reports on the player who runs it, and the form
 * with a name argument looks a player up by name first. Both paths end in report, which builds one
 * line from separate TradeManager queries: own pending request, incoming sender and session
 * membership. When a TradeSession exists, report adds the partner and both confirmation flags.
 * nameOf turns any UUID into a readable name for that line.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welbevo.shukakureborn.common.trade.TradeManager;
import com.welbevo.shukakureborn.common.trade.TradeSession;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TradeDebugCommand {
    private TradeDebugCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
            Commands.m_82127_("srtrade").requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer p;
                    // If m_81375_ throws, the command returns 0 and sends no message.
                    try { p = ctx.getSource().m_81375_(); } catch (Exception e) { return 0; }
                    return report(ctx.getSource(), p);
                })
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        ServerPlayer target = ctx.getSource().m_81377_().m_6846_().m_11255_(name);
                        // An unknown name sends an error to the source and returns 0, so the
                        // command counts as failed.
                        if (target == null) {
                            ctx.getSource().m_81352_(Component.m_237113_("Игрок не найден: " + name));
                            return 0;
                        }
                        return report(ctx.getSource(), target);
                    }))
        );
    }

    private static int report(CommandSourceStack src, ServerPlayer p) {
        UUID id = p.m_20148_();
        MinecraftServer srv = src.m_81377_();
        UUID from = TradeManager.incomingFrom(id);
        TradeSession session = TradeManager.getSession(id);
        String text = p.m_7755_().getString()
                + ": исходящий запрос " + (TradeManager.hasPending(id) ? "да" : "нет")
                + ", входящий от " + (from == null ? "нет" : nameOf(srv, from))
                + ", в сессии " + (TradeManager.inSession(id) ? "да" : "нет");
        // The partner part is appended only when getSession returns a session. The earlier flags
        // come from separate calls and are shown even without one. In "подтверждено да/нет", the
        // first flag is the reported player's own confirmation and the second is the partner's.
        if (session != null) {
            UUID other = session.getOther(id);
            text += " с " + nameOf(srv, other)
                    + ", подтверждено " + (session.isConfirmed(id) ? "да" : "нет") + "/" + (session.isConfirmed(other) ? "да" : "нет");
        }
        // text is reassigned above, so it is not effectively final; the lambda passed to m_288197_
        // needs this final copy.
        String message = text;
        src.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static String nameOf(MinecraftServer srv, UUID id) {
        ServerPlayer p = srv.m_6846_().m_11259_(id);
        // When m_11259_ returns null, the raw UUID string is shown instead of a name.
        return p == null ? id.toString() : p.m_7755_().getString();
    }
}
