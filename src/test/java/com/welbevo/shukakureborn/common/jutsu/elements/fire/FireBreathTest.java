/*
 * Casts fire breath straight through SkillRegistry and then steps the server one tick at a time,
 * recording the fb_phase value kept in the caster's persistent data. Endurance 100 and chakra 1000
 * are set first so that canCast is not refused for stats. The test passes only if the recorded
 * phases are exactly 0, 1, 2, 0 and the skill can be cast again afterwards, which shows the jet
 * ended by itself.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

/** Fire breath: after the hand seals it charges, jets, and ends by itself, freeing the caster. */
class FireBreathTest {
    @Test
    void breathChargesJetsAndEndsOnServerTicks() {
        ServerPlayer caster = op("Breather");
        IPlayerStats stats = cap(caster, PlayerStatsProvider.CAPABILITY);
        stats.set(StatType.ENDURANCE, 100);
        stats.setChakra(1000);
        ISkill breath = SkillRegistry.get(FireBreath.ID);
        assertTrue(breath.canCast(caster, new CastContext(InteractionHand.MAIN_HAND, caster.m_20154_())));
        breath.apply(caster, new CastContext(InteractionHand.MAIN_HAND, caster.m_20154_()));

        List<Integer> phases = new ArrayList<>();
        // 400 ticks bound the run. Only changes are recorded, so per-tick values such as
        // 0,0,1,1,2,2,0 collapse to [0,1,2,0]. A breath that never returns to 0 within the bound
        // leaves the list without its final 0 and fails.
        for (int i = 0; i < 400; i++) {
            run("tick 1");
            int phase = caster.getPersistentData().m_128451_("fb_phase");
            if (phases.isEmpty() || phases.get(phases.size() - 1) != phase) phases.add(phase);
        }
        assertEquals(List.of(0, 1, 2, 0), phases, "seals, charge, jet, then free again");
        // A second canCast that passes shows the ended breath no longer blocks the caster.
        assertTrue(breath.canCast(caster, new CastContext(InteractionHand.MAIN_HAND, caster.m_20154_())));
    }
}
