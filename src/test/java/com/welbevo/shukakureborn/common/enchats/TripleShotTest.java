package com.welbevo.shukakureborn.common.enchats;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** A plain bow, drawn and let go, looses one arrow; a bow with the triple-shot enchantment looses three. */
class TripleShotTest {
    @Test
    void enchantedBowLoosesThreeArrows() {
        ServerPlayer p = player("Archer");
        p.m_6034_(-100, p.m_20186_(), 100);
        run("as Archer hold minecraft:bow", "as Archer use", "tick 20", "as Archer release");
        assertEquals(1, run("as Archer near").stream().filter(l -> l.startsWith("[near] entity.minecraft.arrow ")).count(), "a plain bow looses the game's one arrow");
        run("as Archer hold minecraft:bow", "as Archer enchant shukakureborn:triple_shot", "as Archer use", "tick 20", "as Archer release");
        List<String> near = run("as Archer near");
        assertEquals(3, near.stream().filter(l -> l.startsWith("[near] entity.minecraft.arrow ")).count(), near::toString);
    }

    @Test
    void tripleShotArrowsCannotBePickedUp() {
        ServerPlayer p = player("Fletcher");
        p.m_6034_(-100, p.m_20186_(), 300);
        // shot at the feet, the volley sticks where the archer stands; the release took no arrow, so none may be picked up
        run("as Fletcher hold minecraft:bow", "as Fletcher enchant shukakureborn:triple_shot", "as Fletcher look 0 70", "as Fletcher use", "tick 20", "as Fletcher release", "tick 20");
        assertEquals(0, p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42412_)).mapToInt(s -> s.m_41613_()).sum(), "arrows picked up");
        assertEquals(3, run("as Fletcher near").stream().filter(l -> l.startsWith("[near] entity.minecraft.arrow ")).count());
    }
}
