/*
 * Adjusts damage in two Forge events, server bus. Melee hits whose cause is a player gain the
 * player's meleeBonusDamage. Damage taken by a player is reduced by a phase-0 Mushi Kame swarm or
 * otherwise by the player's damageResist, never by both.
 */
package com.welbevo.shukakureborn.common.combat;

import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiKameShieldEntity;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameNoJutsu;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CombatHooks {

    @SubscribeEvent
    public static void onDealDamage(LivingDamageEvent e) {
        DamageSource src = e.getSource();
        // Only damage whose m_7639_ entity is a Player is boosted; mobs and sources with no such
        // entity pass through unchanged.
        if (!(src.m_7639_() instanceof Player p)) return;

        // ближнее усиление для ближнего удара игрока (melee)
        if (!src.m_276093_(DamageTypes.f_268464_)) return;

        p.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
            // The bonus is flat: a 6.0 hit with a 2.5 bonus becomes 8.5. Players without the stats
            // capability get no bonus.
            e.setAmount((float) (e.getAmount() + stats.meleeBonusDamage()));
        });
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;

        // Если активен Mushi Kame в фазе 0 — рой поглощает 70% урона
        if (!p.m_9236_().f_46443_ && MushiKameNoJutsu.isActive(p.m_20148_())) {
            // A null shield or a phase other than 0 falls through to the normal damageResist
            // reduction below.
            MushiKameShieldEntity shield = MushiKameNoJutsu.getShield(p.m_20148_());
            if (shield != null && shield.getPhase() == 0) {
                // The full incoming amount is kept so the swarm share can be computed after the
                // player's amount has been cut: a 10.0 hit leaves 3.0 on the player and 7.0 for
                // the swarm.
                float original = e.getAmount();
                // Игрок получает только 30%
                e.setAmount(original * 0.3f);

                // Рой поглощает остальное и начинает атаковать атакующего
                var src = e.getSource();
                if (!src.m_276093_(DamageTypes.f_268565_) && !src.m_276093_(DamageTypes.f_268448_)) {
                    // Обычный урон поглощается роем
                    shield.absorbDamage(original * 0.7f);
                } else {
                    // Два особых типа урона разрушают щит полностью
                    shield.destroyShield();
                }

                // Ищем реального атакующего (edge cases: стрелы, взрывы и т.п.)
                Entity directAttacker = src.m_7639_();
                // The attacker is taken from m_7639_ first and then m_7640_, so a living source is
                // found even when one of the two entities is not living.
                Entity indirectAttacker = src.m_7640_();
                LivingEntity swarmTarget = null;
                if (directAttacker instanceof LivingEntity le) {
                    swarmTarget = le;
                } else if (indirectAttacker instanceof LivingEntity le2) {
                    swarmTarget = le2;
                }
                // The player is never added as a swarm target, even for self-inflicted damage.
                if (swarmTarget != null && swarmTarget != p) {
                    shield.addSwarmTarget(swarmTarget);
                }
                // Returning here skips the damageResist step, so the 30% cut and the resist never
                // stack.
                return;
            }
        }

        // Снижение урона по показателю защиты
        p.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
            // Scales linearly: with a resist of 0.25, a 10.0 hit becomes 7.5.
            double mult = 1.0 - stats.damageResist();
            e.setAmount((float) (e.getAmount() * mult));
        });
    }
}
