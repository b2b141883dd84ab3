package com.welbevo.shukakureborn.common.registry;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The village pieces go on in their slots when used, a second chest piece swapping the first back to the hand. */
class ArmourTest {
    @Test
    void piecesAreWornInTheirSlots() {
        player("Wearer");
        run("as Wearer key escape", "as Wearer click 127 119", "as Wearer click 213 195");
        for (String piece : List.of("konohaprotector", "kirigakure_armor", "sunagakure_pants", "konoha_boots", "konoha_armor")) {
            run("as Wearer hold shukakureborn:" + piece, "as Wearer use");
        }
        List<String> out = run("as Wearer key key.shukakureborn.open_custom_inv", "as Wearer screen");
        assertTrue(out.containsAll(List.of("[slots 30] 1 shukakureborn:kirigakure_armor", "[slots 39] 1 shukakureborn:konohaprotector",
                "[slots 40] 1 shukakureborn:konoha_armor", "[slots 41] 1 shukakureborn:sunagakure_pants", "[slots 42] 1 shukakureborn:konoha_boots")), out::toString);
    }
}
