/*
 * Holds the thresholds a skill-tree node demands as an immutable record: four stats, a level and a
 * skill-point count.
 */
package com.welbevo.shukakureborn.common.skilltree;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;

public record SkillRequirement(
        int strength,
        int endurance,
        int speed,
        int intellect,
        int level,
        int skillPoints
) {
    /**
     * Returns false on null stats. Each stat must be at least its threshold, so strength 10
     * against 10 passes. Level and skillPoints are not checked here.
     */
    public boolean statsMet(IPlayerStats stats) {
        return stats != null
                && stats.getStrength() >= strength
                && stats.getEndurance() >= endurance
                && stats.getSpeed() >= speed
                && stats.getIntellect() >= intellect;
    }
}
