package com.welbevo.shukakureborn.common.enchats;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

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
}
