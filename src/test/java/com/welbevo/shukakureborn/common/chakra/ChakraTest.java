/*
 * Exercises the chakra rules: the cost cut by Intellect, all-or-nothing spending, regeneration
 * capped at the maximum, and the refund when the Aburame swarm finds nobody. The first two tests
 * call Chakra directly on a standalone PlayerStats. The last two play a full cast on a server
 * player and advance the world with ticks.
 */
package com.welbevo.shukakureborn.common.chakra;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.input.CastFromHotbarTest;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.BousuiNoJin;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The chakra cost with its Intellect discount (0.5% a point, at most half); chakra spent comes back over time. */
class ChakraTest {
    /**
     * Builds bare stats holding only the three values the cost and spending rules read; everything
     * else keeps its default.
     */
    private static PlayerStats stats(int intellect, int endurance, int chakra) {
        PlayerStats s = new PlayerStats();
        s.set(StatType.INTELLECT, intellect);
        s.set(StatType.ENDURANCE, endurance);
        s.setChakra(chakra);
        return s;
    }

    @Test
    void intellectDiscountsTheCostRoundingUpAndStopsAtHalf() {
        // Worked numbers: Intellect 40 at 0.5% a point is 20% off, so 100 becomes 80. Intellect
        // 100 reaches the 50% ceiling, so 100 becomes 50, and 7 becomes 3.5, which rounds up to 4.
        assertEquals(100, Chakra.costAfterIntellect(stats(0, 0, 0), 100));
        assertEquals(80, Chakra.costAfterIntellect(stats(40, 0, 0), 100));
        assertEquals(50, Chakra.costAfterIntellect(stats(100, 0, 0), 100));
        assertEquals(4, Chakra.costAfterIntellect(stats(100, 0, 0), 7), "7 x 0.5 rounds up");
    }

    @Test
    void consumingTakesTheDiscountedCostOrNothing() {
        // With Intellect 40 a cost of 100 becomes 80. The first attempt takes 100 chakra down to
        // 20; the second needs 80 of those 20 and is refused.
        PlayerStats s = stats(40, 50, 100);
        assertTrue(Chakra.tryConsume(s, 100));
        assertEquals(20, s.getChakra());
        assertFalse(Chakra.tryConsume(s, 100));
        assertEquals(20, s.getChakra(), "a refused cast spends nothing");
    }

    @Test
    void chakraSpentOnACastComesBackUpToTheMaximum() {
        ServerPlayer p = CastFromHotbarTest.ninja("Regen", "tree/elements/wind/wind_dust_cloud");
        IPlayerStats stats = cap(p, PlayerStatsProvider.CAPABILITY);
        // Starting full means any drop after the cast is the cast's cost. The later equality then
        // shows regeneration stops at the maximum instead of overshooting.
        stats.setChakra(stats.getMaxChakra());
        CastFromHotbarTest.cast(p, "wind_dust_cloud");
        assertTrue(stats.getChakra() < stats.getMaxChakra(), "the cast spends chakra");
        run("tick 100");
        assertEquals(stats.getMaxChakra(), stats.getChakra(), "back to the maximum, not past it");
    }

    @Test
    void theSwarmWithNoTargetGivesBackWhatItTook() {
        ServerPlayer p = player("Swarm");
        run("as Swarm key escape", "as Swarm click Абураме", "as Swarm click Подтвердить");
        // Moves the caster far from the other test players so the swarm has nobody in range.
        p.m_6021_(-500, p.m_20186_(), -500);
        IPlayerStats stats = cap(p, PlayerStatsProvider.CAPABILITY);
        stats.set(StatType.ENDURANCE, 40);
        stats.set(StatType.INTELLECT, 100);
        Hotbar.put(p, 0, BousuiNoJin.ID);
        run("as Swarm key key.shukakureborn.toggle_combat");
        if (p.f_19797_ % 2 == 1) run("tick 1"); // the key's tick is then not one of chakra's regeneration steps (every 2nd)
        // Set after the combat toggle and the tick alignment, so the value just before the cast is
        // known exactly and the refund can be compared to it.
        stats.setChakra(175);
        Hotbar.cast(p, 0);
        assertEquals(175, stats.getChakra(), "nothing in range: the 25 paid (50, halved by INT 100) comes back, no more");
    }
}
