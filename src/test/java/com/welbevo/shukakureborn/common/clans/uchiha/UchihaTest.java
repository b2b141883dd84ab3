/*
 * Follows an Uchiha player from awakening to copying. Progress crosses the threshold, the
 * sharingan key turns the eye on and drains chakra, a Nara player's cast is recorded for the
 * sharingan, and the copy technique takes that cast and spends it once. The same test checks that
 * the Uchiha-only fireball does nothing for a Nara caster.
 */
package com.welbevo.shukakureborn.common.clans.uchiha;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.clans.uchiha.SharinganCastRevealRenderer;
import com.welbevo.shukakureborn.common.clans.uchiha.jutsu.CopyingTechniqueJutsu;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.FireBreath;
import com.welbevo.shukakureborn.common.jutsu.elements.fire.UchihaGreatFireballJutsu;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Uchiha: awakening at its threshold, the sharingan key draining chakra, a nearby cast revealed and copied once; the great fireball only for Uchiha. */
class UchihaTest {
    @Test
    void awakenedSharinganRevealsAndCopiesANearbyCast() throws Exception {
        // The Uchiha is an operator, because the awakening progress below is set through the
        // /sruchiha command.
        ServerPlayer uchiha = op("Itachi");
        ServerPlayer other = player("Kisame");
        run("as Itachi key escape", "as Itachi click Учиха", "as Itachi click Подтвердить",
                "as Kisame key escape", "as Kisame click Нара", "as Kisame click Подтвердить");
        double y = uchiha.m_20186_();
        uchiha.m_6021_(120, y, 120);
        other.m_6021_(125, y, 120);
        for (ServerPlayer p : new ServerPlayer[]{uchiha, other}) {
            cap(p, PlayerStatsProvider.CAPABILITY).set(StatType.ENDURANCE, 100);
            cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        }

        // Progress 999 stays short of awakening; adding 1 reaches 1000, the threshold.
        run("as Itachi /sruchiha add 999");
        assertFalse(UchihaAPI.hasAwakened(uchiha));
        run("as Itachi /sruchiha add 1");
        assertTrue(UchihaAPI.hasAwakened(uchiha), "awakens at the threshold");

        IPlayerStats stats = cap(uchiha, PlayerStatsProvider.CAPABILITY);
        run("as Itachi key key.shukakureborn.toggle_sharingan");
        assertTrue(UchihaAPI.isSharinganActive(uchiha));
        int before = stats.getChakra();
        // With the sharingan on, 40 ticks are enough for the drain to show against the value read
        // just before.
        run("tick 40");
        assertTrue(stats.getChakra() < before, "the sharingan drains chakra while on");

        Hotbar.put(other, 0, UchihaGreatFireballJutsu.ID);
        Hotbar.cast(other, 0);
        // A cooldown still ready shows the fireball never ran for the Nara caster.
        assertTrue(SkillCapability.get(other).cdReady(UchihaGreatFireballJutsu.ID), "a Nara cannot cast the Uchiha fireball");

        Hotbar.put(other, 1, FireBreath.ID);
        Hotbar.cast(other, 1);
        // The reveal map is private and static in the renderer, so it is read through reflection.
        // A key equal to the caster's entity number shows its cast was recorded.
        Field f = SharinganCastRevealRenderer.class.getDeclaredField("REVEALS");
        f.setAccessible(true);
        assertTrue(((Map<?, ?>) f.get(null)).containsKey(other.m_19879_()), "the cast is revealed to the sharingan");

        Hotbar.put(uchiha, 0, CopyingTechniqueJutsu.ID);
        // The first cast of the copy technique takes the nearby fire breath. The second spends it,
        // clears the copied id, and starts fire breath's cooldown for the Uchiha.
        Hotbar.cast(uchiha, 0);
        assertEquals(FireBreath.ID, UchihaDataProvider.getOrNull(uchiha).getCopiedSkillId(), "copied");
        Hotbar.cast(uchiha, 0);
        assertNull(UchihaDataProvider.getOrNull(uchiha).getCopiedSkillId(), "cast once, then gone");
        assertFalse(SkillCapability.get(uchiha).cdReady(FireBreath.ID), "the copied fire breath ran for the Uchiha");
    }
}
