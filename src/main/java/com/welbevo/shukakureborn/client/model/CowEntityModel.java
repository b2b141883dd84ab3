/*
 * Supplies GeckoLib with fixed geometry, texture and animation locations in the shukakureborn
 * namespace for CowEntity. Every instance resolves to the same three files, and custom animation
 * adds nothing beyond the GeoModel default.
 */
package com.welbevo.shukakureborn.client.model;

import com.welbevo.shukakureborn.common.entity.CowEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class CowEntityModel extends GeoModel<CowEntity> {
    @Override
    public void setCustomAnimations(CowEntity animatable, long instanceId, AnimationState<CowEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
    }
    @Override
    public ResourceLocation getModelResource(CowEntity animatable) {
        // Path for your .geo.json model file
        return new ResourceLocation("shukakureborn", "geo/cow.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CowEntity animatable) {
        // Path to the texture file
        return new ResourceLocation("shukakureborn", "textures/model/cow.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CowEntity animatable) {
        // Path for your .animation.json file
        return new ResourceLocation("shukakureborn", "animations/walk.animation.json");
    }
}
