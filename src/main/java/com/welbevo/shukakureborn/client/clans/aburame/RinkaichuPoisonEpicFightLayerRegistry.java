/*
 * When Epic Fight's patched-renderer Modify event fires, attaches a new
 * RinkaichuPoisonEpicFightLayer to the renderer registered for EntityType.f_20532_, keyed by
 * ArrowLayer.class. Nothing is added unless that renderer is a PatchedLivingEntityRenderer.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import net.minecraft.client.renderer.entity.layers.ArrowLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RinkaichuPoisonEpicFightLayerRegistry {
	private RinkaichuPoisonEpicFightLayerRegistry() {
	}

	@SubscribeEvent
	public static void onModifyPatchedRenderers(PatchedRenderersEvent.Modify event) {
		if (!(event.get(EntityType.f_20532_) instanceof PatchedLivingEntityRenderer renderer)) {
			return;
		}

		renderer.addPatchedLayer(ArrowLayer.class, new RinkaichuPoisonEpicFightLayer());
	}
}
