/*
 * Both tests go through trap. It picks Учиха in the menu for the caster, sets the caster and
 * victim 5 blocks apart on x, arms DemonicIllusionJutsu from hotbar slot 0 and waits for the
 * victim to look at the caster. That look spawns a BodyDummyEntity at the victim and puts the
 * victim's client into the illusion. trap then moves both players off the start point. The tests
 * check that the caster's hit ends the illusion, removes the dummy and returns the victim, even
 * when the victim respawns during the exit.
 */
package com.welbevo.shukakureborn.common.genjutsu;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.genjutsu.GenjutsuVictimState;
import com.welbevo.shukakureborn.common.genjutsu.entity.BodyDummyEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;
import com.welbevo.shukakureborn.common.jutsu.DemonicIllusionJutsu;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Demonic illusion: the first player to look at the armed caster is caught; a hit ends it and returns the victim. */
class GenjutsuTest {
    @Test
    void lookingAtTheArmedCasterTrapsTheVictimUntilHurt() {
        ServerPlayer caster = player("Illusionist");
        ServerPlayer victim = player("Dreamer");
        BodyDummyEntity dummy = trap(caster, victim, 80);
        // Four IllusionHumanEntity instances exist on the victim's client world.
        assertEquals(4, count(Host.clientOf(victim).f_91073_, IllusionHumanEntity.class));

        float health = victim.m_21223_();
        run("as Illusionist look Dreamer", "as Illusionist attack");
        assertTrue(victim.m_21223_() < health, "the breaking hit still hurts");
        run("tick 10");
        assertFalse(GenjutsuVictimState.isVictim(), "a hit breaks the illusion");
        assertTrue(dummy.m_213877_());
        // The start was x 85, z 80; the victim comes back to that block's centre, +0.5 on each
        // axis.
        assertEquals(85.5, victim.m_20185_(), 1e-6, "back to the start point");
        assertEquals(80.5, victim.m_20189_(), 1e-6);
    }

    @Test
    void aVictimWhoDiesDuringTheExitFadeStillLeavesTheIllusion() {
        BodyDummyEntity dummy = trap(player("Mesmer"), player("Sleeper"), 110);
        // The respawn comes right after the breaking hit, inside the 10 ticks the exit takes.
        run("as Mesmer look Sleeper", "as Mesmer attack", "as Sleeper respawn", "tick 10");
        assertFalse(GenjutsuVictimState.isVictim(), "the respawned client leaves the illusion");
        assertTrue(dummy.m_213877_(), "the body dummy is removed");
    }

    /** The victim caught at (85, z) and its client in the illusion, the caster beside it within reach. */
    private static BodyDummyEntity trap(ServerPlayer caster, ServerPlayer victim, double z) {
        // The caster's profile name is used to build every command run as the caster.
        String c = caster.m_36316_().getName();
        run("as " + c + " key escape", "as " + c + " click Учиха", "as " + c + " click Подтвердить");
        double y = caster.m_20186_();
        caster.m_6021_(80, y, z);
        victim.m_6021_(85, y, z);
        IPlayerStats stats = cap(caster, PlayerStatsProvider.CAPABILITY);
        // ENDURANCE 100 and chakra 1000 are set before the cast.
        stats.set(StatType.ENDURANCE, 100);
        stats.setChakra(1000);
        Hotbar.put(caster, 0, DemonicIllusionJutsu.ID);
        Hotbar.cast(caster, 0);
        run("tick 2");
        // Casting only arms the jutsu; no dummy exists until someone looks.
        assertEquals(0, count(victim.m_284548_(), BodyDummyEntity.class), "nobody looked yet");

        run("as " + victim.m_36316_().getName() + " look " + c, "tick 1");
        // The dummy is the first one within the victim's box grown by 1; if none is there, get(0)
        // throws.
        BodyDummyEntity dummy = victim.m_284548_().m_6443_(BodyDummyEntity.class, victim.m_20191_().m_82400_(1), e -> true).get(0);
        run("tick 45");
        assertTrue(GenjutsuVictimState.isVictim(), "the victim's client is in the illusion");

        // Moving the victim 4 blocks on z means a later return to z 80.5 can only come from the
        // illusion ending.
        victim.m_6021_(85, y, z + 4);
        caster.m_6021_(86.5, y, z + 5.5); // clear of the illusions around the start point
        return dummy;
    }
}
