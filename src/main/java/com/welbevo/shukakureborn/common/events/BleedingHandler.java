/*
 * Implements three tiers of bleeding. applyBleed moves a target one step up from weak to medium to
 * heavy on each call. onHeal blocks all healing while any tier is active.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.registry.EffectsRegistry;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BleedingHandler {

    /**
     * Each call takes one step, checking tiers from heavy down. With no bleed it adds weak level
     * 0. Weak below level 2 gains a level and its 10 s timer is reset, and weak at level 2 is
     * swapped for medium level 0. Medium climbs the same way with 15 s. Medium at level 2 is
     * swapped for heavy, and heavy only resets to 20 s. From nothing, the seventh call reaches
     * heavy: weak 0, 1, 2, then medium 0, 1, 2, then heavy.
     */
    public static void applyBleed(LivingEntity target) {
        if (target.m_21023_(EffectsRegistry.HEAVY_BLEEDING.get())) {
            // Heavy is checked first, so a target carrying several tiers is handled by its highest
            // one.
            target.m_7292_(new MobEffectInstance(EffectsRegistry.HEAVY_BLEEDING.get(), 20 * 20, 0));
            return;
        }
        if (target.m_21023_(EffectsRegistry.MEDIUM_BLEEDING.get())) {
            MobEffectInstance current = target.m_21124_(EffectsRegistry.MEDIUM_BLEEDING.get());
            int amp = current.m_19564_();
            if (amp >= 2) {
                // The lower tier is removed before the higher one is added, so medium does not
                // stay on alongside heavy.
                target.m_21195_(EffectsRegistry.MEDIUM_BLEEDING.get());
                target.m_7292_(new MobEffectInstance(EffectsRegistry.HEAVY_BLEEDING.get(), 20 * 20, 0));
            } else {
                target.m_7292_(new MobEffectInstance(EffectsRegistry.MEDIUM_BLEEDING.get(), 15 * 20, amp + 1));
            }
            return;
        }
        if (target.m_21023_(EffectsRegistry.WEAK_BLEEDING.get())) {
            MobEffectInstance current = target.m_21124_(EffectsRegistry.WEAK_BLEEDING.get());
            int amp = current.m_19564_();
            if (amp >= 2) {
                target.m_21195_(EffectsRegistry.WEAK_BLEEDING.get());
                target.m_7292_(new MobEffectInstance(EffectsRegistry.MEDIUM_BLEEDING.get(), 15 * 20, 0));
            } else {
                target.m_7292_(new MobEffectInstance(EffectsRegistry.WEAK_BLEEDING.get(), 10 * 20, amp + 1));
            }
            return;
        }
        target.m_7292_(new MobEffectInstance(EffectsRegistry.WEAK_BLEEDING.get(), 10 * 20, 0));
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_21023_(EffectsRegistry.WEAK_BLEEDING.get())
                || entity.m_21023_(EffectsRegistry.MEDIUM_BLEEDING.get())
                || entity.m_21023_(EffectsRegistry.HEAVY_BLEEDING.get())) {
            // Cancelling stops the heal outright, whatever its source.
            event.setCanceled(true);
        }
    }
}
