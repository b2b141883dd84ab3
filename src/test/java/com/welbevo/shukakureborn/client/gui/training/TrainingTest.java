package com.welbevo.shukakureborn.client.gui.training;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The hub's training page starts the mini-game, holding the mouse keeps the zone on the target, and success trains the stat, up to the day's limit. */
class TrainingTest {
    private static float gauge(Object screen, String name) throws ReflectiveOperationException {
        Field f = TrainingScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(screen);
    }

    /** The hub, its training icon, the scroll's opening (about 2.4 s), then the Strength button. */
    private static List<String> startStrength() {
        return run("as Trainee key key.shukakureborn.open_circular_menu", "as Trainee click 170 145", "as Trainee wait 2.5", "as Trainee click 455 181");
    }

    @Test
    void successTrainsStrengthAndTheLimitRefuses() throws Exception {
        ServerPlayer p = op("Trainee");
        Minecraft mc = Host.clientOf(p);
        run("as Trainee key escape", "as Trainee click 127 119", "as Trainee click 213 195");
        startStrength();
        assertInstanceOf(TrainingScreen.class, mc.f_91080_);
        // the player watches the gauge: holds the mouse while the zone is below the target, lets go above it, till the screen
        // closes; the window is resized while the result shows
        boolean resized = false;
        for (int t = 0; t < 800 && mc.f_91080_ instanceof TrainingScreen s; t++) {
            if (!resized && (resized = cap(p, PlayerStatsProvider.CAPABILITY).getStrength() == 1)) Host.onClient(mc, () -> s.m_6575_(mc, 400, 240));
            boolean below = gauge(s, "zoneCenter") + gauge(s, "zoneVel") * 0.25f < gauge(s, "targetPos");
            run(below ? "as Trainee press 100 100 1" : "as Trainee wait 0.05");
        }
        assertEquals(1, cap(p, PlayerStatsProvider.CAPABILITY).getStrength(), "one result: the resize started no second game");
        assertEquals(1, cap(clientPlayer(p), PlayerStatsProvider.CAPABILITY).getStrength());

        p.getPersistentData().m_128405_("sr_train_count", 3);
        run("as Trainee wait 4");
        List<String> shown = startStrength();
        run("as Trainee wait 0.1");
        assertFalse(mc.f_91080_ instanceof TrainingScreen, "past the day's limit the server opens no mini-game");
        assertTrue(shown.contains("Trainee [actionbar] Персонаж утомился. Попробуй завтра."), shown::toString);
    }
}
