/*
 * Plays the Nara shadow bind from both sides. The caught player follows the caster and breaks free
 * by pressing the keys the HUD shows, the client lock lifts once the caster leaves, and a
 * shadow-charged kunai pins the player it lands beside. Each test places its players at its own
 * far-off coordinates so they cannot interfere.
 */
package com.welbevo.shukakureborn.common.clans.nara;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.input.MovementLockHandler;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneShurikenNoJutsu;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Kagemane: the caught player follows the caster, breaks free by pressing the keys shown with their progress; repeated use costs more. */
class NaraTest {
    @Test
    void shadowBindFollowsResistsAndTires() {
        ServerPlayer caster = player("Shikamaru"), target = player("Choji");
        run("as Shikamaru key escape", "as Shikamaru click Нара", "as Shikamaru click Подтвердить",
                "as Choji key escape", "as Choji click Абураме", "as Choji click Подтвердить");
        double y = caster.m_20186_();
        caster.m_6021_(500, y, 500);
        // Five blocks apart on z, so the target is within reach of the bind when it is cast.
        target.m_6021_(500, y, 505);
        IPlayerStats stats = cap(caster, PlayerStatsProvider.CAPABILITY);
        stats.set(StatType.ENDURANCE, 300);
        stats.setChakra(1000);
        Hotbar.put(caster, 0, KagemaneNoJutsu.ID);
        Hotbar.cast(caster, 0);
        // The chakra spent on the first cast is the difference from the 1000 just set; it is the
        // baseline for the cost growth checked at the end.
        int firstCost = 1000 - stats.getChakra();
        run("tick 2");
        assertTrue(KagemaneNoJutsu.isControlled(target.m_20148_()), "the nearest player is caught");

        // Moves the caster 2 blocks along x. Three ticks later the target's x must read 502 to
        // within 0.01, showing it copied the step.
        caster.m_6021_(502, y, 500);
        run("tick 3");
        assertEquals(502, target.m_20185_(), 0.01, "the caught player follows the caster's step");

        boolean progressShown = false;
        // Up to 40 presses, ending early once the bind is gone. The HUD lists the key to press as
        // a line of its own, and orElseThrow fails the test if none is shown while still caught.
        for (int i = 0; i < 40 && KagemaneNoJutsu.isControlled(target.m_20148_()); i++) {
            List<String> hud = run("as Choji hud");
            // The count pattern requires a first number from 1 upward, so a "0 / n" line does not
            // count as progress.
            progressShown |= hud.stream().anyMatch(t -> t.matches("\\[text\\] [1-9]\\d* / \\d+"));
            String key = hud.stream().filter(t -> t.matches("\\[text\\] [WASDQERF]")).findFirst().orElseThrow().substring(7);
            run("as Choji key " + key);
        }
        assertFalse(KagemaneNoJutsu.isControlled(target.m_20148_()), "pressing the shown keys breaks free");
        assertTrue(progressShown, "the caught player sees the progress");

        int cost = firstCost;
        // Three more uses, 101 ticks apart, each starting from 1000 chakra. The cost of the last
        // use is compared with the first.
        for (int use = 2; use <= 4; use++) {
            run("tick 101");
            stats.setChakra(1000);
            Hotbar.cast(caster, 0);
            cost = 1000 - stats.getChakra();
            // The second cast on the same slot releases the bind, so the next use starts a fresh
            // capture.
            Hotbar.cast(caster, 0); // released again
        }
        assertTrue(cost > firstCost, "the fourth use within minutes costs more: " + firstCost + " then " + cost);
    }

    @Test
    void theCaughtPlayerMovesAgainWhenTheCasterLeaves() {
        ServerPlayer caster = player("Shikaku"), target = player("Ino");
        run("as Shikaku key escape", "as Shikaku click Нара", "as Shikaku click Подтвердить");
        double y = caster.m_20186_();
        caster.m_6021_(500, y, -500);
        target.m_6021_(500, y, -495);
        cap(caster, PlayerStatsProvider.CAPABILITY).set(StatType.ENDURANCE, 300);
        cap(caster, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        Hotbar.put(caster, 0, KagemaneNoJutsu.ID);
        Hotbar.cast(caster, 0);
        run("tick 2");
        // MovementLockHandler reports a lock that the target's side holds while it is caught.
        assertTrue(MovementLockHandler.isLocked(), "the caught player is held still");
        // Removes the caster from the session; one tick later the lock must be lifted.
        run("as Shikaku leave", "tick 1");
        assertFalse(MovementLockHandler.isLocked(), "the caught player moves again once the caster has left");
    }

    @Test
    void aShadowChargedKunaiPinsThePlayerItLandsBy() {
        ServerPlayer caster = player("Shikadai"), target = player("Temari");
        run("as Shikadai key escape", "as Shikadai click Нара", "as Shikadai click Подтвердить",
                "as Temari key escape", "as Temari click Абураме", "as Temari click Подтвердить");
        double y = caster.m_20186_();
        caster.m_6021_(-500, y, 500);
        target.m_6021_(-500, y, 504);
        // Gives the caster a kunai, and the tick lets the hand hold it before charging.
        run("as Shikadai drop shukakureborn:kunai", "tick 1");
        cap(caster, PlayerStatsProvider.CAPABILITY).set(StatType.ENDURANCE, 300);
        cap(caster, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        Hotbar.put(caster, 0, KagemaneShurikenNoJutsu.ID);
        Hotbar.cast(caster, 0);
        // Sixty ticks make three seconds; the extra tick lets the charge complete, so exactly one
        // kunai reads as charged.
        run("tick 61");
        assertEquals(1, KagemaneShurikenNoJutsu.countChargedKunai(caster), "three seconds charge one kunai");

        run("as Shikadai key key.shukakureborn.toggle_combat", "as Shikadai look Temari feet", "as Shikadai use");
        // Exactly one shadow kunai entity near the caster shows the single charged kunai was
        // thrown as that entity.
        assertEquals(1, run("as Shikadai near").stream().filter(l -> l.contains("shukakureborn:shadow_kunai #")).count(), "the charged kunai flies as the shadow kunai");
        // Ten ticks let the kunai land before the target's HUD is checked for a key prompt.
        run("tick 10");
        assertTrue(run("as Temari hud").stream().anyMatch(t -> t.matches("\\[text\\] [WASDQERF]")), "the player beside its landing is pinned and shown a key to break free");
    }
}
