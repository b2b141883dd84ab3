/*
 * Limits gameplay stat gains per player to CAP grants followed by a 24-hour cooldown, for every
 * stat except Intellect, and tracks them in the player's persistent data tag. Callers check
 * canGain before granting and call markGain afterwards. The grant that brings the count to CAP
 * stamps the cooldown start with the wall clock. Once 24 hours have passed, the next canGain or
 * markGain clears both the count and the cooldown, so the window runs in real time, not game days.
 */
package com.welbevo.shukakureborn.common.stats;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Global caps with a 24h cooldown for gameplay-derived stat points (Strength, Endurance, Speed; no Intellect).
 */
public final class GameplayDailyLimiter {
    public static final int CAP = 3;
    /**
     * 86,400,000 ms, measured against System.currentTimeMillis, so changes to the server clock
     * shift it.
     */
    private static final long COOLDOWN_MS = 24L * 60L * 60L * 1000L;

    // ===== Keys =====
    private static final String STR_COUNT = "sr_gp_str_count";
    /**
     * Each stat stores an int count and an epoch-millisecond cooldown start. Renaming a key loses
     * the values already saved under the old one.
     */
    private static final String STR_CD_START = "sr_gp_str_cdStartMs";
    private static final String END_COUNT = "sr_gp_end_count";
    private static final String END_CD_START = "sr_gp_end_cdStartMs";
    private static final String SPD_COUNT = "sr_gp_spd_count";
    private static final String SPD_CD_START = "sr_gp_spd_cdStartMs";

    private GameplayDailyLimiter() {
    }

    /**
     * This is not a pure check: if the cooldown has expired it also writes the reset, so a later
     * markGain starts counting from zero.
     */
    public static boolean canGain(ServerPlayer sp, StatType stat) {
        if ((stat == StatType.INTELLECT)) {
            // No Intellect gains
            return false;
        }
        CompoundTag tag = sp.getPersistentData();
        long now = System.currentTimeMillis();
        String cdKey = cdKeyOf(stat);
        String cntKey = cntKeyOf(stat);

        long cdStart = tag.m_128454_(cdKey);
        // A start of zero or below means no cooldown is running.
        if (cdStart > 0L) {
            long elapsed = now - cdStart;
            if (elapsed < COOLDOWN_MS) {
                return false;
            }
            // Cooldown finished, reset stat counter and cooldown start
            tag.m_128356_(cdKey, 0L);
            tag.m_128405_(cntKey, 0);
        }

        int used = tag.m_128451_(cntKey);
        return used < CAP;
    }

    public static void markGain(ServerPlayer sp, StatType stat) {
        if (stat == StatType.INTELLECT) return;

        CompoundTag tag = sp.getPersistentData();
        long now = System.currentTimeMillis();
        String cdKey = cdKeyOf(stat);
        String cntKey = cntKeyOf(stat);

        long cdStart = tag.m_128454_(cdKey);
        if (cdStart > 0L) {
            long elapsed = now - cdStart;
            if (elapsed < COOLDOWN_MS) {
                // Cooldown active, ignore gain
                return;
            } else {
                tag.m_128356_(cdKey, 0L);
                tag.m_128405_(cntKey, 0);
            }
        }

        // With CAP at 3, the third call stores 3 and starts the cooldown at now, and canGain then
        // returns false until 24 hours later.
        int used = Math.max(0, tag.m_128451_(cntKey)) + 1;
        tag.m_128405_(cntKey, used);

        if (used >= CAP) {
            // Start cooldown
            tag.m_128356_(cdKey, now);
            // Keep counter at CAP; on first canGain post-cooldown it will reset to 0 anyway.
        }
    }

    // ===== Read helpers =====
    public static int used(ServerPlayer sp, StatType stat) {
        if (stat == StatType.INTELLECT) return 0;
        CompoundTag tag = sp.getPersistentData();
        return Math.max(0, tag.m_128451_(cntKeyOf(stat)));
    }

    public static long cooldownRemainingMs(ServerPlayer sp, StatType stat) {
        if (stat == StatType.INTELLECT) return 0L;
        CompoundTag tag = sp.getPersistentData();
        long cdStart = tag.m_128454_(cdKeyOf(stat));
        if (cdStart <= 0L) return 0L;
        long elapsed = System.currentTimeMillis() - cdStart;
        // A cooldown started 10 hours ago returns 14 hours in ms. Once the cooldown has run out
        // this reports 0, although the tag keeps the start until canGain or markGain clears it.
        return Math.max(0L, COOLDOWN_MS - elapsed);
    }

    // ===== Key selection =====
    private static String cntKeyOf(StatType stat) {
        return switch (stat) {
            case STRENGTH -> STR_COUNT;
            case ENDURANCE -> END_COUNT;
            case SPEED -> SPD_COUNT;
            case INTELLECT -> "sr_gp_ign_cnt"; // unused
        };
    }

    private static String cdKeyOf(StatType stat) {
        return switch (stat) {
            case STRENGTH -> STR_CD_START;
            case ENDURANCE -> END_CD_START;
            case SPEED -> SPD_CD_START;
            case INTELLECT -> "sr_gp_ign_cd"; // unused
        };
    }
}
