/*
 * Adds CosmeticLashEpicFightLayer to Epic Fight's player renderer, keyed by
 * CosmeticLashLayer.class, when Epic Fight's patched-renderer modify event fires on the client mod
 * bus.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Registers the Epic Fight-aware lash layer for player rendering.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CosmeticLashEpicFightLayerRegistry {

    private CosmeticLashEpicFightLayerRegistry() {}

    @SubscribeEvent
    public static void onModifyPatchedRenderers(PatchedRenderersEvent.Modify event) {
        // If the renderer for EntityType.f_20532_ is missing or is not a
        // PatchedLivingEntityRenderer, nothing is registered.
        if (event.get(EntityType.f_20532_) instanceof PatchedLivingEntityRenderer renderer) {
            renderer.addPatchedLayer(CosmeticLashLayer.class, new CosmeticLashEpicFightLayer());
        }
    }
}
