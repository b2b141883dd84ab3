package com.welbevo.shukakureborn.common.enchats;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** A bow with the triple-shot enchantment, drawn and let go, looses three arrows. */
class TripleShotTest {
    @Test
    void enchantedBowLoosesThreeArrows() {
        ServerPlayer p = player("Archer");
        p.m_6034_(-100, p.m_20186_(), 100);
        run("as Archer hold minecraft:bow", "as Archer enchant shukakureborn:triple_shot", "as Archer use", "tick 20", "as Archer release");
        List<String> near = run("as Archer near");
        assertEquals(3, near.stream().filter(l -> l.startsWith("[near] entity.minecraft.arrow ")).count(), near::toString);
    }
}
