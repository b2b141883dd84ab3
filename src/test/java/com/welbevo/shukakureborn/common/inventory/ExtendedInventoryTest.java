/*
 * Drops 616 kunai at a player whose main inventory fills, then opens the extended inventory with
 * its key and reads the screen's slot lines to see where the overflow went.
 */
package com.welbevo.shukakureborn.common.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The inventory key opens the extended inventory; what the full main inventory cannot take goes to its extra slots. */
class ExtendedInventoryTest {
    @Test
    void fullInventoryPicksUpIntoExtraSlotsShownByTheInventoryKey() {
        ServerPlayer p = player("Pocketer");
        p.m_6034_(40, p.m_20186_(), 40);
        // The two ticks let the dropped kunai be picked up before the screen is read.
        run("as Pocketer key escape", "as Pocketer click 127 119", "as Pocketer click 213 195",
                "as Pocketer drop shukakureborn:kunai 616", "tick 2");
        List<String> out = run("as Pocketer key key.shukakureborn.open_custom_inv", "as Pocketer screen");
        assertTrue(out.contains("[screen] CustomInventoryScreen Инвентарь"), out::toString);
        // A slot range lists one shared content: every slot from 0 to 28 holds 16 kunai.
        assertTrue(out.contains("[slots 0-28] 16 shukakureborn:kunai"), "main grid full, extra slots 0-1 full: " + out);
        assertTrue(out.contains("[slots 29] 8 shukakureborn:kunai"), "the rest in extra slot 2: " + out);
        // The slot ranges listed after 29 must hold nothing.
        assertTrue(out.contains("[slots 39-61] empty"), "armour, offhand and pockets empty: " + out);
    }
}
