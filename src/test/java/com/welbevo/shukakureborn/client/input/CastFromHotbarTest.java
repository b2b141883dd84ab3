package com.welbevo.shukakureborn.client.input;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.jutsu.SubstitutionJutsu;
import com.welbevo.shukakureborn.common.jutsu.utility.SubstitutionHandler;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Combat mode (R), then a slot key casts the skill in that slot: chakra paid (less with Intellect), the skill acts, its cool-down runs. */
class CastFromHotbarTest {
    /** A fresh ninja with a clan, END 20 and INT 40, who learned the nodes and put them in slots 1.. through the loadout screen. */
    static ServerPlayer ninja(String name, String... nodes) {
        ServerPlayer p = op(name);
        run("as " + name + " key escape", "as " + name + " click 127 119", "as " + name + " click 213 195",
                "as " + name + " /srstats set ENDURANCE 20", "as " + name + " /srstats set INTELLECT 40");
        for (int i = 0; i < nodes.length; i++) {
            run("as " + name + " /srtree learn " + nodes[i], "as " + name + " key key.shukakureborn.open_skill_loadout",
                    "as " + name + " click 90 " + (50 + 20 * i), "as " + name + " click " + (160 + 22 * i) + " 174", "as " + name + " key escape");
        }
        run("as " + name + " key key.shukakureborn.toggle_combat", "as " + name + " tick 1");
        return p;
    }

    static void cast(ServerPlayer p, int slot) {
        run("as " + p.m_36316_().getName() + " key key.shukakureborn.use_slot_" + slot);
    }

    @Test
    void substitutionPaysOpensItsWindowAndCoolsDown() {
        ServerPlayer p = ninja("Subber", "tree/basic/substitution");
        IPlayerStats stats = cap(p, PlayerStatsProvider.CAPABILITY);
        stats.setChakra(100);
        cast(p, 1);
        assertEquals(95, stats.getChakra(), "6 chakra, 5 with INT 40");
        assertFalse(SkillCapability.getOrThrow(p).cdReady(SubstitutionJutsu.ID));
        run("tick 60");
        assertTrue(SubstitutionHandler.isActive(p), "the window opens after the hand signs");
        cast(p, 1);
        assertEquals(95, stats.getChakra(), "on cool-down: refused");
        run("tick 160");
        assertTrue(SkillCapability.getOrThrow(p).cdReady(SubstitutionJutsu.ID));
        stats.setChakra(4);
        cast(p, 1);
        assertEquals(4, stats.getChakra(), "not enough chakra: refused");
        assertTrue(SkillCapability.getOrThrow(p).cdReady(SubstitutionJutsu.ID));
    }
}
