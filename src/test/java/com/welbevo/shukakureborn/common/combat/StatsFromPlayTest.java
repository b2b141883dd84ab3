/*
 * Checks that play trains the three trained stats and that their values shape the fight. It also
 * checks that gained points and speed reach the client, and that a point is withheld once the
 * day's count is used up. One striker and one target run the steps in order, and each step relies
 * on the stats left by the one before.
 */
package com.welbevo.shukakureborn.common.combat;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Melee hits train Strength and hit harder, damage taken trains Endurance and is lowered, running trains Speed; points reach the client, within the day's limit. */
class StatsFromPlayTest {
    @Test
    void playTrainsTheStatsAndTheyChangeTheFight() {
        ServerPlayer striker = op("Striker"), target = op("Target");
        run("as Striker /srstats set STRENGTH 40", "as Target /srstats set ENDURANCE 100", "as Striker /srstats set SPEED 60");
        IPlayerStats s = cap(striker, PlayerStatsProvider.CAPABILITY), t = cap(target, PlayerStatsProvider.CAPABILITY);
        // Speed 60 must give 1.2 times the attribute's base value, a 20% increase.
        assertEquals(1.2 * striker.m_21051_(Attributes.f_22279_).m_22115_(), striker.m_21133_(Attributes.f_22279_), 1e-9, "Speed 60 moves 20% faster");
        striker.m_6021_(600, 0, 0);
        target.m_6021_(600, 0, 2);
        // Health 200 leaves room for the exact damage check that follows.
        target.m_21153_(200);

        run("as Striker attack");
        // 1 (the fist) lowered 30% by Endurance 100, then 12 more from Strength 40
        assertEquals(200 - (0.7f + 12f), target.m_21223_(), 1e-4);
        assertTrue(s.gameplay().get(StatType.STRENGTH).getScale() > 0, "the hit trains Strength");
        assertTrue(t.gameplay().get(StatType.ENDURANCE).getScale() > 0, "the damage taken trains Endurance");

        // A full scale of 1 is added by hand, so the next hit should turn it into a point: 40
        // becomes 41.
        s.gameplay().get(StatType.STRENGTH).addScale(1f);
        run("as Striker tick 11", "as Striker attack");
        assertEquals(41, s.getStrength(), "a full scale gives a point");
        // The client copy of the striker must also read 41, showing the point was sent to it.
        assertEquals(41, cap(clientPlayer(striker), PlayerStatsProvider.CAPABILITY).getStrength());

        // A count of 3 in the persistent data uses up the day's limit, so another full scale gives
        // no point and Strength stays 41.
        striker.getPersistentData().m_128405_("sr_gp_str_count", 3);
        s.gameplay().get(StatType.STRENGTH).addScale(1f);
        run("as Striker tick 11", "as Striker attack");
        assertEquals(41, s.getStrength(), "past the day's limit no point");

        run("as Striker sprint 20");
        // The z coordinate no longer being 0 shows the sprint moved the striker.
        assertNotEquals(0, striker.m_20189_(), "the striker ran");
        assertEquals(striker.m_21133_(Attributes.f_22279_), clientPlayer(striker).m_21133_(Attributes.f_22279_), 1e-9, "the client runs at the server's speed");
        assertTrue(s.gameplay().get(StatType.SPEED).getScale() > 0, "running trains Speed");
    }
}
