/*
 * Places each block item on the ground three blocks ahead of the player and lists the
 * shukakureborn blocks in a fixed box around that spot, checking how many blocks each placement
 * fills and that breaking one block removes the whole structure. place returns the box listing one
 * tick after the use, and count matches a block id exactly, with or without state in braces.
 */
package com.welbevo.shukakureborn.common.block;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Blocks placed on the ground and broken by a player: multi-blocks by their footprint, two-high blocks, single blocks. */
class BlocksTest {
    private static List<String> place(String item, String x) {
        // Uses the item face up on the block below the target spot, shifted by x, so the structure
        // rises from ground level ahead of the player.
        run("as Builder hold shukakureborn:" + item, "as Builder useon ~" + x + " ~-1 ~3 up", "tick 1");
        // The box spans x -4 to 4, y 0 to 9 and the single z 3, which covers every structure
        // placed here.
        return run("as Builder blocks ~-4 ~ ~3 ~4 ~9 ~3");
    }

    private static long count(List<String> blocks, String block) {
        // Requiring ' id{' or a line ending in the id keeps training_post from also counting
        // training_post_part.
        return blocks.stream().filter(l -> l.contains(" shukakureborn:" + block + "{") || l.endsWith(" shukakureborn:" + block)).count();
    }

    @Test
    void blocksPlaceByTheirFootprintAndBreakAsOne() {
        ServerPlayer p = player("Builder");
        p.m_6034_(100, p.m_20186_(), 100);
        List<String> post = place("training_post", "");
        assertEquals(1, count(post, "training_post"));
        assertEquals(11, count(post, "training_post_part"), "3 wide, 4 high: " + post);
        // Equal listings mean the second placement, two blocks over, added nothing.
        assertEquals(post, place("training_post", "2"), "a second post whose footprint overlaps is not placed");
        run("as Builder break ~1 ~3 ~3");
        assertEquals(List.of(), run("as Builder blocks ~-4 ~ ~3 ~4 ~9 ~3"), "breaking a part breaks the whole post");

        List<String> fence = place("green_fence", "");
        assertEquals(12, fence.size(), fence::toString);
        run("as Builder break ~ ~ ~3");
        List<String> pole = place("electric_pole", "");
        assertEquals(List.of(1L, 8L), List.of(count(pole, "electric_pole"), count(pole, "electric_pole_part")), pole::toString);
        run("as Builder break ~ ~8 ~3");

        assertEquals(2, count(place("flag", ""), "flag"), "a flag is two high");
        run("as Builder break ~ ~1 ~3");
        assertEquals(2, count(place("wending_machine2", ""), "wending_machine2"), "so is a vending machine, placed where the flag was");
        run("as Builder break ~ ~ ~3");

        // The invisible light block goes at -1 and the lamp at 1, side by side, and both must
        // remain.
        place("invisible_light_block", "-1");
        List<String> decor = place("lamp", "1");
        assertEquals(List.of(1L, 1L), List.of(count(decor, "invisible_light_block"), count(decor, "lamp")), decor::toString);
    }
}
