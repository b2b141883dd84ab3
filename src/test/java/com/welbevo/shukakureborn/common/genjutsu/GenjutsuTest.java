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
        run("as Illusionist key escape", "as Illusionist click Учиха", "as Illusionist click Подтвердить");
        double y = caster.m_20186_();
        caster.m_6021_(80, y, 80);
        victim.m_6021_(85, y, 80);
        IPlayerStats stats = cap(caster, PlayerStatsProvider.CAPABILITY);
        stats.set(StatType.ENDURANCE, 100);
        stats.setChakra(1000);
        Hotbar.put(caster, 0, DemonicIllusionJutsu.ID);
        Hotbar.cast(caster, 0);
        run("tick 2");
        assertEquals(0, count(victim.m_284548_(), BodyDummyEntity.class), "nobody looked yet");

        run("as Dreamer look Illusionist", "tick 1");
        BodyDummyEntity dummy = victim.m_284548_().m_6443_(BodyDummyEntity.class, victim.m_20191_().m_82400_(1), e -> true).get(0);
        run("tick 45");
        assertTrue(GenjutsuVictimState.isVictim(), "the victim's client is in the illusion");
        assertEquals(4, count(Host.clientOf(victim).f_91073_, IllusionHumanEntity.class));

        victim.m_6021_(85, y, 84);
        caster.m_6021_(86.5, y, 85.5); // clear of the illusions around the start point
        run("as Illusionist look Dreamer", "as Illusionist attack", "tick 10");
        assertFalse(GenjutsuVictimState.isVictim(), "a hit breaks the illusion");
        assertTrue(dummy.m_213877_());
        assertEquals(85.5, victim.m_20185_(), 1e-6, "back to the start point");
        assertEquals(80.5, victim.m_20189_(), 1e-6);
    }
}
