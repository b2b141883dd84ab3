/*
 * Drives a running game session through text commands to check that effects play out over time.
 * Weak bleeding from the vacuum blade blocks healing, costs health and expires, and repeated
 * applyBleed calls climb from weak through medium to heavy. Freeze from the poison smoke jutsu
 * sets FreezeMark and FreezeTimer, counts the timer down and then clears both. Poison from the
 * lethal smoke bomb counts down and kills, and restarts its count when cured and reapplied. The
 * lightning ball's stun holds a target in place, then frees it. The helpers spawn a zombie, place
 * a target ahead of a player, and turn an effect's m_19564_ value into text so that bleeding steps
 * can be compared as strings.
 */
package com.welbevo.shukakureborn.common.effect;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.client.input.CastFromHotbarTest;
import com.welbevo.shukakureborn.common.events.BleedingHandler;
import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The effects skills apply run their course on the target: bleeding and its escalation, freeze, poisoned, stun. */
class EffectsRunTheirCourseTest {
    /**
     * The spawn command's first output line is cut down to the digits after '#', and those digits
     * are the id looked up in the actor's level; a reply with no '#<digits>' stays whole, so
     * parseInt throws NumberFormatException.
     */
    static LivingEntity spawn(String actor) {
        String spawned = run("as " + actor + " spawn minecraft:zombie").get(0);
        return (LivingEntity) session().player(actor).m_9236_().m_6815_(Integer.parseInt(spawned.replaceAll(".*#(\\d+).*", "$1")));
    }

    /**
     * The target gets the reference player's x and y and a z 4 blocks higher; after one tick its
     * m_21153_ is set from m_21233_, so health checks start from a set value.
     */
    static ServerPlayer target(String name, ServerPlayer ahead) {
        ServerPlayer t = player(name);
        t.m_6034_(ahead.m_20185_(), ahead.m_20186_(), ahead.m_20189_() + 4);
        run("tick 1");
        t.m_21153_(t.m_21233_());
        return t;
    }

    /**
     * Returns "-" when m_21124_ finds no instance, so a snapshot such as "1--" reads as weak 1, no
     * medium, no heavy.
     */
    static String amp(LivingEntity e, MobEffect effect) {
        MobEffectInstance i = e.m_21124_(effect);
        return i == null ? "-" : String.valueOf(i.m_19564_());
    }

