/*
 * Hooks into Epic Fight's patched-renderer setup on the mod bus, client side only. It adds one new
 * KubiShibariTargetEpicFightLayer to the renderer for one entity type.
 */
package com.welbevo.shukakureborn.client.clans.nara;

import net.minecraft.client.renderer.entity.layers.ArrowLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Registers {@link KubiShibariTargetEpicFightLayer} into the Epic Fight patched
 * player renderer.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KubiShibariTargetEpicFightLayerRegistry {

   @SubscribeEvent
   public static void onModifyPatchedRenderers(PatchedRenderersEvent.Modify event) {
      // If that renderer is not a PatchedLivingEntityRenderer, no layer is added.
      if (event.get(EntityType.f_20532_) instanceof PatchedLivingEntityRenderer renderer) {
         // Keys the new layer under the ArrowLayer class.
         renderer.addPatchedLayer(ArrowLayer.class, new KubiShibariTargetEpicFightLayer());
      }
   }

   private KubiShibariTargetEpicFightLayerRegistry() {}
}
