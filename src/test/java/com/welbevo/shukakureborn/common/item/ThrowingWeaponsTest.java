package com.welbevo.shukakureborn.common.item;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Thrown weapons fly as their entities and hurt a target for their damage, not again within their cool-down; the throw-mode key makes a kunai volley. */
class ThrowingWeaponsTest {
    /** Throws the held weapon at a fresh target 4 blocks ahead and gives the target's health after 3 ticks. */
    private static String throwAtTarget(String... after) {
        String target = run("as Thrower spawn shukakureborn:anim_test 4").get(0).split(" ")[2];
        run("as Thrower use", "tick 3");
        run(after);
        if (after.length > 0) {
            sleep();
            run("tick 1");
        }
        return run("as Thrower near").stream().filter(l -> l.contains(target + " ")).findFirst().orElse("gone").replaceAll(".* hp ", "");
    }

    private static void sleep() {
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void weaponsHitForTheirDamageAndTheKeyMakesAVolley() {
        ServerPlayer p = player("Thrower");
        p.m_6034_(-40, p.m_20186_(), -40);
        run("as Thrower key escape", "as Thrower click 127 119", "as Thrower click 213 195",
                "as Thrower drop shukakureborn:kunai 16", "tick 1");
        assertEquals("8.0/20.0", throwAtTarget(), "a kunai hits for 12");
        assertTrue(run("as Thrower use", "as Thrower near").stream().noneMatch(l -> l.contains("shukakureborn:kunai #")), "its cool-down holds the next throw");
        run("tick 20", "as Thrower key controls.change_throw", "as Thrower use");
        List<String> near = run("as Thrower near");
        assertEquals(3, near.stream().filter(l -> l.contains("shukakureborn:kunai #")).count(), "the volley: " + near);
        run("tick 20", "as Thrower hold shukakureborn:shuriken");
        assertEquals("10.0/20.0", throwAtTarget(), "a shuriken hits for 10");
        run("as Thrower hold shukakureborn:fuumashuriken");
        assertEquals("4.0/20.0", throwAtTarget(), "a fuuma shuriken hits for 16");
        run("as Thrower hold shukakureborn:fuumashurikencontrolled");
        assertEquals("16.0/20.0", throwAtTarget(), "the controlled fuuma hits as an arrow of its speed does (4)");
        run("tick 20", "as Thrower hold shukakureborn:fuumashurikencontrolled", "as Thrower look 180 5", "as Thrower use", "tick 30", "as Thrower look 0 0");
        assertTrue(p.m_150110_().f_35938_ && !p.m_150110_().f_35935_, "a steered fuuma that lands gives back building, not flying");
        run("as Thrower hold shukakureborn:explosionkunai");
        // The blast is timed on the wall clock and then handed to the server thread (EntityExplosionKunai), so it
        // lands on the first tick after the second has passed.
        assertEquals("13.0/20.0", throwAtTarget("# a second passes"), "the explosion kunai's hit, then its blast a second later");
    }
}
