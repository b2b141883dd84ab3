package com.welbevo.shukakureborn.client.input;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneBullet;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBulletEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindShurikenEntity;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Ammo jutsu load their ammo when cast; each attack click fires one projectile, and the count left reaches the client. */
class AmmoJutsuTest {
    record Ammo(String skill, String tag, int loaded, Class<? extends Entity> projectile) {
    }

    @Test
    void castLoadsAndEachClickFiresOne() {
        ServerPlayer p = CastFromHotbarTest.ninja("Gunner", "tree/elements/wind/wind_vacuum_sphere", "tree/elements/wind/wind_vacuum_blade", "tree/elements/earth/stone_spit");
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        for (Ammo a : List.of(new Ammo("wind_vacuum_sphere", "sr_wind_ammo", 9, WindBulletEntity.class),
                new Ammo("wind_vacuum_blade", "sr_vacuum_blade_ammo", 3, WindShurikenEntity.class),
                new Ammo("stone_spit", "sr_stone_ammo", 6, EntityStoneBullet.class))) {
            CastFromHotbarTest.cast(p, a.skill());
            run("tick 60");
            assertEquals(a.loaded(), p.getPersistentData().m_128451_(a.tag()), a.skill());
            assertEquals(a.loaded(), clientPlayer(p).getPersistentData().m_128451_(a.tag()), a.skill() + " on the client");
            for (int left = a.loaded() - 1; left >= 0; left--) {
                long before = count(p.m_9236_(), a.projectile());
                run("as Gunner attack");
                assertEquals(before + 1, count(p.m_9236_(), a.projectile()), a.skill() + " fires one");
                assertEquals(left, p.getPersistentData().m_128451_(a.tag()));
                assertEquals(left, clientPlayer(p).getPersistentData().m_128451_(a.tag()), "the count left reaches the client");
                run("tick 16");
            }
        }
    }
}
