package com.welbevo.shukakureborn.common.stats;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/* Training limiter with a single shared cooldown.
   Rules:
   - Cap: 3 successful sessions per cooldown window.
   - When the 3rd session completes, the 24h cooldown starts.
   - Every session during that 24h cooldown is prevented.
   - Once the 24h cooldown has passed, the window and counter reset.
*/
public final class TrainingDailyLimiter {
    private TrainingDailyLimiter(){}
    public static final int CAP = 3;
    /**
     * 86,400,000 ms is 24 hours of wall-clock time, counted from when the third session completes.
     */
    private static final long COOLDOWN_MS = 86_400_000L; // 24h

    private static final String TAG_COUNT = "sr_train_count";
    private static final String TAG_CD_START = "sr_train_cdStartMs";

    public static boolean canStart(ServerPlayer sp){
        CompoundTag tag = sp.getPersistentData();
        long now = System.currentTimeMillis();
        // A cooldown start of 0 means no cooldown window is active.
        long cdStart = tag.m_128454_(TAG_CD_START);
        if (cdStart > 0){
            // Started at T, a check at T+86,400,000 gives left = 0, so the window resets.
            long left = COOLDOWN_MS - (now - cdStart);
            if (left > 0) return false; // still on cooldown
            // Cooldown elapsed -> reset window and counter
            tag.m_128356_(TAG_CD_START, 0L);
            tag.m_128405_(TAG_COUNT, 0);
        }
        return tag.m_128451_(TAG_COUNT) < CAP;
    }

    public static void markSuccess(ServerPlayer sp){
        CompoundTag tag = sp.getPersistentData();
        long now = System.currentTimeMillis();

        // If a cooldown window is active and not expired, do nothing.
        long cdStart = tag.m_128454_(TAG_CD_START);
        // Successes during an active cooldown are not counted.
        if (cdStart > 0 && (now - cdStart) < COOLDOWN_MS) return;

        // If cooldown expired, reset counters.
        if (cdStart > 0){ tag.m_128356_(TAG_CD_START, 0L); tag.m_128405_(TAG_COUNT, 0); }

        // A negative stored count is treated as 0.
        int used = Math.max(0, tag.m_128451_(TAG_COUNT));
        if (used < CAP){
            used++;
            tag.m_128405_(TAG_COUNT, used);
            // The third success starts the cooldown. With CAP 3, counts 1 and 2 leave the cooldown
            // start at 0.
            if (used >= CAP){
                // Start the shared 24h cooldown window now
                tag.m_128356_(TAG_CD_START, now);
            }
        }
    }

    public static int used(ServerPlayer sp){ return Math.max(0, sp.getPersistentData().m_128451_(TAG_COUNT)); }
    public static long cooldownRemainingMs(ServerPlayer sp){
        long cdStart = sp.getPersistentData().m_128454_(TAG_CD_START);
        // Returns 0 when no cooldown is set.
        if (cdStart <= 0) return 0;
        long passed = System.currentTimeMillis() - cdStart;
        long left = COOLDOWN_MS - passed;
        return Math.max(0, left);
    }
}
