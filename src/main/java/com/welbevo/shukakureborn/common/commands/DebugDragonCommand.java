/*
 * Provides debug subcommands for GreatDragonEntity. spawn builds a dragon next to the executing
 * player, sets its rotation from the player's, clears its motion, sets f_19794_ and adds it to the
 * level. remove calls m_146870_ on every dragon found in an area around the player and reports how
 * many there were. Both subcommands refuse non-player sources.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.welbevo.shukakureborn.common.entity.elements.fire.GreatDragonEntity;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Отладочные команды для работы с драконом.
 * <p>
 * Пример использования:
 * <pre>
 *     /debugdragon spawn
 *     /debugdragon remove
 *     /debugdragon remove 10
 * </pre>
 */
public class DebugDragonCommand {

    /**
     * remove alone uses radius 16; remove <radius> accepts 1 to 64, and Brigadier rejects other
     * values before removeDragons runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("debugdragon")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("spawn")
                        .executes(ctx -> spawnDragon(ctx.getSource())))
                .then(Commands.m_82127_("remove")
                        .executes(ctx -> removeDragons(ctx.getSource(), 16))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> removeDragons(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"))))));
    }

    private static int spawnDragon(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        // A non-player source gets an error message and result 0, since the dragon is placed
        // relative to the player.
        if (player == null) {
            source.m_81352_(Component.m_237113_("Эту команду может использовать только игрок."));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        GreatDragonEntity dragon = new GreatDragonEntity(EntityRegistry.great_dragon, level);
        Vec3 spawnPos = player.m_146892_().m_82549_(player.m_20154_().m_82490_(3));
        dragon.m_146884_(spawnPos);

        // 🔥 Поворот в направлении взгляда, но отвернуть на 180°
        dragon.m_146922_(player.m_146908_() + 180f);

        dragon.m_20256_(Vec3.f_82478_);

        dragon.f_19794_ = true; // noPhysics

        // The dragon is added last, after its position, rotation, motion and flag are set.
        level.m_7967_(dragon);

        source.m_288197_(() -> Component.m_237113_("Отладочный дракон заспавнен!"), false);
        return 1;
    }


    private static int removeDragons(CommandSourceStack source, int radius) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Эту команду может использовать только игрок."));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB area = player.m_20191_().m_82400_(radius);
        // Only GreatDragonEntity instances in the area are returned, so other entities there are
        // left alone.
        List<GreatDragonEntity> dragons = level.m_45976_(GreatDragonEntity.class, area);

        // Every listed dragon is counted, so count equals the list size and doubles as the command
        // result; 0 means none were found.
        int count = 0;
        for (GreatDragonEntity dragon : dragons) {
            dragon.m_146870_();
            count++;
        }

        // count is copied into an effectively final local because the message lambda cannot
        // capture a variable that the loop reassigns.
        int finalCount = count;
        source.m_288197_(() -> Component.m_237113_("Удалено " + finalCount + " отладочных драконов."), false);
        return count;
    }
}
