/*
 * Plays each Aburame technique from the hotbar against a second player and checks a visible
 * effect. It also checks that the insect shield absorbs most of a blow and that a caster of
 * another clan is refused. A separate test checks that slowing techniques lift their slow once the
 * target changes dimension. Every scenario gets its own pair of players from pair, and the shared
 * counter keeps their names and positions apart.
 */
package com.welbevo.shukakureborn.common.clans.aburame;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.*;
import com.welbevo.shukakureborn.common.genjutsu.world.ModDimensions;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;
import com.welbevo.shukakureborn.util.TeleportUtil;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Each Aburame technique, cast from the hotbar by an Aburame facing a second player, hurts it, affects it or puts its insects by it; the shield takes most of a blow; another clan is refused. */
class AburameTechniquesTest {
    /**
     * Counts pairs made across both tests; each pair's index becomes part of its player names and
     * its x position.
     */
    private static int n;

    @Test
    void eachTechniqueActsOnItsTarget() {
        // Each id gets a fresh caster and target, so effects from one technique cannot count
        // toward the next.
        List<ResourceLocation> all = List.of(BousuiNoJin.ID, MushiKameCocoonJutsu.ID, MushitatsumakiJutsu.ID, DokumushiNoJutsu.ID,
                MushiBunshinNoJutsu.ID, DokujinNoJutsu.ID, KodokuNoJutsu.ID);
        for (ResourceLocation id : all) {
            ServerPlayer[] pair = pair("Абураме");
            ServerPlayer target = pair[1];
            float health = target.m_21223_();
            // The cocoon only acts on a target that has chakra to drain, so this target is given
            // Endurance 10 and 100 chakra before the cast.
            if (id.equals(MushiKameCocoonJutsu.ID)) { // the cocoon drains chakra and lets a target without any go
                IPlayerStats targetStats = cap(target, PlayerStatsProvider.CAPABILITY);
                targetStats.set(StatType.ENDURANCE, 10);
                targetStats.setChakra(100);
            }
            Hotbar.put(pair[0], 0, id);
            Hotbar.cast(pair[0], 0);
            // For the bite, the attack must land first, and health is read again after it.
            // Otherwise the hit itself, not the poison, would satisfy the check below.
            if (id.equals(DokumushiNoJutsu.ID)) { // the bite infects on a hit; the poison hurts after it
                run("as " + name(pair[0]) + " attack");
                health = target.m_21223_();
            }
            // Tracks the lowest health over 150 ticks instead of the final value, because the
            // target may regain health before the loop ends.
            float lowest = health;
            for (int t = 0; t < 150; t++) {
                run("tick 1");
                lowest = Math.min(lowest, target.m_21223_());
            }
            // Any one of three signs passes: health fell at some point, the target's collection
            // read through m_21220_ is not empty, or some non-player entity is within 6 blocks of
            // its box, for example its insects.
            boolean acted = lowest < health || !target.m_21220_().isEmpty()
                    || !target.m_9236_().m_6249_(target, target.m_20191_().m_82400_(6), e -> !(e instanceof Player)).isEmpty();
            assertTrue(acted, id + " acts on its target");
        }

        ServerPlayer[] shielded = pair("Абураме");
        Hotbar.put(shielded[0], 0, MushiKameNoJutsu.ID);
        Hotbar.cast(shielded[0], 0);
        assertTrue(MushiKameNoJutsu.isActive(shielded[0].m_20148_()));
        float health = shielded[0].m_21223_();
        // The attacker's base value is set to 10 for this hit. The shield takes 70%, so 3 of the
        // 10 reach the caster, which is the health drop asserted below.
        shielded[1].m_21204_().m_22146_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(10);
        run("as " + name(shielded[1]) + " look " + name(shielded[0]), "as " + name(shielded[1]) + " attack");
        assertEquals(health - 3, shielded[0].m_21223_(), 1e-4, "the insect shield takes 70% of the blow");

        ServerPlayer[] other = pair("Нара");
        Hotbar.put(other[0], 0, BousuiNoJin.ID);
        // Chakra is read before the cast; an unchanged value afterwards shows the Nara caster's
        // cast was refused before anything was spent.
        int chakra = cap(other[0], PlayerStatsProvider.CAPABILITY).getChakra();
        Hotbar.cast(other[0], 0);
        assertEquals(chakra, cap(other[0], PlayerStatsProvider.CAPABILITY).getChakra(), "another clan is refused");
    }

    @Test
    void aSlowedTargetThatChangesDimensionGetsItsSpeedBack() {
        for (ResourceLocation id : List.of(MushiKameCocoonJutsu.ID, DokujinNoJutsu.ID)) {
            ServerPlayer[] pair = pair("Абураме");
            ServerPlayer target = pair[1];
            // Reads the speed value before the cast, so the final check can require an exact
            // return to it rather than just an increase.
            double speed = target.m_21133_(Attributes.f_22279_);
            Hotbar.put(pair[0], 0, id);
            Hotbar.cast(pair[0], 0);
            // Allows 15 ticks for the slow to take hold before checking it.
            run("tick 15");
            assertTrue(target.m_21133_(Attributes.f_22279_) < speed, id + " slows its target");
            // Moves the slowed target into the genjutsu realm at the same coordinates; the 45
            // ticks that follow give the slow time to come off there.
            TeleportUtil.tp(target, level(ModDimensions.GENJUTSU_REALM), target.m_20185_(), target.m_20186_(), target.m_20189_(), 0, 0);
            run("tick 45");
            assertEquals(speed, target.m_21133_(Attributes.f_22279_), 1e-9, id + "'s slow comes off a target in another dimension");
        }
    }

    /** A caster of that clan, with chakra, facing a fresh second player 3 blocks away in a place of their own. */
    private static ServerPlayer[] pair(String clan) {
        // Post-increment gives each pair a distinct index. Pairs are placed 40 blocks apart on x,
        // so casts in one pair cannot reach another.
        int i = n++;
        ServerPlayer caster = player("Abu" + i), target = player("Tgt" + i);
        // Only the caster picks a clan through the menu; the target stays as it joined.
        run("as Abu" + i + " key escape", "as Abu" + i + " click " + clan, "as Abu" + i + " click Подтвердить");
        double y = caster.m_20186_();
        caster.m_6021_(300 + 40 * i, y, 300);
        target.m_6021_(300 + 40 * i, y, 303);
        IPlayerStats stats = cap(caster, PlayerStatsProvider.CAPABILITY);
        // Endurance 300 with 3000 chakra leaves enough chakra for any of the techniques to be
        // cast.
        stats.set(StatType.ENDURANCE, 300);
        stats.setChakra(3000);
        // Turns the caster toward the target so aimed techniques hit it.
        run("as Abu" + i + " look Tgt" + i);
        return new ServerPlayer[]{caster, target};
    }

    private static String name(ServerPlayer p) {
        return p.m_36316_().getName();
    }
}
