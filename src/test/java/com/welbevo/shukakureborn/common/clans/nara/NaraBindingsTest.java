/*
 * Casts each remaining Nara binding from the hotbar at a fresh Uchiha target and plays the
 * target's way out. The target polls its HUD for a key prompt, presses each key shown until none
 * remains, and checks that the press count rose above zero on the way. The shadow-kunai binding
 * first charges a held kunai and throws it at the target's feet.
 */
package com.welbevo.shukakureborn.common.clans.nara;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageKubiShibariJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageNuiNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneShurikenNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KokaKumoYuriJutsu;
import com.welbevo.shukakureborn.common.network.Hotbar;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The other Nara bindings, cast from the hotbar at a second player: each holds it and shows it the keys that free it. */
class NaraBindingsTest {
    /**
     * Grows across the loop so each binding gets its own player names and its own spot 40 blocks
     * further along x.
     */
    private static int n;

    @Test
    void eachBindingHoldsItsTargetAndPromptsResistance() {
        for (ResourceLocation id : List.of(KageKubiShibariJutsu.ID, KageNuiNoJutsu.ID, KokaKumoYuriJutsu.ID, KagemaneShurikenNoJutsu.ID)) {
            int i = n++;
            String c = "Nara" + i, t = "Bound" + i;
            ServerPlayer caster = player(c), target = player(t);
            run("as " + c + " key escape", "as " + c + " click Нара", "as " + c + " click Подтвердить",
                    "as " + t + " key escape", "as " + t + " click Учиха", "as " + t + " click Подтвердить");
            double y = caster.m_20186_();
            caster.m_6021_(700 + 40 * i, y, 700);
            target.m_6021_(700 + 40 * i, y, 702);
            IPlayerStats stats = cap(caster, PlayerStatsProvider.CAPABILITY);
            stats.set(StatType.ENDURANCE, 300);
            stats.setChakra(3000);
            // Full health before the cast, so a needle's 20 damage does not kill the target before
            // it can break free.
            target.m_21153_(target.m_21233_()); // at full health: a kage nui needle takes 20
            run("as " + c + " look " + t);
            Hotbar.put(caster, 0, id);
            // The shadow-kunai binding charges a kunai held in the hand, so the caster holds one
            // before casting.
            if (id.equals(KagemaneShurikenNoJutsu.ID)) run("as " + c + " hold shukakureborn:kunai");
            Hotbar.cast(caster, 0);
            if (id.equals(KagemaneShurikenNoJutsu.ID)) {
                // Sixty-one ticks leaves time for one charge before the held stack's tag is
                // checked.
                run("tick 61");
                assertTrue(caster.m_21205_().m_41784_().m_128471_(KagemaneShurikenNoJutsu.NBT_CHARGED), "the held kunai is charged");
                // R is both the combat toggle and the throw mode: the combat toggle set the kunai to a triple throw
                run("as " + c + " key controls.change_throw", "as " + c + " look " + t + " feet", "as " + c + " use");
            }
            String key = null;
            // Polls up to 30 ticks for the first prompt, because the binding may not take hold on
            // the tick of the cast.
            for (int k = 0; k < 30 && key == null; k++) key = shownKey(run("tick 1", "as " + t + " hud"));
            assertNotNull(key, id + ": the held player is shown a key to press");
            boolean progress = false;
            // Caps the presses at 60 so a binding that never releases fails the assertion instead
            // of looping forever.
            for (int k = 0; k < 60 && key != null; k++) {
                List<String> hud = run("as " + t + " key " + key, "as " + t + " hud");
                key = shownKey(hud);
                int at = hud.indexOf("[text] " + key);
                // Progress counts only when the line two after the key line does not start with "0
                // /", meaning at least one press has registered.
                progress |= key != null && !hud.get(at + 2).startsWith("[text] 0 /"); // the label, the prompt, then "presses / needed"
            }
            assertNull(key, id + ": pressing the shown keys frees the player");
            assertTrue(progress, id + ": the player sees the presses count up");
            assertTrue(target.m_6084_(), id + " " + target.m_21223_());
        }
    }

    /**
     * Returns the first HUD line that is exactly "[text] " plus one of the listed keys, minus its
     * seven-character prefix, or null when no key is shown. A null here is what the loops above
     * treat as freed.
     */
    private static String shownKey(List<String> hud) {
        return hud.stream().filter(l -> l.matches("\\[text\\] [WASDQERF]")).map(l -> l.substring(7)).findFirst().orElse(null);
    }
}
