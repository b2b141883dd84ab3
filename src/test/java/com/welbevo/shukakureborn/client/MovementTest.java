/*
 * Drives one player through the movement keys in a set order and checks stamina and position after
 * each step: a dash, a charged power jump while looking up, a double jump, then a jump with S
 * held. Each stage starts from where the previous one left the player, so the stamina baseline and
 * the coordinates are read again before each action instead of being assumed.
 */
package com.welbevo.shukakureborn.client;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The dash key dashes for stamina; holding jump charges a power jump that spends stamina and spares the fall; a double jump leaps forward, a jump holding S leaps back. */
class MovementTest {
    @Test
    void dashPowerJumpLongAndBackJump() {
        ServerPlayer p = op("Jumper");
        // Escape and the two fixed-position clicks get past the screens shown at login, so the key
        // presses that follow reach the game.
        run("as Jumper key escape", "as Jumper click 127 119", "as Jumper click 213 195");
        // The middle coordinate 0 is the baseline that the later height checks (above 10, above
        // 0.5, above 1.5) are measured against.
        p.m_6021_(800.5, 0, 0.5);
        IPlayerStats stats = cap(p, PlayerStatsProvider.CAPABILITY);
        // Forty ticks let stamina settle at its full 100 before the first cost is measured.
        run("as Jumper tick 40");
        assertEquals(100, stats.getStamina());

        // One press and release of x is one dash: 100 - 25 leaves 75.
        run("as Jumper keydown x", "as Jumper keyup x");
        assertEquals(75, stats.getStamina(), "a dash costs 25 stamina");
        run("as Jumper tick 3");
        assertTrue(p.m_20189_() > 2, "the dash pushes along the look: " + p.m_20189_());

        run("as Jumper wait 2");
        clientPlayer(p).m_146926_(-60);  // the player looks up
        float health = p.m_21223_();
        int stamina = stats.getStamina();
        // The 0.85 s hold between keydown and keyup is the charge; comparing with the value read
        // just before the hold keeps the check valid after the earlier dash and waits.
        run("as Jumper keydown space", "as Jumper wait 0.85", "as Jumper keyup space");
        assertEquals(stamina - 35, stats.getStamina(), "a power jump costs 35 stamina");
        run("as Jumper tick 5");
        assertTrue(p.m_20186_() > 10, "the power jump launches high: " + p.m_20186_());
        // Ticks one at a time until the player lands, giving up after 200 ticks; the next
        // assertion fails if the player is still in the air.
        for (int t = 0; t < 200 && !p.m_20096_(); t++) run("as Jumper tick 1");
        assertTrue(p.m_20096_());
        assertTrue(p.m_21223_() >= health, "the power jump's fall does no damage (health only regenerates meanwhile)");

        clientPlayer(p).m_146926_(0);
        double z = p.m_20189_();
        // Two press-and-release pairs with no tick between them make the double jump; with pitch
        // back at 0 the leap goes forward along the recorded coordinate.
        run("as Jumper keydown space", "as Jumper keyup space", "as Jumper keydown space", "as Jumper keyup space", "as Jumper tick 3");
        assertTrue(p.m_20186_() > 0.5 && p.m_20189_() > z + 0.5, "a double jump leaps forward");

        for (int t = 0; t < 200 && !p.m_20096_(); t++) run("as Jumper tick 1");
        z = p.m_20189_();
        // S goes down before the jump and comes up only after it, so S is held for the whole jump;
        // space is released after a single tick.
        run("as Jumper keydown s", "as Jumper keydown space", "as Jumper tick 1", "as Jumper keyup space", "as Jumper tick 2", "as Jumper keyup s");
        assertTrue(p.m_20186_() > 1.5 && p.m_20189_() < z - 1, "holding S, a jump leaps back and high: " + p.m_20182_());
    }
}
