package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The menu key opens the ninja hub, whose profile icon shows the profile; the HUD shows health, chakra and stamina, which regenerates. */
class NinjaHubTest {
    @Test
    void hubOpensTheProfileAndTheHudShowsRegeneratingStamina() {
        ServerPlayer p = op("Hub");
        run("as Hub key escape", "as Hub click 127 119", "as Hub click 213 195", "as Hub /srstats set ENDURANCE 10");
        assertTrue(run("as Hub key key.shukakureborn.open_circular_menu", "as Hub screen").contains("[screen] CircularMenuScreen Circular Menu"));
        // the profile icon sits at the top of the ring; hovering the Strength bar shows today's count
        List<String> profile = run("as Hub click 213 70", "as Hub click 105 230", "as Hub screen");
        assertTrue(profile.contains("[screen] NinjaProfileScreen Профиль Ниндзя"), profile::toString);
        assertTrue(profile.containsAll(List.of("[text] Клан: Учиха", "[text] Ранг: Генин")), profile::toString);
        assertTrue(profile.stream().anyMatch(t -> t.endsWith("Очки сегодня: 0/3")), profile::toString);

        run("as Hub key escape");
        cap(p, PlayerStatsProvider.CAPABILITY).setStamina(50);
        List<String> hud = run("as Hub tick 2", "as Hub hud");
        assertTrue(hud.containsAll(List.of("[text] 20 / 200", "[text] 2 / 100", "[text] 54 / 150")), hud::toString);
    }
}
