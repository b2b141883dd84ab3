/*
 * Builds two water columns three blocks deep for an operator who is past the clan picker. Over the
 * first column, with the water-walk key off, the player must sink. Over the second, after the key,
 * it must stay near the surface, and sneaking must let it sink again.
 */
package com.welbevo.shukakureborn.common.waterwalk;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Over deep water a player sinks; the water-walk key makes it stand on the surface, and sneaking lets it sink again. */
class WaterWalkTest {
    @Test
    void theKeyKeepsThePlayerOnTheWaterUntilItSneaks() {
        ServerPlayer p = op("Walker");
        run("as Walker key escape", "as Walker click 127 119", "as Walker click 213 195");
        // Each column gets water at heights -1, -2 and -3, at x 700 and 702.
        for (int x : new int[]{700, 702}) run("as Walker water " + x + " -1 0", "as Walker water " + x + " -2 0", "as Walker water " + x + " -3 0");
        p.m_6021_(700.5, 0, 0.5);
        run("as Walker tick 30");
        // Below -1.2 means the player has gone past the surface and into the column.
        assertTrue(p.m_20186_() < -1.2, "without it the player sinks: " + p.m_20186_());

        run("as Walker key key.shukakureborn.toggle_water_walk");
        // The second column lets the player start again above fresh water, with water walking on.
        p.m_6021_(702.5, 0, 0.5);
        run("as Walker tick 40");
        // Standing on the surface means a height of -0.1, give or take 0.1.
        assertEquals(-0.1, p.m_20186_(), 0.1, "it stands on the surface");

        run("as Walker sneak 30");
        assertTrue(p.m_20186_() < -1.2, "sneaking sinks: " + p.m_20186_());
        // Pressing the key a second time turns water walking off again, so that state does not
        // carry into later tests sharing the client state.
        run("as Walker key key.shukakureborn.toggle_water_walk");
    }
}
