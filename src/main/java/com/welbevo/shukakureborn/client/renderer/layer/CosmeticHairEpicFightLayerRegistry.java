package com.welbevo.shukakureborn.client.renderer.layer;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Registers the Epic Fight head-joint version of the cosmetic hair renderer.
 * Listens on the mod event bus.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CosmeticHairEpicFightLayerRegistry {

    private CosmeticHairEpicFightLayerRegistry() {}

    @SubscribeEvent
    public static void onModifyPatchedRenderers(PatchedRenderersEvent.Modify event) {
        // The layer is added only when the renderer for EntityType.f_20532_ is a
        // PatchedLivingEntityRenderer. Each firing of the event adds a new layer instance.
        if (event.get(EntityType.f_20532_) instanceof PatchedLivingEntityRenderer renderer) {
            // Replaces the vanilla CosmeticHairLayer with the head-joint version.
            renderer.addPatchedLayer(CosmeticHairLayer.class, new CosmeticHairEpicFightLayer());
        }
    }
}
