/*
 * Checks that a player's ninja profile and appearance survive the provider's serialize and
 * deserialize pair, and that loading a tag with unknown or absent entries falls back to defaults.
 * Each test reads through a fresh provider on the loading side, so the only way a value can arrive
 * there is through the tag.
 */
package com.welbevo.shukakureborn.common.capability;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** The ninja data saved with the player and loaded back, as the capability provider does it. */
class NinjaDataProviderTest {
    /**
     * Asks with a null side and throws IllegalStateException if the provider offers no NinjaData,
     * so a missing capability fails the test at once instead of surfacing later as a null.
     */
    private static NinjaData data(NinjaDataProvider provider) {
        return provider.getCapability(NinjaDataProvider.CAPABILITY, null).orElseThrow(IllegalStateException::new);
    }

    @Test
    void profileAndAppearanceSurviveSaveAndLoad() {
        NinjaDataProvider saved = new NinjaDataProvider();
        NinjaData d = data(saved);
        d.setName("Итачи");
        d.setClan(Clan.UCHIHA);
        d.setVillage(Village.KIRI);
        d.setRank(NinjaRank.JONIN);
        d.setRole(NinjaRole.MEDIC);
        d.setTeamNumber(7);
        d.setMissionCount(MissionRank.S, 3);
        d.setExamAttempts(2);
        d.setEyeShape("eyes/sharp");
        d.setPupilColor(0xFF0000);

        NinjaDataProvider loaded = new NinjaDataProvider();
        // The tag from serializeNBT on one provider is loaded into a separate, new provider, so
        // every value read below must have been written into the tag.
        loaded.deserializeNBT(saved.serializeNBT());
        NinjaData l = data(loaded);
        assertEquals("Итачи", l.getName());
        assertEquals(Clan.UCHIHA, l.getClan());
        assertTrue(l.hasClan());
        assertEquals(Village.KIRI, l.getVillage());
        assertEquals(NinjaRank.JONIN, l.getRank());
        assertEquals(NinjaRole.MEDIC, l.getRole());
        assertEquals(7, l.getTeamNumber());
        assertEquals(3, l.getMissionCount(MissionRank.S));
        assertEquals(2, l.getExamAttempts());
        assertEquals("eyes/sharp", l.getEyeShape());
        assertEquals(0xFF0000, l.getPupilColor());
    }

    @Test
    void unknownEnumsFallBackAndAMissingNameIsGenerated() {
        // A hand-built tag holds only two enum names that match no constant; every other entry is
        // absent, and the name and team checks below rely on that.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Rank", "HOKAGE");
        tag.m_128359_("Village", "ATLANTIS");
        NinjaDataProvider loaded = new NinjaDataProvider();
        loaded.deserializeNBT(tag);
        NinjaData l = data(loaded);
        // "HOKAGE" matches no NinjaRank, so loading keeps GENIN instead of failing; "ATLANTIS"
        // likewise ends as KONOHA.
        assertEquals(NinjaRank.GENIN, l.getRank());
        assertEquals(Village.KONOHA, l.getVillage());
        assertTrue(l.hasName());
        assertEquals(-1, l.getTeamNumber(), "a missing team number resets to none");
    }
}
