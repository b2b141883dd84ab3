/*
 * Makes a ninja who has learned fire dragon and sets its XP to 95 with the command. It then spawns
 * a zombie and kills it by casting fire dragon from the hotbar. The kill's 5 XP brings 95 to
 * exactly 100, so the result must be level 1, 0 XP left and 1 skill point, on both the server data
 * and the client's copy.
 */
package com.welbevo.shukakureborn.common.skill;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.input.CastFromHotbarTest;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Killing a hostile mob gives 5 ninja XP; reaching the level's XP raises the level, gives a skill point and syncs the client. */
class NinjaLevelFromKillsTest {
    @Test
    void aKillLevelsUp() {
        ServerPlayer p = CastFromHotbarTest.ninja("Hunter", "tree/elements/fire/fire_dragon");
        cap(p, com.welbevo.shukakureborn.common.stats.PlayerStatsProvider.CAPABILITY).setChakra(1000);
        run("as Hunter /srskill xp 95");
        String spawned = run("as Hunter spawn minecraft:zombie").get(0);
        // The spawn line's "#<digits>" is parsed as the entity id and looked up through the
        // player's level to get the zombie itself.
        LivingEntity zombie = (LivingEntity) p.m_9236_().m_6815_(Integer.parseInt(spawned.replaceAll(".*#(\\d+).*", "$1")));
        CastFromHotbarTest.cast(p, "fire_dragon");
        // Ten ticks give the dragon time to reach and kill the zombie. The info output is kept
        // only as the failure message for the next check.
        List<String> info = run("as Hunter tick 10", "as Hunter /srskill info");
        assertTrue(zombie.m_21224_(), "the fire dragon killed it");
        SkillData data = SkillCapability.getOrThrow(p);
        assertEquals(List.of(1, 0, 1), List.of(data.getNinjaLevel(), data.getNinjaXp(), data.getSkillPoints()), info::toString);
        // Reading the same fields from the client player's capability shows the level-up was sent
        // to the client.
        SkillData client = SkillCapability.getOrThrow(clientPlayer(p));
        assertEquals(List.of(1, 0, 1), List.of(client.getNinjaLevel(), client.getNinjaXp(), client.getSkillPoints()), "synced");
    }
}
