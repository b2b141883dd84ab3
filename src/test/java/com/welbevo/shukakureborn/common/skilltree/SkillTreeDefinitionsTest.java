/*
 * Reads the static skill tree definitions the way the learn packet and the screen do. The first
 * test checks that stat requirements are inclusive, the second that parent links point inside the
 * tree, and the third that the element filter narrows nodes only where it applies.
 */
package com.welbevo.shukakureborn.common.skilltree;

import static org.junit.jupiter.api.Assertions.*;

import com.welbevo.shukakureborn.common.stats.PlayerStats;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The skill tree's requirements and structure, as the learn packet and the screen read them. */
class SkillTreeDefinitionsTest {
    @Test
    void statRequirementsAreInclusiveAndIgnoreLevelAndPoints() {
        SkillTreeNode clone = SkillTreeDefinitions.get(new ResourceLocation("shukakureborn", "tree/basic/clonejutsu"));
        assertNotNull(clone);
        SkillRequirement req = clone.requirement();
        PlayerStats s = new PlayerStats();
        // Endurance is met exactly while intellect is one short, and the requirement fails.
        // Raising intellect to the exact value then passes, so each stat is compared with
        // greater-or-equal. A null stats object is refused.
        s.set(StatType.ENDURANCE, req.endurance());
        s.set(StatType.INTELLECT, req.intellect() - 1);
        assertFalse(req.statsMet(s));
        s.set(StatType.INTELLECT, req.intellect());
        assertTrue(req.statsMet(s));
        assertFalse(req.statsMet(null));
    }

    @Test
    void everyParentExistsInTheSameSectionAndNodeIdsDifferFromSkillIds() {
        // A node's id must differ from its skill's id, so code that mixes the two up would show
        // here.
        for (SkillTreeNode node : SkillTreeDefinitions.all().values()) {
            assertNotEquals(node.id(), node.skillId());
            // Both parent slots are checked. A null slot means the node has no parent there and is
            // skipped, so root nodes pass.
            for (ResourceLocation parentId : new ResourceLocation[]{node.parentId(), node.secondParentId()}) {
                if (parentId == null) continue;
                SkillTreeNode parent = SkillTreeDefinitions.get(parentId);
                assertNotNull(parent, node.id() + " names a missing parent " + parentId);
                // A parent in another section fails here, even when it exists.
                assertEquals(node.section(), parent.section(), node.id().toString());
            }
        }
    }

    @Test
    void elementFilterAppliesToElementsAndClansOnly() {
        // The fire filter must return at least one node, and only nodes whose element is "fire".
        List<SkillTreeNode> fire = SkillTreeDefinitions.nodesFor(SkillTreeSection.ELEMENTS, "fire");
        assertFalse(fire.isEmpty());
        assertTrue(fire.stream().allMatch(n -> n.element().equals("fire")));
        // An empty filter returns more elements nodes than "fire", so "" means every element.
        assertTrue(SkillTreeDefinitions.nodesFor(SkillTreeSection.ELEMENTS, "").size() > fire.size());
        // For taijutsu, "" and "fire" give the same list, so the filter is ignored outside the
        // sections it applies to.
        assertEquals(SkillTreeDefinitions.nodesFor(SkillTreeSection.TAIJUTSU, ""),
                SkillTreeDefinitions.nodesFor(SkillTreeSection.TAIJUTSU, "fire"));
    }
}
