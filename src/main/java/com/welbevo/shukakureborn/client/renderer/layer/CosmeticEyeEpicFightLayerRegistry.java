/*
 * Handles EpicFight's patched-renderer modify event on the client mod bus. It adds a
 * CosmeticEyeEpicFightLayer to the patched renderer for EntityType.f_20532_, keyed by
 * CosmeticEyeLayer.class.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CosmeticEyeEpicFightLayerRegistry {
	private CosmeticEyeEpicFightLayerRegistry() {
	}

	@SubscribeEvent
	public static void onModifyPatchedRenderers(final PatchedRenderersEvent.Modify event) {
		// If the renderer under that key is not a PatchedLivingEntityRenderer, no layer is added.
		if (event.get(EntityType.f_20532_) instanceof PatchedLivingEntityRenderer renderer) {
			renderer.addPatchedLayer(CosmeticEyeLayer.class, new CosmeticEyeEpicFightLayer());
		}
	}
}
