package com.welbevo.shukakureborn.client.clans.nara;

import net.minecraft.client.renderer.entity.layers.ArrowLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Mod-bus hook that registers {@link KagemaneControlledEpicFightLayer} on the
 * patched player renderer, in the {@link net.minecraft.client.renderer.entity.layers.ArrowLayer ArrowLayer}
 * slot.
 */
@Mod.EventBusSubscriber(
        modid = "shukakureborn",
        value  = Dist.CLIENT,
        bus    = Mod.EventBusSubscriber.Bus.MOD)
public final class KagemaneControlledEpicFightLayerRegistry {

    /**
     * This class only holds the event handler and is never instantiated.
     */
    private KagemaneControlledEpicFightLayerRegistry() {}

    @SubscribeEvent
    public static void onModifyPatchedRenderers(PatchedRenderersEvent.Modify event) {
        // Only a PatchedLivingEntityRenderer offers addPatchedLayer. If any other renderer is
        // registered for this type, no silhouette layer is added. Each Modify event attaches a
        // fresh layer instance.
        if (event.get(EntityType.f_20532_) instanceof PatchedLivingEntityRenderer renderer) {
            // Attach our layer to the player renderer under the ArrowLayer key.
            renderer.addPatchedLayer(ArrowLayer.class, new KagemaneControlledEpicFightLayer());
        }
    }
}
