/*
 * Picks a clan through the picker's buttons by their labels, then checks the choice on the server,
 * on the client, and in the skill data, whose clan section the choice unlocks. A second pick is
 * then sent as a raw packet from the client, with no screen involved, to check that the server
 * itself refuses it.
 */
package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.network.C2SClanSelect;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.skill.SkillCapability;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Choosing a clan on the picker: set once, the clan section unlocked, both synced; a second choice is refused. */
class ChooseClanTest {
    @Test
    void pickedClanIsSetOnceAndSynced() {
        ServerPlayer chooser = player("Chooser");
        run("as Chooser key escape", "as Chooser click Абураме", "as Chooser click Подтвердить");
        assertNull(Host.clientOf(chooser).f_91080_, "confirming closes the picker");
        assertEquals(Clan.ABURAME, cap(chooser, NinjaDataProvider.CAPABILITY).getClan());
        assertEquals(Clan.ABURAME, cap(clientPlayer(chooser), NinjaDataProvider.CAPABILITY).getClan(), "synced to the client");
        assertTrue(SkillCapability.get(chooser).isSectionUnlocked("clan"));
        assertTrue(SkillCapability.get(clientPlayer(chooser)).isSectionUnlocked("clan"), "skill data synced");

        // Sent on the client thread as a packet, so the refusal being checked is the server's and
        // not the picker's.
        Host.onClient(Host.clientOf(chooser), () -> NetworkHandler.sendServer(new C2SClanSelect(Clan.NARA.getId())));
        assertEquals(Clan.ABURAME, cap(chooser, NinjaDataProvider.CAPABILITY).getClan(), "a second choice is refused");
    }
}