    @Test
    void bleedingBleedsEscalatesAndEnds() {
        ServerPlayer p = CastFromHotbarTest.ninja("Bleeder", "tree/elements/wind/wind_vacuum_blade");
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        ServerPlayer victim = target("Bled", p);
        CastFromHotbarTest.cast(p, "wind_vacuum_blade");
        run("tick 60", "as Bleeder attack", "tick 5");
        MobEffect weak = EffectsRegistry.WEAK_BLEEDING.get();
        assertEquals("0", amp(victim, weak), "the blade's cut bleeds");
        float health = victim.m_21223_();
        // A heal of 10 while bleeding must leave health exactly where it was.
        victim.m_5634_(10);
        assertEquals(health, victim.m_21223_(), "no healing while bleeding");
        run("tick 60");
        assertTrue(victim.m_21223_() < health, "bleeding hurts");
        // By now 265 ticks have passed since the hit, and weak bleeding must be gone.
        run("tick 200");
        assertFalse(victim.m_21023_(weak), "and ends");

        // The weak bleed has ended by this point, so the first applyBleed starts fresh. The
        // expected trace: calls 1-3 give weak 0, 1, 2; call 4 swaps in medium 0; calls 5-6 raise
        // medium to 2; call 7 swaps in heavy 0.
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BleedingHandler.applyBleed(victim);
            steps.add(amp(victim, weak) + amp(victim, EffectsRegistry.MEDIUM_BLEEDING.get()) + amp(victim, EffectsRegistry.HEAVY_BLEEDING.get()));
        }
        assertEquals(List.of("0--", "1--", "2--", "-0-", "-1-", "-2-", "--0"), steps, "weak 0-2, medium 0-2, then heavy");
    }

    @Test
    void freezeMarksCountsDownAndReleases() {
        ServerPlayer p = CastFromHotbarTest.ninja("Freezer");
        LivingEntity zombie = spawn("Freezer");
        run("as Freezer hold shukakureborn:poisonsmokejutsu", "as Freezer use");
        // Polls one tick at a time for freeze, up to about 200 ticks; if the cap is reached the
        // loop ends quietly and the assertions below report the failure.
        int t = 0;
        while (!zombie.m_21023_(EffectsRegistry.FREEZE.get()) && t++ < 200) run("tick 1");
        run("tick 2");
        assertTrue(zombie.getPersistentData().m_128471_("FreezeMark"), "frozen");
        int timer = zombie.getPersistentData().m_128451_("FreezeTimer");
        run("tick 10");
        // The timer drops by exactly one per tick, so 10 ticks lower it by 10.
        assertEquals(timer - 10, zombie.getPersistentData().m_128451_("FreezeTimer"));
        run("tick 400");
        assertFalse(zombie.m_21023_(EffectsRegistry.FREEZE.get()), "and wears off");
        // Checks that the key is gone, not just that its value is false.
        assertFalse(zombie.getPersistentData().m_128441_("FreezeMark"), "leaving no mark behind");
    }

    @Test
    void poisonKillsItsVictim() {
        ServerPlayer p = CastFromHotbarTest.ninja("Poisoner");
        ServerPlayer victim = target("Poisonee", p);
        // thrown at its own feet, the bomb stops there, 4 blocks from the victim and within its reach
        run("as Poisoner look 0 90", "as Poisoner hold shukakureborn:itemlethalsmokebomb", "as Poisoner use");
        // Polls up to about 100 ticks for the poison to land before the assertion.
        int t = 0;
        while (!victim.m_21023_(EffectsRegistry.POISONED.get()) && t++ < 100) run("tick 1");
        assertTrue(victim.m_21023_(EffectsRegistry.POISONED.get()));
        run("tick 150");
        // Poison must still be counting with the victim alive 150 ticks in, and must kill within
        // 150 more.
        assertTrue(victim.getPersistentData().m_128451_("PoisonTimer") > 0 && victim.m_6084_(), "the poison counts down");
        run("tick 150");
        assertTrue(victim.m_21224_(), "then the heart gives out");
    }

    @Test
    void aCuredPoisoningCountsAfreshWhenPoisonedAgain() {
        ServerPlayer victim = player("Cured");
        MobEffect poison = EffectsRegistry.POISONED.get();
        victim.m_7292_(new MobEffectInstance(poison, 400, 1));
        run("tick 150");
        victim.m_21195_(poison); // cured, as milk does
        victim.m_7292_(new MobEffectInstance(poison, 400, 1));
        run("tick 1");
        // Had the timer carried over from the first 150 ticks, it would not read 200 one tick
        // after the second application.
        assertEquals(200, victim.getPersistentData().m_128451_("PoisonTimer"), "the second poisoning's count starts from the top");
    }

    @Test
    void stunPinsTheTargetThenLetsGo() {
        ServerPlayer p = CastFromHotbarTest.ninja("Stunner", "tree/elements/lightning/lightning_ball");
        cap(p, PlayerStatsProvider.CAPABILITY).setChakra(1000);
        ServerPlayer victim = target("Stunned", p);
        CastFromHotbarTest.cast(p, "lightning_ball");
        // Polls up to about 200 ticks for the victim to gain f_19597_, the stun's visible sign.
        int t = 0;
        while (!victim.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_) && t++ < 200) run("tick 1");
        Vec3 at = victim.m_20182_();
        // A 3-block push on x is undone within one tick while stunned.
        victim.m_6034_(at.f_82479_ + 3, at.f_82480_, at.f_82481_);
        run("tick 1");
        assertEquals(at, victim.m_20182_(), "pinned where it was stunned");
        // After 80 ticks the same push sticks, yet f_19597_ lasts up to 100 ticks more.
        run("tick 80");
        victim.m_6034_(at.f_82479_ + 3, at.f_82480_, at.f_82481_);
        run("tick 1");
        assertNotEquals(at, victim.m_20182_(), "free again");
        run("tick 100");
        assertFalse(victim.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_), "its slowness wears off");
    }
}
