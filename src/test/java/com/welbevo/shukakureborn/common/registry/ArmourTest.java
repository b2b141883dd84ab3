/*
 * Equips five village armour pieces through the use action and reads the custom inventory screen
 * to check that each landed in its slot. A second player then hits the wearer with a kunai, and
 * the health lost is compared with the vanilla armour formula.
 */
package com.welbevo.shukakureborn.common.registry;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The village pieces go on in their slots when used, a second chest piece swapping the first back to the hand; worn, they take a hit's damage down. */
class ArmourTest {
    @Test
    void piecesAreWornInTheirSlots() {
        ServerPlayer wearer = player("Wearer"), hitter = player("Hitter");
        // The escape key and the two clicks get a new player past the clan picker before any item
        // use.
        run("as Wearer key escape", "as Wearer click 127 119", "as Wearer click 213 195");
        // kirigakure_armor and konoha_armor are both chest pieces. Using the second swaps the
        // first back to the hand, which is why kirigakure_armor is expected in slot 30 while
        // konoha_armor sits in slot 40.
        for (String piece : List.of("konohaprotector", "kirigakure_armor", "sunagakure_pants", "konoha_boots", "konoha_armor")) {
            run("as Wearer hold shukakureborn:" + piece, "as Wearer use");
        }
        List<String> out = run("as Wearer key key.shukakureborn.open_custom_inv", "as Wearer screen");
        assertTrue(out.containsAll(List.of("[slots 30] 1 shukakureborn:kirigakure_armor", "[slots 39] 1 shukakureborn:konohaprotector",
                "[slots 40] 1 shukakureborn:konoha_armor", "[slots 41] 1 shukakureborn:sunagakure_pants", "[slots 42] 1 shukakureborn:konoha_boots")), out::toString);

        wearer.m_6034_(50, wearer.m_20186_(), 50);
        hitter.m_6034_(50, wearer.m_20186_(), 52);
        run("as Hitter look Wearer", "as Hitter hold shukakureborn:kunai", "tick 1");
        float health = wearer.m_21223_();
        run("as Hitter attack");
        // With armour 18 and toughness 4, the reduction is max(18/5, 18 - 6/(2 + 4/4)) = max(3.6,
        // 16) = 16, or 16/25. So the 6 damage loses 64% and 2.16 health comes off.
        assertEquals(health - 6 * (1 - 16 / 25f), wearer.m_21223_(), 1e-4, "the kunai's 6 (1 + its 5) through armour 18 and toughness 4");
    }
}
