package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The skill-tree key opens the tree; holding the mouse on an available node learns it and spends its point; an unmet node is refused. */
class LearnSkillTreeNodeTest {
    @Test
    void holdOnANodeLearnsIt() {
        ServerPlayer p = op("Learner");
        run("as Learner key escape", "as Learner click 127 119", "as Learner click 213 195", "as Learner /srskill points set 2",
                "as Learner key key.shukakureborn.open_skill_tree");
        SkillData data = SkillCapability.getOrThrow(p);
        List<String> shown = run("as Learner press 194 139 40", "as Learner screen");
        assertTrue(data.isLearned(new ResourceLocation("shukakureborn", "substitution")));
        assertEquals(1, data.getSkillPoints());
        assertTrue(shown.contains("[text] ✓ Изучено") && shown.contains("[text] Очков: 1"), shown::toString);
        assertTrue(SkillCapability.getOrThrow(clientPlayer(p)).isLearned(new ResourceLocation("shukakureborn", "substitution")), "synced");

        run("as Learner press 258 139 40");
        assertFalse(data.isLearned(new ResourceLocation("shukakureborn", "clonejutsu")), "level 1, END 5 and INT 5 not met");
        assertEquals(1, data.getSkillPoints());
    }
}
