/*
 * Draws EntitySilverBullet through GeckoLib's GeoEntityRenderer and hands it a new
 * SilverBulletEntityModel at construction; everything else comes from the GeckoLib base class.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.welbevo.shukakureborn.client.model.SilverBulletEntityModel;
import com.welbevo.shukakureborn.common.entity.EntitySilverBullet;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SilverBulletEntityRenderer extends GeoEntityRenderer<EntitySilverBullet> {

	public SilverBulletEntityRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new SilverBulletEntityModel());
	}

}
