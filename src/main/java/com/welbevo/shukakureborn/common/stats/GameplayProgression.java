package com.welbevo.shukakureborn.common.stats;

import java.util.EnumMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Constants and helpers for GAMEPLAY progression mechanics.
 */
public final class GameplayProgression {
    // === Constants ===
    public static final int TRAINING_DAILY_CAP = 3; // daily cap for TRAINING and QUEST
    /**
     * These are used only for the GAMEPLAY method in canGain.
     */
    public static final int DAILY_CAP_STRENGTH = 3; // per-stat caps
    public static final int DAILY_CAP_ENDURANCE = 3;
    public static final int DAILY_CAP_INTELLECT = 3;

    // Speed progression
    public static final float SPEED_PERCENT_PER_BLOCKS = 1f / 30f;

    private GameplayProgression() {
    }

    /**
     * Required successful hits on a mob for +1 Strength based on current Strength (tiered).
     */
    public static int requiredHitsForNextPoint(int currentStrength) {
        // Tiers are checked from highest to lowest. At 49 the cost is 350 hits, and at 50 it
        // becomes 500.
        if (currentStrength >= 70) return 900;
        if (currentStrength >= 50) return 500;
        if (currentStrength >= 30) return 350;
        if (currentStrength >= 15) return 250;
        return 200; // starting tier
    }

    /**
     * Damage needed per +1 Endurance.
     */
    public static int damageNeededPerEndurancePoint() {
        return 500;
    }

    /**
     * Converts world time to a "day" index.
     */
    public static long worldDay(long worldTime) {
        // A day is 24000 ticks, so 47999 falls on day 1 and 48000 on day 2.
        return worldTime / 24000L;
    }

    /**
     * Applies per-day resets for the given method if the world day changed.
     */
    public static void ensureDay(ServerPlayer sp, IPlayerStats stats, ProgressMethod method, long day) {
        // Any stat whose lastDay differs from day gets the new day and has its daily gains
        // cleared.
        EnumMap<StatType, StatProgress> map = stats.getProgress().get(method);
        for (StatProgress e : map.values()) {
            if (e.getLastDay() != day) {
                e.setLastDay(day);
                e.resetGained();
            }
        }
        // For TRAINING, also reset per-exercise sessions last tried on another day.
        if (method == ProgressMethod.TRAINING) {
            for (TrainingData td : stats.getTrainingData().values()) {
                long last = td.getLastTryTime();
                if (worldDay(last) != day) {
                    td.resetSessions();
                }
            }
        }
    }

    /**
     * Returns whether a grant is allowed this day given the method's per-stat caps.
     */
    public static boolean canGain(ServerPlayer sp, IPlayerStats stats, ProgressMethod method, StatType type) {
        int cap = switch (method) {
            case GAMEPLAY -> switch (type) {
                case STRENGTH -> DAILY_CAP_STRENGTH;
                case ENDURANCE -> DAILY_CAP_ENDURANCE;
                case INTELLECT -> DAILY_CAP_INTELLECT;
                // Speed has no daily cap here.
                case SPEED -> Integer.MAX_VALUE;
            };
            // Same daily cap for training and quests
            case TRAINING, QUEST -> TRAINING_DAILY_CAP;
        };
        return stats.getProgress().get(method).get(type).getGainedToday() < cap;
    }

    /**
     * When progressable scale crosses 1.0, tries to award +1 immediately.
     */
    public static boolean tryAwardPoint(ServerPlayer sp, IPlayerStats stats, ProgressMethod method, StatType type) {
        StatProgress data = stats.getProgress().get(method).get(type);
        // Both checks run before resetScale. A capped player keeps a scale of at least 1 and is
        // awarded once a new day clears the count.
        if (data.getScale() < 1f) return false;
        if (!canGain(sp, stats, method, type)) return false;
        data.resetScale();
        data.incGained();
        stats.set(type, stats.get(type) + 1);
        return true;
    }
}
