/*
 * Throws three grenade items straight down from one player, and 25 ticks after each throw reads
 * the near and effects outputs. The plain grenade's entity appears, gives no effect, is unchanged
 * 20 ticks later, and its smoke particles reach the client. The poison and lethal variants give
 * freeze and poisoned. After 700 ticks nothing is left near.
 */
package com.welbevo.shukakureborn.common.entity;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Smoke grenades thrown at the feet settle and smoke; the poison and lethal ones give their effects to players inside. */
class SmokeGrenadesTest {
    /**
     * Near lines come before effect lines because the commands run in this order.
     */
    private static List<String> grenade(String item) {
        return run("as Smoker hold shukakureborn:" + item, "as Smoker use", "tick 25", "as Smoker near", "as Smoker effects");
    }

    @Test
    void grenadesSettleSmokeAndPoison() {
        ServerPlayer p = player("Smoker");
        p.m_6034_(100, p.m_20186_(), -100);
        // Pitch 90 aims the throws at the feet, so the player stands inside each cloud.
        run("as Smoker look 0 90");
        List<String> smoke = grenade("smokegrenade");
        assertTrue(smoke.stream().anyMatch(l -> l.startsWith("[near] shukakureborn:entitysmokegrenade ")), smoke::toString);
        assertTrue(smoke.stream().noneMatch(l -> l.startsWith("[effect]")), "plain smoke gives no effect: " + smoke);
        // The first line of the earlier output must come back unchanged from a later near command.
        assertEquals(smoke.subList(0, 1), run("tick 20", "as Smoker near"), "settled where it landed");
        assertTrue(clientPlayer(p).m_9236_().particles.stream().anyMatch(q -> q.type() == ParticleRegistry.SMOKE_PARTICLE.get()), "its cloud shows on the client");
        assertTrue(grenade("poisonsmokegrenade").stream().anyMatch(l -> l.startsWith("[effect] shukakureborn:freeze ")));
        assertTrue(grenade("itemlethalsmokebomb").stream().anyMatch(l -> l.startsWith("[effect] shukakureborn:poisoned ")));
        // The list must be empty, which also covers the poison and lethal grenades thrown earlier.
        run("tick 700");
        assertEquals(List.of(), run("as Smoker near"), "the smoke has cleared");
    }
}
