package com.welbevo.shukakureborn.common.chakra;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;

/** Helper for chakra costs and reductions based on Intellect. */
public final class Chakra {
    private Chakra() {}

    /** 0.5% cost reduction per Intellect point, capped at 50% reduction. */
    public static int costAfterIntellect(IPlayerStats s, int baseCost) {
        int intellect = s.getIntellect();
        float discount = intellect * 0.005f;           // 0.5%
        // Only the discount is capped: 100+ Intellect gives 0.5, and negative Intellect raises the
        // cost.
        float multiplier = Math.max(0.5f, 1.0f - discount);
        // Rounds up, e.g. base 7 at 0.5 costs 4, so a positive base never drops to 0.
        return (int) Math.ceil(baseCost * multiplier);
    }

    /** Returns true if the player has enough chakra and deducts it, otherwise returns false. */
    public static boolean tryConsume(IPlayerStats s, int baseCost) {
        int cost = costAfterIntellect(s, baseCost);
        // On failure nothing is deducted.
        if (s.getChakra() < cost) {
            return false;
        }
        s.setChakra(s.getChakra() - cost);
        return true;
    }
}
