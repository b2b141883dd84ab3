/*
 * Registers /beamtest, which sends an S2CBeamTest packet from the executing player to a chosen
 * target entity through NetworkHandler.sendToTrackingAndSelf, then reports the target's name. The
 * duration argument is optional and must be at least 1. Without it the duration is 50, and the
 * color and the 0.3f argument are always fixed.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CBeamTest;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class BeamTestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both forms end in run: the bare target form passes 50 as the duration, and the longer
        // form passes the parsed integer, which Brigadier rejects below 1.
        dispatcher.register(Commands.m_82127_("beamtest")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> run(
                                ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target"),
                                -16733441, 50
                        ))
                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                .executes(ctx -> run(
                                        ctx.getSource(),
                                        EntityArgument.m_91452_(ctx, "target"),
                                        -16733441,
                                        IntegerArgumentType.getInteger(ctx, "duration")
                                ))
                        )
                )
        );
    }

    /**
     * Returns the command result: 0 when there is no player and nothing is sent, 1 after sending.
     */
    private static int run(CommandSourceStack source, Entity target, int color, int duration) {
        ServerPlayer player = source.m_230896_();
        // Without a player there is no source entity for the packet, so the command ends silently
        // with 0.
        if (player == null) return 0;

        // The packet carries the m_19879_ values of the caster and the target, not the entities
        // themselves.
        NetworkHandler.sendToTrackingAndSelf(player,
                new S2CBeamTest(
                        player.m_19879_(),
                        target.m_19879_(),
                        color,
                        0.3f,
                        duration
                )
        );

        source.m_288197_(
                () -> Component.m_237113_("Beam launched at " + target.m_7755_().getString()),
                false
        );
        // Returns 1 so the command counts as a single success.
        return 1;
    }
}
