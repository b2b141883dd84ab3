/*
 * Registers the operator command srskill for reading and editing the caller's SkillData. Numeric
 * subcommands go through apply, which reads the value argument and forwards to edit. The element
 * and unlock subcommands call edit directly with their word argument. edit resolves the player,
 * applies the change, sends the whole saved SkillData to that player alone and echoes a message.
 * info only reads, showing level, experience against the level's requirement, points, element,
 * unlocked sections and the learned skill count.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncSkillData;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SkillDebugCommands {
    private SkillDebugCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Level 2 gates every branch; each branch needs a player source.
        d.register(
            Commands.m_82127_("srskill").requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("info").executes(ctx -> info(ctx.getSource())))
                .then(Commands.m_82127_("points")
                    .then(Commands.m_82127_("add").then(Commands.m_82129_("value", IntegerArgumentType.integer(1))
                        .executes(ctx -> apply(ctx, "Очки навыков добавлены", (data, v) -> data.addSkillPoints(v)))))
                    .then(Commands.m_82127_("set").then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> apply(ctx, "Очки навыков", SkillData::setSkillPoints)))))
                .then(Commands.m_82127_("level").then(Commands.m_82129_("value", IntegerArgumentType.integer(0, SkillData.MAX_NINJA_LEVEL))
                    .executes(ctx -> apply(ctx, "Уровень ниндзя", SkillData::setNinjaLevel))))
                .then(Commands.m_82127_("xp").then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                    .executes(ctx -> apply(ctx, "Опыт ниндзя", SkillData::setNinjaXp))))
                .then(Commands.m_82127_("element").then(Commands.m_82129_("element", StringArgumentType.word())
                    .executes(ctx -> edit(ctx.getSource(), "Стихия чакры: " + StringArgumentType.getString(ctx, "element"),
                        data -> data.setChakraElement(StringArgumentType.getString(ctx, "element"))))))
                .then(Commands.m_82127_("unlock").then(Commands.m_82129_("section", StringArgumentType.word())
                    .executes(ctx -> edit(ctx.getSource(), "Раздел открыт: " + StringArgumentType.getString(ctx, "section"),
                        data -> data.unlockSection(StringArgumentType.getString(ctx, "section"))))))
        );
    }

    /**
     * Shared by every branch whose argument is named value; example: srskill xp 50 sends the label
     * "experience: 50" through edit and calls setNinjaXp with 50.
     */
    private static int apply(CommandContext<CommandSourceStack> ctx, String label, BiConsumer<SkillData, Integer> setter) {
        int value = IntegerArgumentType.getInteger(ctx, "value");
        return edit(ctx.getSource(), label + ": " + value, data -> setter.accept(data, value));
    }

    private static int edit(CommandSourceStack src, String message, java.util.function.Consumer<SkillData> change) {
        ServerPlayer p;
        // A non-player source throws here and the command returns 0 without a message.
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        SkillData data = SkillCapability.getOrNull(p);
        if (data == null) {
            src.m_81352_(Component.m_237113_("Данные игрока не загружены."));
            return 0;
        }
        // Nothing is caught around the change, so an exception from SkillData goes up to the
        // command framework.
        change.accept(data);
        // The full saved state goes to this player only, not to players tracking them.
        NetworkHandler.send(p, new S2CSyncSkillData(data.save()));
        src.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    /**
     * Read-only: nothing is synced.
     */
    private static int info(CommandSourceStack src) {
        ServerPlayer p;
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        SkillData data = SkillCapability.getOrNull(p);
        if (data == null) {
            src.m_81352_(Component.m_237113_("Данные игрока не загружены."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_(String.format(
            "Уровень %d, опыт %d/%d, очки %d, стихия %s, разделы %s, навыков %d",
            data.getNinjaLevel(), data.getNinjaXp(), SkillData.requiredXpForLevel(data.getNinjaLevel()),
            data.getSkillPoints(), data.getChakraElement().isEmpty() ? "нет" : data.getChakraElement(),
            data.unlockedSections(), data.learnedSkills().size())), false);
        return 1;
    }
}
