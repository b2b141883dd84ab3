/*
 * Plays LIGHTNING_BALL_FIELD under SoundSource.AMBIENT with LINEAR attenuation and keeps it tied
 * to one LightningFieldEntity. The constructor seeds f_119575_, f_119576_ and f_119577_ from the
 * entity's m_20185_, m_20186_ and m_20189_. Each m_7788_ call copies those again until m_213877_
 * is true, and then calls m_119609_.
 */
package com.welbevo.shukakureborn.client.sound;

import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningFieldEntity;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class LightningFieldSound extends AbstractTickableSoundInstance {
    private final LightningFieldEntity entity;

    public LightningFieldSound(LightningFieldEntity entity) {
        super(ModSounds.LIGHTNING_BALL_FIELD.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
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
        if (this.entity.m_213877_()) {
            this.m_119609_();
        } else {
            this.f_119575_ = this.entity.m_20185_();
            this.f_119576_ = this.entity.m_20186_();
            this.f_119577_ = this.entity.m_20189_();
        }
    }

    /**
     * Mirrors the m_213877_ branch in m_7788_, so the end of the sound is decided by that one
     * entity flag in both places.
     */
    public boolean m_7767_() {
        return !this.entity.m_213877_();
    }

    public boolean m_7784_() {
        return true;
    }
}
