/*
 * Plays WATER_PRISON_LOOP under SoundSource.PLAYERS with LINEAR attenuation and keeps it tied to
 * one WaterPrisonEntity. f_119576_ is the entity's m_20186_ plus 1.5, while f_119575_ and
 * f_119577_ copy m_20185_ and m_20189_ directly, both in the constructor and on each m_7788_ call.
 * The sound ends as soon as the entity reports either m_213877_ or isDissolving, so it stops while
 * a dissolving entity still exists.
 */
package com.welbevo.shukakureborn.client.sound;

import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class WaterPrisonSound extends AbstractTickableSoundInstance {
    private final WaterPrisonEntity entity;

    public WaterPrisonSound(WaterPrisonEntity entity) {
        super(ModSounds.WATER_PRISON_LOOP.get(), SoundSource.PLAYERS, RandomSource.m_216327_());
        this.entity = entity;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0F;
        this.f_119574_ = 1.0F;
        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_() + 1.5;
        this.f_119577_ = entity.m_20189_();
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void m_7788_() {
        // isDissolving is tested alongside m_213877_, so once dissolving starts the values are no
        // longer updated and m_119609_ is called.
        if (this.entity.m_213877_() || this.entity.isDissolving()) {
            this.m_119609_();
        } else {
            this.f_119575_ = this.entity.m_20185_();
            this.f_119576_ = this.entity.m_20186_() + 1.5;
            this.f_119577_ = this.entity.m_20189_();
        }
    }

    public boolean m_7767_() {
        // Same two-part condition as m_7788_; keep the two in step if either changes.
        return !this.entity.m_213877_() && !this.entity.isDissolving();
    }

    public boolean m_7784_() {
        return true;
    }
}
