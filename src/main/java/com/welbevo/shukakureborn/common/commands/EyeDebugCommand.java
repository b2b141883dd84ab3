/*
 * Registers /eyedebug as a toggle. Each run flips the executing player's entry in EyeDebugState
 * between frozen and unfrozen, then sends a status message in yellow for off or green for on.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.welbevo.shukakureborn.client.renderer.layer.EyeDebugState;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class EyeDebugCommand {

    private EyeDebugCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("eyedebug")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // The current state picks the branch, so two runs return the player to
                            // where they started: frozen then unfrozen, or the reverse.
                            if (EyeDebugState.isFrozen(player)) {
                                EyeDebugState.unfreeze(player);
                                player.m_213846_(Component.m_237113_("Eye debug: OFF").m_130940_(ChatFormatting.YELLOW));
                            } else {
                                EyeDebugState.freeze(player);
                                player.m_213846_(Component.m_237113_("Eye debug: ON — модель заморожена в текущей позе. Лети и смотри.").m_130940_(ChatFormatting.GREEN));
                            }
                            // Both branches return 1, so the toggle always reports a single
                            // success.
                            return 1;
                        })
        );
    }
}
