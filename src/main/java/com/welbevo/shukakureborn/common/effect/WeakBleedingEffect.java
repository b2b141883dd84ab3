/*
 * A harmful effect that deals 1 damage each time the entity's tick count is a multiple of 60,
 * every 3 seconds at 20 ticks per second, with the amplifier ignored.
 */
package com.welbevo.shukakureborn.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class WeakBleedingEffect extends MobEffect {
    public WeakBleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B4040);
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        if (pLivingEntity.f_19797_ % 60 == 0) {
            pLivingEntity.m_6469_(pLivingEntity.m_269291_().m_269264_(), 1.0f);
        }
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return true;
    }
}
