/*
 * Tests both daily limiters on a bare ServerPlayer built over a new MinecraftServer, with no
 * session. Each limiter counts successes in the player's persistent data up to its CAP. It then
 * refuses for a 24-hour window that starts at the success reaching the cap. Writing the window's
 * start time back past a day makes the limiter start afresh with a count of 0.
 */
package com.welbevo.shukakureborn.common.stats;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The training and gameplay daily limiters: count, 24 h cool-down window, reset. */
class DailyLimitersTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY_MS = 86_400_000L;

    /**
     * A random UUID per call gives each test its own player, so counts never carry over between
     * tests.
     */
    private static ServerPlayer player() {
        MinecraftServer server = new MinecraftServer();
        return new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.randomUUID(), "Tester"));
    }

    @Test
    void trainingAllowsThreeSessionsThenCoolsDownForADay() {
        ServerPlayer sp = player();
        // The loop runs CAP times, and the assertion after it fixes CAP at 3.
        for (int i = 0; i < TrainingDailyLimiter.CAP; i++) {
            assertTrue(TrainingDailyLimiter.canStart(sp));
            TrainingDailyLimiter.markSuccess(sp);
        }
        assertEquals(3, TrainingDailyLimiter.used(sp));
        assertFalse(TrainingDailyLimiter.canStart(sp));
        long left = TrainingDailyLimiter.cooldownRemainingMs(sp);
        // The lower bound allows up to a minute of wall-clock time between the third success and
        // the read.
        assertTrue(left > DAY_MS - 60_000 && left <= DAY_MS, "cool-down counts 24 h from the third success: " + left);

        TrainingDailyLimiter.markSuccess(sp);
        assertEquals(3, TrainingDailyLimiter.used(sp), "a success during the cool-down is not counted");

        // The key name must match the one TrainingDailyLimiter reads. A start one millisecond more
        // than a day ago puts the window just past expiry.
        sp.getPersistentData().m_128356_("sr_train_cdStartMs", System.currentTimeMillis() - DAY_MS - 1);
        assertEquals(0, TrainingDailyLimiter.cooldownRemainingMs(sp));
        assertTrue(TrainingDailyLimiter.canStart(sp), "an expired window starts afresh");
        assertEquals(0, TrainingDailyLimiter.used(sp));
    }

    @Test
    void gameplayCountsEachStatOnItsOwnAndNeverIntellect() {
        ServerPlayer sp = player();
        // Gameplay counts are kept per stat; here STRENGTH alone is pushed to CAP.
        for (int i = 0; i < GameplayDailyLimiter.CAP; i++) {
            assertTrue(GameplayDailyLimiter.canGain(sp, StatType.STRENGTH));
            GameplayDailyLimiter.markGain(sp, StatType.STRENGTH);
        }
        assertFalse(GameplayDailyLimiter.canGain(sp, StatType.STRENGTH));
        assertTrue(GameplayDailyLimiter.cooldownRemainingMs(sp, StatType.STRENGTH) > DAY_MS - 60_000);
        assertTrue(GameplayDailyLimiter.canGain(sp, StatType.SPEED), "other stats keep their own count");
        assertEquals(0, GameplayDailyLimiter.used(sp, StatType.SPEED));

        // INTELLECT is refused even with a zero count, and a markGain for it leaves the count at
        // 0.
        assertFalse(GameplayDailyLimiter.canGain(sp, StatType.INTELLECT));
        GameplayDailyLimiter.markGain(sp, StatType.INTELLECT);
        assertEquals(0, GameplayDailyLimiter.used(sp, StatType.INTELLECT));

        // sr_gp_str_cdStartMs is the STRENGTH window's own key, and backdating it resets only that
        // stat.
        sp.getPersistentData().m_128356_("sr_gp_str_cdStartMs", System.currentTimeMillis() - DAY_MS - 1);
        assertTrue(GameplayDailyLimiter.canGain(sp, StatType.STRENGTH));
        assertEquals(0, GameplayDailyLimiter.used(sp, StatType.STRENGTH));
    }
}
