/*
 * Listens on the client mod bus for Epic Fight's renderer event and registers createPlayerRenderer
 * as the factory for EntityType.f_20532_. That factory builds a PPlayerRenderer and runs
 * installPlayerLayers on it. installPlayerLayers pairs eight vanilla layer classes with their Epic
 * Fight counterparts, so the patched renderer keeps drawing these layers while the armature drives
 * the pose.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.welbevo.shukakureborn.client.clans.aburame.RinkaichuPoisonEpicFightLayer;
import com.welbevo.shukakureborn.client.clans.nara.KagemaneControlledEpicFightLayer;
import com.welbevo.shukakureborn.client.clans.nara.KubiShibariTargetEpicFightLayer;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Registers an Epic Fight player renderer that carries the Epic Fight counterparts of the cosmetic layers.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ShukakuEpicFightPlayerRendererRegistry {

    /**
     * Holds only static members and is never instantiated.
     */
    private ShukakuEpicFightPlayerRendererRegistry() {}

    @SubscribeEvent
    public static void onAddPatchedRenderers(PatchedRenderersEvent.Add event) {
        // A factory reference is passed, not a renderer, so the renderer is built when Epic Fight
        // calls createPlayerRenderer.
        event.addPatchedEntityRenderer(EntityType.f_20532_, ShukakuEpicFightPlayerRendererRegistry::createPlayerRenderer);
    }

    /**
     * Each call is keyed by the vanilla layer class, and the instance given is the Epic Fight
     * layer paired with that class; because the method is public, the same set can be installed on
     * any PatchedLivingEntityRenderer.
     */
    public static void installPlayerLayers(PatchedLivingEntityRenderer renderer) {
        renderer.addPatchedLayer(CosmeticEyeLayer.class, new CosmeticEyeEpicFightLayer());
        renderer.addPatchedLayer(CosmeticLashLayer.class, new CosmeticLashEpicFightLayer());
        renderer.addPatchedLayer(CosmeticHairLayer.class, new CosmeticHairEpicFightLayer());
        renderer.addPatchedLayer(RinkaichuPoisonLayer.class, new RinkaichuPoisonEpicFightLayer());
        renderer.addPatchedLayer(KagemaneControlledLayer.class, new KagemaneControlledEpicFightLayer());
        renderer.addPatchedLayer(KubiShibariTargetLayer.class, new KubiShibariTargetEpicFightLayer());
        renderer.addPatchedLayer(ChidoriAnchorLayer.class, new ChidoriAnchorEpicFightLayer());
        // The torso-joint drawing in SandPotEpicFightLayer is paired here with SandPotLayer, which
        // draws from the body part.
        renderer.addPatchedLayer(SandPotLayer.class, new SandPotEpicFightLayer());
    }

    private static PatchedEntityRenderer createPlayerRenderer() {
        PPlayerRenderer renderer = new PPlayerRenderer();
        // Layers are installed before the renderer is returned, so it carries all eight from its
        // first use.
        installPlayerLayers(renderer);
        return renderer;
    }
}
