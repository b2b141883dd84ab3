/*
 * GeckoLib model for EntitySilverBullet: fixed bullet geometry, texture and animation resources,
 * plus a per-frame override. After the default animations run, the "spikes" bone is rotated from
 * the entity's two angle values, converted from degrees to radians.
 */
package com.welbevo.shukakureborn.client.model;

import com.welbevo.shukakureborn.common.entity.EntitySilverBullet;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SilverBulletEntityModel extends GeoModel<EntitySilverBullet> {

    @Override
    public ResourceLocation getAnimationResource(EntitySilverBullet animatable) {
        return new ResourceLocation("shukakureborn", "animations/bullet.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(EntitySilverBullet animatable) {
        return new ResourceLocation("shukakureborn", "geo/bullet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EntitySilverBullet animatable) {
        return new ResourceLocation("shukakureborn", "textures/model/bullet.png");
    }

    @Override
    public void setCustomAnimations(EntitySilverBullet animatable, long instanceId, AnimationState<EntitySilverBullet> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        // Looked up by name every frame; if the geometry lacks "spikes", the rotation step is
        // skipped.
        CoreGeoBone head = this.getAnimationProcessor().getBone("spikes");
        if (head != null) {
            // Tracking arah peluru
            head.setRotX(animatable.m_146909_() * ((float)Math.PI / 180F));
            head.setRotY(animatable.m_146908_() * ((float)Math.PI / 180F));
        }
    }
}
