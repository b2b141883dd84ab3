/*
 * Registers the operator command srshinobi, which reads and edits the caller's NinjaData profile.
 * Each subcommand builds a change and passes it to edit. edit resolves the calling player, applies
 * the change, turns an unknown enum name into an error message, and syncs the data to the player
 * and to those tracking them. It then prints the full profile. The info subcommand passes no
 * change, so it only prints the profile.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.MissionRank;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.capability.NinjaRank;
import com.welbevo.shukakureborn.common.capability.NinjaRole;
import com.welbevo.shukakureborn.common.capability.Village;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CPacketSyncNinjaData;

import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ShinobiSetCommand {
    private ShinobiSetCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Permission level 2 gates the whole tree; each branch reads the player from the source,
        // so console use returns 0.
        d.register(
            Commands.m_82127_("srshinobi").requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("info").executes(ctx -> edit(ctx.getSource(), null, "")))
                .then(word("clan", (n, v) -> n.setClan(Clan.valueOf(v.toUpperCase(Locale.ROOT)))))
                .then(word("village", (n, v) -> n.setVillage(Village.valueOf(v.toUpperCase(Locale.ROOT)))))
                .then(word("rank", (n, v) -> n.setRank(NinjaRank.valueOf(v.toUpperCase(Locale.ROOT)))))
                .then(word("role", (n, v) -> n.setRole(NinjaRole.valueOf(v.toUpperCase(Locale.ROOT)))))
                .then(word("name", NinjaData::setName))
                .then(number("team", NinjaData::setTeamNumber))
                .then(number("exam", NinjaData::setExamAttempts))
                .then(Commands.m_82127_("mission").then(Commands.m_82129_("rank", StringArgumentType.word())
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            // The mission branch takes two arguments, so it is built inline rather
                            // than through word or number.
                            String rank = StringArgumentType.getString(ctx, "rank");
                            int count = IntegerArgumentType.getInteger(ctx, "count");
                            // Example: srshinobi mission c 3 upper-cases the rank to C and sets
                            // that rank's mission count to 3.
                            return edit(ctx.getSource(), n -> n.setMissionCount(MissionRank.valueOf(rank.toUpperCase(Locale.ROOT)), count),
                                    "миссии " + rank + " = " + count);
                        }))))
        );
    }

    /**
     * Builds "field value" with one word value; the field name also serves as the message label,
     * as in "clan = uchiha".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> word(String field, BiConsumer<NinjaData, String> setter) {
        return Commands.m_82127_(field).then(Commands.m_82129_("value", StringArgumentType.word())
                .executes(ctx -> {
                    String value = StringArgumentType.getString(ctx, "value");
                    return edit(ctx.getSource(), n -> setter.accept(n, value), field + " = " + value);
                }));
    }

    /**
     * Same shape as word, but the value must be a whole number of 0 or more, which Brigadier
     * checks before executes runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> number(String field, BiConsumer<NinjaData, Integer> setter) {
        return Commands.m_82127_(field).then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                .executes(ctx -> {
                    int value = IntegerArgumentType.getInteger(ctx, "value");
                    return edit(ctx.getSource(), n -> setter.accept(n, value), field + " = " + value);
                }));
    }

    /** Applies the change (none for info), syncs as C2SClanSelect does and reports the profile. */
    private static int edit(CommandSourceStack src, java.util.function.Consumer<NinjaData> change, String done) {
        // A source without a player, such as the console, makes this throw, and the command
        // quietly returns 0.
        ServerPlayer p;
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        // A missing profile ends the command with an error before any change.
        NinjaData data = p.getCapability(NinjaDataProvider.CAPABILITY).orElse(null);
        if (data == null) {
            src.m_81352_(Component.m_237113_("Данные игрока не загружены."));
            return 0;
        }
        // Null means the info call: no change, no sync and no change message, only the profile
        // below.
        if (change != null) {
            try {
                change.accept(data);
            } catch (IllegalArgumentException e) {
                src.m_81352_(Component.m_237113_("Неизвестное значение: " + done));
                return 0;
            }
            // The sync goes out only after the change succeeds, so a bad value sends nothing.
            NetworkHandler.sendToTrackingAndSelf(p, new S2CPacketSyncNinjaData(p.m_19879_(), p.m_20148_(), data));
            src.m_288197_(() -> Component.m_237113_("Профиль изменён: " + done), false);
        }
        // Printed on every successful path, so a change is followed by the updated profile.
        src.m_288197_(() -> Component.m_237113_(String.format(
                "%s: клан %s, деревня %s, ранг %s, роль %s, команда %d, экзамены %d, миссии %s",
                data.getName(), data.getClan().getDisplayName(), data.getVillage(), data.getRank(), data.getRole(),
                data.getTeamNumber(), data.getExamAttempts(), data.getAllMissions())), false);
        return 1;
    }
}
