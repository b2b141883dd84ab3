/*
 * Applies a training minigame result sent by the client. On the server thread it rolls the stats
 * to the current world day for TRAINING. On failure it only sends a denial. On success it checks
 * the daily limiter again, raises the stat by one up to 100 and marks the success. It then resets
 * the stat's progress scale, counts the gain and the session, and sends the full stats back in a
 * SyncStatsS2C.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.stats.GameplayProgression;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatProgress;
import com.welbevo.shukakureborn.common.stats.StatType;
import com.welbevo.shukakureborn.common.stats.TrainingDailyLimiter;
import com.welbevo.shukakureborn.common.stats.TrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TrainingResultC2S {
    private final StatType stat;
    /**
     * The result as the client reports it.
     */
    private final boolean success;

    public TrainingResultC2S(StatType s, boolean ok) { this.stat=s; this.success=ok; }

    public static void write(TrainingResultC2S m, FriendlyByteBuf b) { b.m_130068_(m.stat); b.writeBoolean(m.success); }
    public static TrainingResultC2S read(FriendlyByteBuf b) { return new TrainingResultC2S(b.m_130066_(StatType.class), b.readBoolean()); }

    public static void handle(TrainingResultC2S msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
                IPlayerStats stats = (IPlayerStats) cap;
                long day = GameplayProgression.worldDay(sp.m_9236_().m_46468_());
                // The day roll-over runs first, as in StartTrainingC2S, before any training data
                // is read or checked.
                GameplayProgression.ensureDay(sp, stats, ProgressMethod.TRAINING, day);

                // Both lookups happen before the success check, but only the success path uses
                // them.
                TrainingData td = stats.getTrainingData().get(msg.stat);
                StatProgress prog = stats.getProgress().get(ProgressMethod.TRAINING).get(msg.stat);

                if (!msg.success) {
                    // неудача — без эффекта
                    NetworkHandler.send(sp, new TrainingDeniedS2C("Тренировка провалена."));
                    return;
                }

                // The limiter is checked again when the result comes in, not only in
                // StartTrainingC2S.
                if (!TrainingDailyLimiter.canStart(sp)) {
                    NetworkHandler.send(sp, new TrainingDeniedS2C("Персонаж утомился. Попробуй завтра."));
                    return;
                }

                // +1 к табличке, резет шкалы
                stats.set(msg.stat, Math.min(100, stats.get(msg.stat) + 1));
                // The success is marked only after the stat has been raised. For example, 99
                // becomes 100, and 100 stays 100.
                TrainingDailyLimiter.markSuccess(sp);
                prog.resetScale();           // действие завершено → начинаем заново
                prog.incGained();            // учёт освоений
                td.incSessions();
                // The full snapshot brings the client's stats capability in line after the change.
                NetworkHandler.send(sp, new SyncStatsS2C(stats.save()));
            });
        });
        ctx.setPacketHandled(true);
    }
}
