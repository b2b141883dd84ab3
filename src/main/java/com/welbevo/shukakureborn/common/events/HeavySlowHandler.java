/*
 * Applies a timed heavy slow to living entities. applySlow stores a tick countdown in the entity's
 * persistent data and adds a fixed speed modifier. onLivingTick counts the timer down on the
 * server and calls removeSlow when it runs out, which deletes both the timer and the modifier. The
 * fixed SLOW_UUID is how each step finds the modifier.
 */
package com.welbevo.shukakureborn.common.events;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HeavySlowHandler {
    private static final UUID SLOW_UUID = UUID.fromString("c8c41596-3866-4025-9521-26766651434f");
    private static final String SLOW_TIMER_KEY = "sr_heavy_slow_timer";
    /**
     * MULTIPLY_TOTAL with -0.80 scales the final speed by 0.2, so a speed of 0.1 becomes 0.02.
     */
    private static final AttributeModifier HEAVY_SLOW = new AttributeModifier(SLOW_UUID, "Shukaku Fire Slow", -0.80D, AttributeModifier.Operation.MULTIPLY_TOTAL);

    public static void applySlow(LivingEntity entity, int ticks) {
        if (entity == null || !entity.m_6084_()) return;
        // A new call overwrites the remaining ticks instead of adding to them: with 30 ticks left,
        // applySlow(entity, 20) leaves 20.
        entity.getPersistentData().m_128405_(SLOW_TIMER_KEY, ticks);

        AttributeInstance speedAttr = entity.m_21051_(Attributes.f_22279_);
        // Added only when no modifier with SLOW_UUID is present, so repeat calls never stack it
        // twice.
        if (speedAttr != null && speedAttr.m_22111_(SLOW_UUID) == null) speedAttr.m_22118_(HEAVY_SLOW);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // Entities that have never been slowed carry no timer key and are skipped.
        if (entity.getPersistentData().m_128441_(SLOW_TIMER_KEY)) {
            int timer = entity.getPersistentData().m_128451_(SLOW_TIMER_KEY);
            if (timer > 0) {
                entity.getPersistentData().m_128405_(SLOW_TIMER_KEY, timer - 1);

                AttributeInstance speedAttr = entity.m_21051_(Attributes.f_22279_);
                // The modifier is put back on any tick where it is missing while the timer still
                // runs.
                if (speedAttr != null && speedAttr.m_22111_(SLOW_UUID) == null) speedAttr.m_22118_(HEAVY_SLOW);
            } else {
                // The timer is removed only once it has reached zero. applySlow(e, 3) counts 3, 2,
                // 1 down to 0, and the slow is removed on the fourth tick.
                removeSlow(entity);
            }
        }
    }

    public static void removeSlow(LivingEntity entity) {
        entity.getPersistentData().m_128473_(SLOW_TIMER_KEY);
        AttributeInstance speedAttr = entity.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) speedAttr.m_22120_(SLOW_UUID);
    }
}
