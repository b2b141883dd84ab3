/*
 * Adds the mod's extra layers to the player renderers when the client fires the mod-bus layer
 * registration event. The "default" and "slim" skin renderers each receive a new instance of all
 * eight layers. Each layer is built around the renderer that will host it.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid  = "shukakureborn",
        bus    = Mod.EventBusSubscriber.Bus.MOD,
        value  = Dist.CLIENT
)
public final class PlayerLayerRegistry {

    private PlayerLayerRegistry() {}

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // The two skin models use separate renderers, so each needs its own layers. A skin name
        // that returns no renderer is skipped instead of failing the cast.
        for (String skin : new String[]{"default", "slim"}) {
            PlayerRenderer renderer = (PlayerRenderer) event.getSkin(skin);
            if (renderer == null) continue;
            // Layers are added to each renderer in this order, so the cosmetic eye, lash and hair
            // layers come before the effect overlays.
            renderer.m_115326_(new CosmeticEyeLayer(renderer));
            renderer.m_115326_(new CosmeticLashLayer(renderer));
            renderer.m_115326_(new CosmeticHairLayer(renderer));
            renderer.m_115326_(new RinkaichuPoisonLayer(renderer));
            renderer.m_115326_(new KagemaneControlledLayer(renderer));
            renderer.m_115326_(new KubiShibariTargetLayer(renderer));
            renderer.m_115326_(new ChidoriAnchorLayer(renderer));
            renderer.m_115326_(new SandPotLayer(renderer));
        }
    }
}
