/*
 * Learns one skill by command, opens the loadout with its key, and puts the skill into a combat
 * slot by clicking it in the list and then on the slot; clicking the same slot with nothing chosen
 * empties it again. The slot is checked both in the server capability and in the client player's
 * copy.
 */
package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.item.SkillItem;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The loadout key opens the loadout; a chosen learned skill clicked onto a slot fills it on both sides; an empty click clears it. */
class EquipCombatHotbarTest {
    static final ResourceLocation SUBSTITUTION = new ResourceLocation("shukakureborn", "substitution");

    @Test
    void chooseASkillAndClickASlot() {
        ServerPlayer p = op("Equipper");
        run("as Equipper key escape", "as Equipper click 127 119", "as Equipper click 213 195", "as Equipper /srtree learn tree/basic/substitution",
                "as Equipper key key.shukakureborn.open_skill_loadout");
        // The first click chooses the skill in the list and the second drops it on the slot stored
        // at index 1 (shown as slot 2); screen returns the open screen's contents as text lines.
        List<String> shown = run("as Equipper click 90 50", "as Equipper click 182 174", "as Equipper screen");
        assertTrue(shown.contains("[screen] SkillLoadoutScreen Skill Loadout"), shown::toString);
        assertEquals(SUBSTITUTION, SkillItem.getSkillId(CombatHotbarProvider.get(p).getSlot(1)));
        assertEquals(SUBSTITUTION, SkillItem.getSkillId(cap(clientPlayer(p), CombatHotbarProvider.CAPABILITY).getSlot(1)), "synced to the client");
        assertEquals(2, shown.stream().filter(l -> l.contains("skill_id:\"shukakureborn:substitution\"")).count(), "in the list and in slot 2");

        // The same slot clicked again, now with no skill chosen, is cleared on both sides.
        run("as Equipper click 182 174");
        assertTrue(CombatHotbarProvider.get(p).getSlot(1).m_41619_());
        assertTrue(cap(clientPlayer(p), CombatHotbarProvider.CAPABILITY).getSlot(1).m_41619_());
    }
}
