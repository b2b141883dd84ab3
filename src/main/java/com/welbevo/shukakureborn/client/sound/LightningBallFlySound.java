/*
 * Plays LIGHTNING_BALL_FLY under SoundSource.PLAYERS with LINEAR attenuation and keeps it tied to
 * one LightningBallProjectileEntity. The constructor seeds f_119575_, f_119576_ and f_119577_ from
 * the entity's m_20185_, m_20186_ and m_20189_. Each m_7788_ call refreshes those three values
 * until the entity reports m_213877_, and then calls m_119609_ instead. m_7767_ returns the
 * negation of that same check, so both methods end the sound on one condition.
 */
package com.welbevo.shukakureborn.client.sound;

import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningBallProjectileEntity;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class LightningBallFlySound extends AbstractTickableSoundInstance {
    private final LightningBallProjectileEntity entity;

    public LightningBallFlySound(LightningBallProjectileEntity entity) {
        super(ModSounds.LIGHTNING_BALL_FLY.get(), SoundSource.PLAYERS, RandomSource.m_216327_());
        this.entity = entity;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0F;
        this.f_119574_ = 1.0F;
        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_();
        this.f_119577_ = entity.m_20189_();
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void m_7788_() {
        // The m_213877_ branch is tested first, so values are never copied from an entity that
        // already reports it.
        if (this.entity.m_213877_()) {
            this.m_119609_();
        } else {
            this.f_119575_ = this.entity.m_20185_();
            this.f_119576_ = this.entity.m_20186_();
            this.f_119577_ = this.entity.m_20189_();
        }
    }

    public boolean m_7767_() {
        return !this.entity.m_213877_();
    }

    public boolean m_7784_() {
        return true;
    }
}
