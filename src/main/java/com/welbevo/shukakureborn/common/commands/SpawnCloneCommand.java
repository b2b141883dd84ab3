/*
 * Registers the operator command srclone, which spawns shadow clones around the calling player
 * through CloneSpawner. With no argument it asks for one clone; otherwise the count must lie
 * between 1 and CloneSpawner.MAX_CLONES. The reply reports how many clones spawnAround says it
 * spawned.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.welbevo.shukakureborn.common.clone.CloneSpawner;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SpawnCloneCommand {
    private SpawnCloneCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
            Commands.m_82127_("srclone").requires(src -> src.m_6761_(2))
                .executes(ctx -> spawn(ctx.getSource(), 1))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, CloneSpawner.MAX_CLONES))
                    .executes(ctx -> spawn(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"))))
        );
    }

    private static int spawn(CommandSourceStack src, int count) {
        ServerPlayer p;
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        // The reply uses the number spawnAround returns, not the requested count.
        int came = CloneSpawner.spawnAround(p, count);
        src.m_288197_(() -> Component.m_237113_("Теневые клоны призваны: " + came), false);
        // Success is reported even when that number is 0.
        return 1;
    }
}
