/*
 * Learns skill-tree nodes two ways: by holding the mouse on a node in the open tree screen, and by
 * sending the learn packet straight from the client. The second test takes one node through
 * several refusals, missing parent, locked section, then unmet level and stats, and then meets
 * them all, checking that only the final request learns the node and takes a point.
 */
package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.network.C2SLearnSkillTreeNode;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The skill-tree key opens the tree; holding the mouse on an available node learns it and spends its point; an unmet node is refused. */
class LearnSkillTreeNodeTest {
    @Test
    void holdOnANodeLearnsIt() {
        ServerPlayer p = op("Learner");
        // Two points, so that learning one node leaves a visible remainder of 1.
        run("as Learner key escape", "as Learner click 127 119", "as Learner click 213 195", "as Learner /srskill points set 2",
                "as Learner key key.shukakureborn.open_skill_tree");
        SkillData data = SkillCapability.getOrThrow(p);
        // A press held on the node, not a plain click, is what learns it.
        List<String> shown = run("as Learner press 194 139 40", "as Learner screen");
        assertTrue(data.isLearned(new ResourceLocation("shukakureborn", "substitution")));
        assertEquals(1, data.getSkillPoints());
        assertTrue(shown.contains("[text] ✓ Изучено") && shown.contains("[text] Очков: 1"), shown::toString);
        assertTrue(SkillCapability.getOrThrow(clientPlayer(p)).isLearned(new ResourceLocation("shukakureborn", "substitution")), "synced");

        // The neighbouring node is held the same way; its requirements are not met by this player,
        // so the point count must stay at 1.
        run("as Learner press 258 139 40");
        assertFalse(data.isLearned(new ResourceLocation("shukakureborn", "clonejutsu")), "level 1, END 5 and INT 5 not met");
        assertEquals(1, data.getSkillPoints());
    }

    /** A client whose view is stale still cannot learn a node the server finds unmet: nothing is learned or spent. */
    @Test
    void theServerRefusesAnUnmetNode() {
        ServerPlayer p = op("Stale");
        run("as Stale /srskill points set 5");
        SkillData data = SkillCapability.getOrThrow(p);
        ResourceLocation clone = new ResourceLocation("shukakureborn", "clonejutsu");
        // Both requests go out before any check: clonejutsu lacks its learned parent, and
        // fire_dragon sits in a section that is not unlocked.
        for (String node : List.of("tree/basic/clonejutsu", "tree/elements/fire/fire_dragon")) {
            Host.onClient(Host.clientOf(p), () -> NetworkHandler.sendServer(new C2SLearnSkillTreeNode(new ResourceLocation("shukakureborn", node))));
        }
        assertFalse(data.isLearned(clone), "parent substitution not learned");
        assertFalse(data.isLearned(new ResourceLocation("shukakureborn", "fire_dragon")), "elements section locked");
        // With the parent learned by command, the only refusal left is the level and stat
        // requirement.
        run("as Stale /srtree learn tree/basic/substitution");
        Host.onClient(Host.clientOf(p), () -> NetworkHandler.sendServer(new C2SLearnSkillTreeNode(new ResourceLocation("shukakureborn", "tree/basic/clonejutsu"))));
        assertFalse(data.isLearned(clone), "level 1, END 5 and INT 5 not met");
        run("as Stale /srskill level 1", "as Stale /srstats set ENDURANCE 5", "as Stale /srstats set INTELLECT 5");
        Host.onClient(Host.clientOf(p), () -> NetworkHandler.sendServer(new C2SLearnSkillTreeNode(new ResourceLocation("shukakureborn", "tree/basic/clonejutsu"))));
        assertTrue(data.isLearned(clone));
        // Five points set, one spent on clonejutsu, leaves 4; substitution, learned by command,
        // spent none.
        assertEquals(4, data.getSkillPoints());
    }
}
