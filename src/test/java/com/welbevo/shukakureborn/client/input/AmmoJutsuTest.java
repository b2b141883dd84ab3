/*
 * Equips three ammo-loading jutsu on one ninja and, for each in turn, casts it, waits for the
 * load, then fires every loaded round one attack at a time. After each attack it checks that
 * exactly one new projectile of the expected class appeared and that the count kept under the
 * jutsu's persistent-data tag dropped by one on both server and client. A second test checks that
 * a vacuum blade passing through a mob still stops at a wall just behind it.
 */
package com.welbevo.shukakureborn.client.input;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneBullet;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBulletEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindShurikenEntity;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Ammo jutsu load their ammo when cast; each attack click fires one projectile, and the count left reaches the client. */
class AmmoJutsuTest {
    /**
     * One ammo jutsu: its skill path, the persistent-data tag holding its count, the count one
     * cast loads, and the entity class each shot spawns.
     */
    record Ammo(String skill, String tag, int loaded, Class<? extends Entity> projectile) {
    }

    @Test
    void castLoadsAndEachClickFiresOne() {
        ServerPlayer p = CastFromHotbarTest.ninja("Gunner", "tree/elements/wind/wind_vacuum_sphere", "tree/elements/wind/wind_vacuum_blade", "tree/elements/earth/stone_spit");
        // Enough chakra for all three casts in a row.
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        for (Ammo a : List.of(new Ammo("wind_vacuum_sphere", "sr_wind_ammo", 9, WindBulletEntity.class),
                new Ammo("wind_vacuum_blade", "sr_vacuum_blade_ammo", 3, WindShurikenEntity.class),
                new Ammo("stone_spit", "sr_stone_ammo", 6, EntityStoneBullet.class))) {
            CastFromHotbarTest.cast(p, a.skill());
            // Waits out the cast before the loaded count is read.
            run("tick 60");
            assertEquals(a.loaded(), p.getPersistentData().m_128451_(a.tag()), a.skill());
            assertEquals(a.loaded(), clientPlayer(p).getPersistentData().m_128451_(a.tag()), a.skill() + " on the client");
            // left is the count expected after the next shot, from loaded - 1 down to 0, so every
            // round is fired and the last shot leaves 0.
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

    @Test
    void aVacuumBladeThatCutsAMobStopsAtTheWallBehindIt() {
        ServerPlayer p = CastFromHotbarTest.ninja("Cutter", "tree/elements/wind/wind_vacuum_blade");
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        CastFromHotbarTest.cast(p, "wind_vacuum_blade");
        run("tick 60", "as Cutter look 0 0", "as Cutter spawn minecraft:zombie 4");
        // The block goes 5 along z from the player, who looks along z at yaw 0; the zombie spawned
        // at 4 stands one block in front of it.
        p.m_9236_().m_7731_(BlockPos.m_274561_(p.m_20185_(), 1, p.m_20189_() + 5), Blocks.f_50069_.m_49966_(), 3); // a wall a block behind the mob
        List<Entity> before = new ArrayList<>();
        // Blades already in the level are recorded so the one this attack fires can be told apart.
        for (Entity e : p.m_9236_().m_8583_()) if (e instanceof WindShurikenEntity) before.add(e);
        run("as Cutter attack");
        Entity blade = null;
        for (Entity e : p.m_9236_().m_8583_()) if (e instanceof WindShurikenEntity && !before.contains(e)) blade = e;
        // Within three ticks the blade must already be removed by the wall.
        run("tick 3");
        assertTrue(blade.m_213877_(), "the wall a step behind the mob stops the blade: " + blade.m_20182_());
    }
}
