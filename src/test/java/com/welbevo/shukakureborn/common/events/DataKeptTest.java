/*
 * Sets a player's rank, strength, learned skill, Uchiha progress and an extended-inventory kunai
 * through commands and the capability. It then checks them on the server player and its client
 * copy, first after a respawn and then after leaving and rejoining. assertKept holds the checks
 * shared by every stage. The rejoin also shows that the client drops its Uchiha table entry on
 * leave and refills it at login, and that a generated name appears in the info chat line and on
 * the profile screen.
 */
package com.welbevo.shukakureborn.common.events;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.clans.uchiha.UchihaClientData;
import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.capability.NinjaRank;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaDataProvider;
import com.welbevo.shukakureborn.common.inventory.ExtendedInventoryCapability;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeDefinitions;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The mod's player data outlives death and respawn, is saved when the player leaves (a new player's name generated at the first load), and reaches the client at login. */
class DataKeptTest {
    /**
     * Takes any Entity, so the same checks run on server players and on the copies from
     * clientPlayer.
     */
    private static void assertKept(Entity p, ResourceLocation skill) {
        assertEquals(Clan.UCHIHA, cap(p, NinjaDataProvider.CAPABILITY).getClan());
        assertEquals(NinjaRank.CHUNIN, cap(p, NinjaDataProvider.CAPABILITY).getRank());
        assertEquals(40, cap(p, PlayerStatsProvider.CAPABILITY).getStrength());
        assertTrue(cap(p, SkillCapability.CAPABILITY).isLearned(skill));
    }

    @Test
    void dataOutlivesDeathAndLeavingAndReachesTheClient() {
        ServerPlayer p = op("Keeper");
        ResourceLocation skill = SkillTreeDefinitions.get(new ResourceLocation("shukakureborn", "tree/basic/substitution")).skillId();
        run("as Keeper key escape", "as Keeper click 127 119", "as Keeper click 213 195", "as Keeper /srstats set STRENGTH 40",
                "as Keeper /srtree learn tree/basic/substitution", "as Keeper /sruchiha set 100", "as Keeper /srshinobi rank chunin");
        // The kunai goes straight into extended slot 0 rather than through a command, so finding
        // it later shows that the extended inventory is carried too.
        cap(p, ExtendedInventoryCapability.CAPABILITY).setStackInSlot(0, new ItemStack(ItemRegistry.kunai));

        run("as Keeper respawn", "tick 1");
        ServerPlayer respawned = player("Keeper");
        // Respawn yields a new player object, so the checks below show data copied across, not
        // merely left on the old object.
        assertNotSame(p, respawned);
        assertKept(respawned, skill);
        assertKept(clientPlayer(respawned), skill);
        assertEquals(100, cap(respawned, UchihaDataProvider.CAPABILITY).getAwakeningProgress());
        assertEquals(ItemRegistry.kunai, cap(respawned, ExtendedInventoryCapability.CAPABILITY).getStackInSlot(0).m_41720_());

        run("as Keeper leave");
        // Looked up by the respawned player's entity id after the leave.
        assertNull(UchihaClientData.PLAYERS.get(respawned.m_19879_()), "the client forgets what it was sent when it leaves");
        run("join Keeper");
        ServerPlayer back = player("Keeper");
        // Rejoining again yields a new object, so the data must come back from saved state.
        assertNotSame(respawned, back);
        assertKept(back, skill);
        assertEquals(100, cap(back, UchihaDataProvider.CAPABILITY).getAwakeningProgress());
        assertEquals(ItemRegistry.kunai, cap(back, ExtendedInventoryCapability.CAPABILITY).getStackInSlot(0).m_41720_());
        assertKept(clientPlayer(back), skill);
        // The client's table is filled for the rejoined entity's id at login.
        assertEquals(100, UchihaClientData.PLAYERS.get(back.m_19879_()).progress);
        // a new player's first load generates a name, shown by the info command and the profile
        String name = cap(back, NinjaDataProvider.CAPABILITY).getName();
        // The name must not be "Неизвестный".
        assertNotEquals("Неизвестный", name);
        List<String> shown = run("as Keeper /srshinobi info", "as Keeper key key.shukakureborn.open_circular_menu", "as Keeper click 213 70", "as Keeper screen");
        // Expected chat format: "Keeper [chat] <name>: клан Учиха".
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("Keeper [chat] " + name + ": клан Учиха")), shown::toString);
        assertTrue(shown.contains("[text] " + name), shown::toString);
    }
}
