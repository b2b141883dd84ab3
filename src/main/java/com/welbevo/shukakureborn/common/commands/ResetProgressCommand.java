/*
 * Resets a player's stat progress in two places: the counters, cooldown starts and dates kept in
 * persistent data, and the scale of every progress entry in the stats capability. The bare
 * /srreset and its self branch both reset the executing player, while player <name> resets a
 * player found by name. After the reset the whole capability is saved and sent to that player's
 * client.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SyncStatsS2C;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ResetProgressCommand {
    private ResetProgressCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Both the bare root and self run resetSelf, and every call site passes sync as true.
        d.register(
            Commands.m_82127_("srreset").requires(src -> src.m_6761_(2))
                .executes(ctx -> resetSelf(ctx.getSource(), true))
                .then(Commands.m_82127_("self").requires(src -> src.m_6761_(0))
                    .executes(ctx -> resetSelf(ctx.getSource(), true)))
                .then(Commands.m_82127_("player")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                            // The name is read as a single word argument, so a name containing
                            // spaces cannot be given.
                            String name = StringArgumentType.getString(ctx, "name");
                            return resetByName(ctx.getSource(), name, true);
                        })))
        );
    }

    private static int resetSelf(CommandSourceStack src, boolean sync) {
        ServerPlayer p;
        // If getting the player throws, as for a source that is not a player, the command returns
        // 0 with no message and no reset.
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        resetAll(p, sync);
        src.m_288197_(() -> Component.m_237113_("Прокачка и лимиты сброшены (self)."), false);
        return 1;
    }

    private static int resetByName(CommandSourceStack src, String name, boolean sync) {
        MinecraftServer srv = src.m_81377_();
        // The name is resolved against the server's players; a null result reports not-found and
        // resets nothing.
        ServerPlayer target = srv.m_6846_().m_11255_(name);
        if (target == null) {
            src.m_81352_(Component.m_237113_("Игрок не найден: " + name));
            return 0;
        }
        resetAll(target, sync);
        src.m_288197_(() -> Component.m_237113_("Прокачка и лимиты сброшены для: " + name), false);
        return 1;
    }

    private static void resetAll(ServerPlayer sp, boolean sync) {
        // Очистить persistent NBT (дневные кулдауны тренировок, лимиты скалы, суточные счётчики)
        CompoundTag tag = sp.getPersistentData();
        // Тренировка
        tag.m_128405_("sr_train_count", 0);
        // Training and gameplay counters and cooldown starts are overwritten with 0 and the dates
        // with an empty string rather than removed, while the two window-start keys are removed
        // outright and so are absent afterwards.
        tag.m_128356_("sr_train_cdStartMs", 0L);
        tag.m_128359_("sr_train_date", "");
        tag.m_128405_("sr_train_count_old", 0);
        tag.m_128473_("sr_train_winStartMs");
        // Геймплей
        tag.m_128405_("sr_gp_str_count", 0); tag.m_128356_("sr_gp_str_cdStartMs", 0L);
        tag.m_128405_("sr_gp_end_count", 0); tag.m_128356_("sr_gp_end_cdStartMs", 0L);
        tag.m_128405_("sr_gp_spd_count", 0); tag.m_128356_("sr_gp_spd_cdStartMs", 0L);
        tag.m_128473_("sr_gp_winStartMs"); tag.m_128359_("sr_gp_date", "");
        tag.m_128405_("sr_gp_cnt_str", 0); tag.m_128405_("sr_gp_cnt_end", 0); tag.m_128405_("sr_gp_cnt_spd", 0);

        // Сброс скейлов в capability + синхронизация
        sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
			IPlayerStats stats = (IPlayerStats)cap;
			// Both progress maps are wrapped in Optional so a missing method is skipped, and each
			// StatType entry is null-checked so a map lacking a stat does not stop the loop; only
			// the scale is reset on each entry.
			Optional.ofNullable(stats.getProgress().get(ProgressMethod.TRAINING))
				.ifPresent(m -> { for (StatType t : StatType.values()) { var p = m.get(t); if (p != null) p.resetScale(); } });
			Optional.ofNullable(stats.getProgress().get(ProgressMethod.GAMEPLAY))
				.ifPresent(m -> { for (StatType t : StatType.values()) { var p = m.get(t); if (p != null) p.resetScale(); } });
			// The sync sends the full saved capability, not only the reset parts, and happens only
			// when the capability is present, while the persistent-data reset above runs either
			// way.
			if (sync) NetworkHandler.send(sp, new SyncStatsS2C(stats.save()));
		});
    }
}
