package com.welbevo.shukakureborn.common.clans.nara;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory tracker of Nara Fatigue. Each use of a Nara jutsu is recorded with
 * a timestamp. Entries older than the 5-minute window are pruned when a use is
 * recorded and when the tier is queried.
 *
 * Tiers and penalties:
 *   Use 1–2  : no penalty
 *   Use 3    : +20% chakra cost
 *   Use 4    : −30% effective range
 *   Use 5+   : −60% speed
 */
public final class NaraFatigueData {

    /**
     * Uses older than this many milliseconds (300,000) no longer count toward the tier.
     */
    private static final long WINDOW_MS = 5 * 60 * 1000L; // 5 minutes

    private static final Map<UUID, Deque<Long>> USES = new ConcurrentHashMap<>();

    private NaraFatigueData() {}

    /** Record one Nara jutsu use for this player right now. */
    public static void recordUse(UUID playerId) {
        Deque<Long> q = USES.computeIfAbsent(playerId, k -> new ArrayDeque<>());
        long now = System.currentTimeMillis();
        long cutoff = now - WINDOW_MS;
        // Expired stamps are dropped before the new one is added, so the deque only holds uses
        // from the last five minutes, oldest first.
        q.removeIf(t -> t < cutoff);
        q.addLast(now);
    }

    /** Current fatigue tier (0 = fresh, higher = more fatigued). Prunes old entries. */
    public static int getTier(UUID playerId) {
        Deque<Long> q = USES.get(playerId);
        if (q == null) return 0;
        q.removeIf(t -> t < System.currentTimeMillis() - WINDOW_MS);
        int count = q.size();
        // Counts 0–2 map to tiers 0–2, which carry no penalty; five or more uses all report tier
        // 5.
        if (count <= 2) return count;
        if (count == 3) return 3;
        if (count == 4) return 4;
        return 5;
    }

    /** Chakra cost multiplier — applied at cast time. */
    public static float costMultiplier(UUID playerId) {
        // Penalties stack as the tier rises: tier 4 keeps the +20% cost and adds the range cut.
        return getTier(playerId) >= 3 ? 1.20f : 1.0f;
    }

    /** Effective range multiplier — fatigue reduces max range. */
    public static double rangeMultiplier(UUID playerId) {
        return getTier(playerId) >= 4 ? 0.70 : 1.0;
    }

    /** Speed multiplier — fatigue reduces speed. */
    public static float speedMultiplier(UUID playerId) {
        return getTier(playerId) >= 5 ? 0.40f : 1.0f;
    }

    public static void clear(UUID playerId) {
        USES.remove(playerId);
    }
}
