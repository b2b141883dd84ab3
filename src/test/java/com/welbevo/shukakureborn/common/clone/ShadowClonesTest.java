/*
 * Plays the shadow-clone item and the skill that uses it. The mouse wheel sets how many clones one
 * use makes, they appear only after the hand signs, and the patrol key turns patrol on and off for
 * all of them. The transfer technique hands a held water prison to a clone. The water prison cast
 * first stays held through the clone steps, so the transfer at the end has a prison to hand over.
 */
package com.welbevo.shukakureborn.common.clone;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
import com.welbevo.shukakureborn.common.jutsu.elements.water.WaterClonePrisonTransfer;
import com.welbevo.shukakureborn.common.jutsu.elements.water.WaterPrisonJutsu;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;
import com.welbevo.shukakureborn.common.jutsu.CloneJutsu;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Shadow clones: scrolling sets the count, the item spawns that many after its signs, the patrol key toggles them; a held water prison goes to a clone; the skill casts the item's technique. */
class ShadowClonesTest {
    @Test
    void chosenNumberOfClonesSpawnAndPatrol() {
        ServerPlayer ninja = player("Cloner");
        ServerPlayer victim = player("Drowned");
        run("as Cloner key escape", "as Cloner click Нара", "as Cloner click Подтвердить");
        ninja.m_6021_(40, ninja.m_20186_(), 40);
        // The victim stands 1.5 blocks away so the water prison catches it.
        victim.m_6021_(41.5, ninja.m_20186_(), 40);
        cap(ninja, PlayerStatsProvider.CAPABILITY).set(StatType.ENDURANCE, 100);
        cap(ninja, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        Hotbar.put(ninja, 0, WaterPrisonJutsu.ID);
        Hotbar.put(ninja, 1, WaterClonePrisonTransfer.ID);
        Hotbar.cast(ninja, 0);
        // Takes the first water prison within 8 blocks of the caster; the test relies on there
        // being only the one just cast.
        WaterPrisonEntity prison = ninja.m_284548_().m_6443_(WaterPrisonEntity.class, ninja.m_20191_().m_82400_(8), e -> true).get(0);
        assertEquals(0, prison.getPhase(), "the caster holds the prison");
        run("as Cloner hold shukakureborn:clonejutsu", "as Cloner scroll 1", "as Cloner scroll 1");
        // The count starts at 1, and each wheel step adds one, so two steps give 3.
        assertEquals(3, CloneJutsu.getCount(ninja.m_21205_()), "two wheel steps up from one");
        // The second use lands 20 ticks into the signs. It must not start a second set, which the
        // exact count of 3 below confirms.
        run("as Cloner use", "tick 20", "as Cloner use");
        assertEquals(0, clones(ninja).size(), "no clones before the hand signs end");
        run("tick 40");
        List<PlayerCloneEntity> clones = clones(ninja);
        assertEquals(3, clones.size(), "one set: a use during the signs starts no other");
        // Every clone must stand within 2.5 blocks of the player.
        for (PlayerCloneEntity c : clones) assertTrue(c.m_20270_(ninja) < 2.5, "around the player");
        run("as Cloner key key.shukakureborn.toggle_patrol");
        assertTrue(clones.stream().allMatch(PlayerCloneEntity::isPatrolActive));
        run("as Cloner key escape", "as Cloner key key.shukakureborn.toggle_patrol"); // V also opens the circular menu: close it first
        assertTrue(clones.stream().noneMatch(PlayerCloneEntity::isPatrolActive));
        run("as Cloner key escape");
        Hotbar.cast(ninja, 1);
        assertEquals(1, prison.getPhase(), "water_prison_transfer hands the prison to a clone");
        // The count is read before the skill cast, so exactly one more clone after 60 ticks shows
        // the skill runs the item's technique with a count of one.
        int before = clones(ninja).size();
        Hotbar.put(ninja, 2, new ResourceLocation("shukakureborn", "clonejutsu"));
        Hotbar.cast(ninja, 2);
        run("tick 60");
        assertEquals(before + 1, clones(ninja).size(), "the skill tree's shadow clone runs the item's technique, with one clone");
    }

    private static List<PlayerCloneEntity> clones(ServerPlayer owner) {
        // Searches a box grown by 32 around the owner and keeps only clones whose owner UUID
        // matches, so other players' clones are not counted.
        return owner.m_284548_().m_6443_(PlayerCloneEntity.class, owner.m_20191_().m_82400_(32.0), c -> owner.m_20148_().equals(c.getOwnerUUID()));
    }
}
