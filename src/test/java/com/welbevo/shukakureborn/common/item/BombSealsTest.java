/*
 * Bomb seals are first placed on two blocks ahead of the player; a mob spawned among them sets one
 * off and dies. Another seal is then thrown at a second mob and sticks, and sneak-use sets off all
 * that remain. The near helper lists entities around the player, and has matches them by prefix.
 */
package com.welbevo.shukakureborn.common.item;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Bomb seals: placed on a block, set off by a mob touching one; thrown onto a mob, they follow it; sneak-use sets off all of the owner's. */
class BombSealsTest {
    private static List<String> near() {
        return run("as Sealer near");
    }

    /**
     * Prefix matching means "shukakureborn:entitybombseal" also matches "entitybombseal_attached",
     * so the final check covers both kinds.
     */
    private static boolean has(List<String> near, String prefix) {
        return near.stream().anyMatch(l -> l.startsWith("[near] " + prefix));
    }

    @Test
    void sealsPlacedThrownTouchedAndSetOff() {
        ServerPlayer p = player("Sealer");
        p.m_6034_(-100, p.m_20186_(), -100);
        // Ten seals go into the player's hand; the two are placed on the top faces of blocks one
        // down and 3 ahead, 2 apart on x.
        run("as Sealer drop shukakureborn:itembombseal 10", "tick 1", "as Sealer useon ~ ~-1 ~3 up", "tick 40", "as Sealer useon ~2 ~-1 ~3 up", "tick 40");
        // The " #" in the prefix leaves out attached seals.
        assertEquals(2, near().stream().filter(l -> l.startsWith("[near] shukakureborn:entitybombseal #")).count(), "two seals on the ground");
        run("as Sealer spawn shukakureborn:anim_test 3", "tick 2");
        List<String> touched = near();
        assertEquals(1, touched.stream().filter(l -> l.startsWith("[near] shukakureborn:entitybombseal #")).count(), "the touched seal went off: " + touched);
        // A line ending "hp 0.0/20.0" shows the blast killed a mob.
        assertTrue(has(touched, "shukakureborn:anim_test") && touched.stream().anyMatch(l -> l.endsWith("hp 0.0/20.0")), touched::toString);

        run("tick 40", "as Sealer spawn shukakureborn:anim_test 5", "as Sealer use", "tick 5");
        assertTrue(has(near(), "shukakureborn:entitybombseal_attached"), "a thrown seal sticks to the mob");
        // The first sneak turns sneaking on for the use and the second turns it off.
        run("tick 35", "as Sealer sneak", "as Sealer use", "tick 2", "as Sealer sneak");
        List<String> after = near();
        assertFalse(has(after, "shukakureborn:entitybombseal"), "sneak-use set off all the seals: " + after);
    }
}
