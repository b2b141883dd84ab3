/*
 * Maps every StoneWaveSequenceEntity to one fixed set of GeckoLib resources: a geometry file, a
 * texture and an animation file in the shukakureborn namespace. Each getter ignores its entity
 * argument and returns the same shared constant, so every instance of this entity uses identical
 * model data and animations.
 */
package com.welbevo.shukakureborn.client.model.elements.earth;

import com.welbevo.shukakureborn.common.entity.elements.earth.StoneWaveSequenceEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class StoneWaveSequenceModel extends GeoModel<StoneWaveSequenceEntity> {

    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "geo/stone_wave_sequence.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("shukakureborn", "textures/entity/stone_wave_sequence.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("shukakureborn", "animations/stone_wave_sequence.animation.json");

    @Override
    public ResourceLocation getModelResource(StoneWaveSequenceEntity stoneWaveSequenceEntity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(StoneWaveSequenceEntity stoneWaveSequenceEntity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(StoneWaveSequenceEntity stoneWaveSequenceEntity) {
        return ANIMATION;
    }
}
