/*
 * Checks SkillData on its own, with no game session. A save and load round trip must keep learned
 * skills, the element, unlocked sections, level, points and a running cooldown. XP must also carry
 * across several levels.
 */
package com.welbevo.shukakureborn.common.skill;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The skill data saved with the player and loaded back, and the level-up rules it carries. */
class SkillDataTest {
    private static final ResourceLocation FIREBALL = new ResourceLocation("shukakureborn", "fire_dragon");

    @Test
    void learnedSkillsSectionsCountersAndCooldownsSurviveSaveAndLoad() {
        SkillData d = new SkillData();
        d.learn(FIREBALL);
        // "Fire" comes back as "fire", so the element is stored in lower case. Setting an element
        // also unlocks the elements section, as the check after loading expects.
        d.setChakraElement("Fire");
        d.unlockSection("taijutsu");
        d.setNinjaLevel(3);
        d.setSkillPoints(4);
        // A 40-tick cooldown started just before saving must still be running after loading.
        d.startCd(FIREBALL, 40);

        SkillData l = new SkillData();
        l.load(d.save());
        assertTrue(l.isLearned(FIREBALL));
        assertEquals("fire", l.getChakraElement());
        assertTrue(l.isSectionUnlocked("elements"), "an element unlocks the elements section");
        assertTrue(l.isSectionUnlocked("taijutsu"));
        assertFalse(l.isSectionUnlocked("medical"));
        assertEquals(3, l.getNinjaLevel());
        assertEquals(4, l.getSkillPoints());
        assertFalse(l.cdReady(FIREBALL));
    }

    @Test
    void xpCrossesSeveralLevelsAndEachGivesAPoint() {
        SkillData d = new SkillData();
        // Worked out: 250 minus 100 leaves 150 at level 1, then minus 120 leaves 30 at level 2.
        // The return value counts 2 levels gained, and each level gives one point.
        assertEquals(2, d.addNinjaXp(250), "100 then 120 XP for the first two levels");
        assertEquals(2, d.getNinjaLevel());
        assertEquals(30, d.getNinjaXp());
        assertEquals(2, d.getSkillPoints());
        // Asking to spend 3 points with only 2 fails and takes nothing away.
        assertFalse(d.spendSkillPoints(3));
        assertEquals(2, d.getSkillPoints(), "all or nothing");
    }
}
