/*
 * Handles a client request to start training one stat. On the server thread it checks the sender's
 * position state, rolls the stats forward to the current world day for the TRAINING method, and
 * asks TrainingDailyLimiter whether a session may start. A failed check sends a TrainingDeniedS2C
 * with a reason. Passing both checks sends OpenTrainingMinigameS2C back with the same stat. No
 * stat value changes here; that happens in TrainingResultC2S.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.stats.GameplayProgression;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatType;
import com.welbevo.shukakureborn.common.stats.TrainingDailyLimiter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class StartTrainingC2S {
    /**
     * The stat the client wants to train. It is the whole payload, and write and read must keep
     * the same encoding for it.
     */
    private final StatType stat;
    public StartTrainingC2S(StatType s) { this.stat = s; }

    public static void write(StartTrainingC2S m, FriendlyByteBuf b) { b.m_130068_(m.stat); }
    public static StartTrainingC2S read(FriendlyByteBuf b) { return new StartTrainingC2S(b.m_130066_(StatType.class)); }

    public static void handle(StartTrainingC2S msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(cap -> {
                IPlayerStats stats = (IPlayerStats) cap;

                // All three sender-state checks must hold: the first true, the other two false.
                // Otherwise the request is refused before any day bookkeeping runs.
                boolean okPlace = sp.m_20096_() && !sp.m_20072_() && !sp.m_20077_();
                if (!okPlace) {
                    NetworkHandler.send(sp, new TrainingDeniedS2C("Нужно ровное безопасное место."));
                    return;
                }

                long day = GameplayProgression.worldDay(sp.m_9236_().m_46468_());
                // ensureDay is called before the limiter check, the same order TrainingResultC2S
                // uses.
                GameplayProgression.ensureDay(sp, stats, ProgressMethod.TRAINING, day);

                if (!TrainingDailyLimiter.canStart(sp)) {
                    NetworkHandler.send(sp, new TrainingDeniedS2C("Персонаж утомился. Попробуй завтра."));
                    return;
                }

                // Reached only when both checks pass; the client gets back the stat it asked for.
                NetworkHandler.send(sp, new OpenTrainingMinigameS2C(msg.stat));
            });
        });
        // Marked handled at once, while the queued work runs later on the server thread.
        ctx.setPacketHandled(true);
    }
}
