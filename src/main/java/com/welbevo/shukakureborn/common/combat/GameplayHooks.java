/*
 * Turns gameplay into stat progress on the server: melee hits dealt feed STRENGTH, damage taken
 * feeds ENDURANCE and distance run on the ground feeds SPEED. Each handler first calls ensureDay
 * for the current world day and then adds fractional scale to the stat's StatProgress. It awards a
 * point only when GameplayDailyLimiter allows it, and then marks the gain and syncs the stats. Run
 * tracking keeps the last position per player UUID in LAST_POS between ticks.
 */
package com.welbevo.shukakureborn.common.combat;

import com.welbevo.shukakureborn.common.stats.GameplayDailyLimiter;
import com.welbevo.shukakureborn.common.stats.GameplayProgression;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatOps;
import com.welbevo.shukakureborn.common.stats.StatProgress;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GameplayHooks {

    // Позиции для трекинга скорости
    private static final Map<UUID, Last> LAST_POS = new ConcurrentHashMap<>();

    /** Урон в ближнем бою: Strength. Лимит в сутки. */
    @SubscribeEvent
    public static void onDealDamage(LivingDamageEvent e) {
        // Only server players who caused the hit count, and only melee-type sources reach the stat
        // code.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;

        // Считаем только прямой ближний удар
        if (!e.getSource().m_276093_(DamageTypes.f_268464_)) return;

        sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
            long day = GameplayProgression.worldDay(sp.m_9236_().m_46468_());
            // ensureDay runs before any limit check so the day's counters roll over before they
            // are read.
            GameplayProgression.ensureDay(sp, stats, ProgressMethod.GAMEPLAY, day);

            if (!GameplayProgression.canGain(sp, stats, ProgressMethod.GAMEPLAY, StatType.STRENGTH)) return;

            // Сколько «ударов» нужно на очко, зависит от текущего уровня
            int req = GameplayProgression.requiredHitsForNextPoint(stats.getStrength());

            // Накапливаем прогресс
            StatProgress s = stats.gameplay().get(StatType.STRENGTH);
            // With req at 20, twenty hits add 1.0 of scale; req is read again on each hit, so a
            // rise in strength changes the rate for later hits.
            s.addScale(1f / req); // каждый удар даёт 1/req

            // Авто‑проверка дневного лимита и присуждение
            if (GameplayDailyLimiter.canGain(sp, StatType.STRENGTH)) {
                // markGain and the sync run only when a point was actually awarded.
                if (GameplayProgression.tryAwardPoint(sp, stats, ProgressMethod.GAMEPLAY, StatType.STRENGTH)) {
                    GameplayDailyLimiter.markGain(sp, StatType.STRENGTH);
                    StatOps.applyAndSync(sp, stats);
                }
            }
        });
    }

    /** Получение урона: Endurance. Лимит в сутки. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        float got = e.getAmount();
        // Zero or negative damage adds nothing.
        if (got <= 0) return;

        // died compares the incoming amount with m_21223_ before the capability is read, and
        // ensureDay still runs for a fatal hit before the early return.
        boolean died = got >= sp.m_21223_();

        sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
            long day = GameplayProgression.worldDay(sp.m_9236_().m_46468_());
            GameplayProgression.ensureDay(sp, stats, ProgressMethod.GAMEPLAY, day);

            if (died) return; // при смерти не прокачиваем

            if (!GameplayProgression.canGain(sp, stats, ProgressMethod.GAMEPLAY, StatType.ENDURANCE)) return;

            int need = GameplayProgression.damageNeededPerEndurancePoint();
            StatProgress s = stats.gameplay().get(StatType.ENDURANCE);
            // Progress is proportional to damage: if need were 50, a 10.0 hit would add 0.2 of
            // scale.
            s.addScale((got / (float) need));

            if (GameplayDailyLimiter.canGain(sp, StatType.ENDURANCE)) {
                if (GameplayProgression.tryAwardPoint(sp, stats, ProgressMethod.GAMEPLAY, StatType.ENDURANCE)) {
                    GameplayDailyLimiter.markGain(sp, StatType.ENDURANCE);
                    StatOps.applyAndSync(sp, stats);
                }
            }
        });
    }

    /** Регулярный тик: проверяем перемещение (скорость) и начисляем Speed. Лимит в сутки. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase counts, so each player is sampled once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;

        sp.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
            long day = GameplayProgression.worldDay(sp.m_9236_().m_46468_());
            GameplayProgression.ensureDay(sp, stats, ProgressMethod.GAMEPLAY, day);

            // Считаем только бег по земле (без элитр/воды) и при движении вперёд
            boolean running = sp.m_20096_() && !sp.m_20069_() && !sp.m_21255_()
                    && (sp.m_20142_() || sp.f_20902_ > 0); // sprint или W
            UUID id = sp.m_20148_();
            // Dropping the stored position whenever the player stops running makes a new run start
            // from its own first position rather than from where the last run ended.
            if (!running) { LAST_POS.remove(id); return; }
            Last last = LAST_POS.get(id);
            double x = sp.m_20185_(), z = sp.m_20189_();
            // The first running tick only records a position and adds no progress.
            if (last == null) { LAST_POS.put(id, new Last(x,z)); return; }

            double dx = x - last.x, dz = z - last.z;
            // The position is updated before the distance check, so the next tick measures from
            // here.
            LAST_POS.put(id, new Last(x,z));
            double dist = Math.sqrt(dx*dx + dz*dz);
            if (dist <= 0) return;

            // Прогресс пропорционален пройденной дистанции
            StatProgress s = stats.gameplay().get(StatType.SPEED);
            // Each block of horizontal distance adds 0.033333335/100 of scale, so about 3000
            // blocks make 1.0.
            float addScale = (float) (dist * 0.033333335f / 100f);
            s.addScale(addScale);

            if (GameplayDailyLimiter.canGain(sp, StatType.SPEED)) {
                if (GameplayProgression.tryAwardPoint(sp, stats, ProgressMethod.GAMEPLAY, StatType.SPEED)) {
                    GameplayDailyLimiter.markGain(sp, StatType.SPEED);
                    StatOps.applyAndSync(sp, stats);
                }
            }
        });
    }

    /**
     * Horizontal-only snapshot; Y is not stored, so climbing or falling adds no distance.
     */
    private record Last(double x, double z) {}
}
