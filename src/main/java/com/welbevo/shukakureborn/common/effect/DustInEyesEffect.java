/*
 * Declares a harmful status effect with a fixed colour value whose tick logic is switched off, so
 * holding it does nothing each tick by itself.
 */
package com.welbevo.shukakureborn.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DustInEyesEffect extends MobEffect {
    public DustInEyesEffect() {
        super(MobEffectCategory.HARMFUL, 0x918672);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
