/*
 * Keeps burn damage-over-time in the entity's persistent NBT. applyBurn writes a tick timer and a
 * per-hit damage under two keys, replacing any earlier burn, and the living-tick handler counts
 * that timer down. Every timer value divisible by 10 deals the stored damage and plays a sound,
 * and particles appear on each counted tick. Once the timer is no longer positive, both keys are
 * removed.
 */
package com.welbevo.shukakureborn.common.events;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ScarletBurnHandler {

    private static final String BURN_TIMER_KEY = "sr_scarlet_burn_timer";
    private static final String BURN_DAMAGE_KEY = "sr_scarlet_burn_damage_per_tick";
    private static final int DAMAGE_INTERVAL = 10; // Damage every 10 ticks (0.5s)

    public static void applyBurn(LivingEntity target, float totalDamage, int durationTicks) {
        if (target == null || !target.m_6084_()) return;
        
        // Overwrite any existing burn with the new duration and damage per interval
        int totalTicks = durationTicks / DAMAGE_INTERVAL;
        // Example: 12 total damage over 45 ticks gives 4 intervals of 3 damage. The timer then
        // passes 40, 30, 20 and 10, for four hits totalling 12. Durations under 10 still count as
        // one interval.
        if (totalTicks < 1) totalTicks = 1;
        float dmgPerTick = totalDamage / totalTicks;
        
        // Re-apply NBT
        target.getPersistentData().m_128405_(BURN_TIMER_KEY, durationTicks > 0 ? Math.max(durationTicks, DAMAGE_INTERVAL) : durationTicks);
        target.getPersistentData().m_128350_(BURN_DAMAGE_KEY, dmgPerTick);
        
        // Visuals
        target.m_20254_(durationTicks / 20); // Visual fire
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Returns when the level's f_46443_ flag is true, so the timer, damage and key removal
        // happen only when it is false.
        if (entity.m_9236_().f_46443_) return;
        
        if (entity.getPersistentData().m_128441_(BURN_TIMER_KEY)) {
            int timer = entity.getPersistentData().m_128451_(BURN_TIMER_KEY);
            float dmg = entity.getPersistentData().m_128457_(BURN_DAMAGE_KEY);
            
            if (timer > 0) {
                // Tick Damage & Particles
                if (timer % DAMAGE_INTERVAL == 0) {
                    // Apply burn damage
                    entity.m_6469_(entity.m_269291_().m_269549_(), dmg);
                    // Sound
                    entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 
                        SoundEvents.f_11936_, SoundSource.HOSTILE, 1.0f, 1.0f);
                }

                // Always emit fiery particles each tick
                if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                    double yMid = entity.m_20186_() + entity.m_20206_() * 0.55;
                    serverLevel.m_8767_(
                        ParticleTypes.f_123744_,
                        entity.m_20185_(), yMid, entity.m_20189_(),
                        4,
                        entity.m_20205_() * 0.35,
                        entity.m_20206_() * 0.28,
                        entity.m_20205_() * 0.35,
                        0.015
                    );
                    serverLevel.m_8767_(
                        ParticleTypes.f_123762_,
                        entity.m_20185_(), yMid + entity.m_20206_() * 0.25, entity.m_20189_(),
                        2,
                        entity.m_20205_() * 0.3,
                        entity.m_20206_() * 0.2,
                        entity.m_20205_() * 0.3,
                        0.01
                    );
                }
                
                // Decrement
                entity.getPersistentData().m_128405_(BURN_TIMER_KEY, timer - 1);
            } else {
                // Timer finished
                entity.getPersistentData().m_128473_(BURN_TIMER_KEY);
                entity.getPersistentData().m_128473_(BURN_DAMAGE_KEY);
            }
        }
    }
}
