/*
 * Draws the cow entity through GeckoLib's geometry renderer, supplying a CowEntityModel instance
 * that the base renderer uses for each render of this entity.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.welbevo.shukakureborn.client.model.CowEntityModel;
import com.welbevo.shukakureborn.common.entity.CowEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CowEntityRenderer extends GeoEntityRenderer<CowEntity> {
    public CowEntityRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CowEntityModel());
    }
}
