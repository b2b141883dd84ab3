package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.KagemaneVfxTracker;
import com.welbevo.shukakureborn.client.renderer.nara.KagemaneRenderTypes;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Tints a dark overlay on a player who is actively being controlled by the
 * shadow jutsu (Kagemane no Jutsu), so players visually know who is controlled.
 *
 * The first active ShadowState in phase 1 that targets the entity is used.
 *
 * Epic Fight guard: while Epic Fight renders the entity with its own model
 * ({@code overrideRender()}), this layer draws nothing.
 */
public class KagemaneControlledLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public KagemaneControlledLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                        AbstractClientPlayer player,
                        float limbAngle, float limbDist, float pt,
                        float ageInTicks, float headYaw, float headPitch) {
        if (player.m_20145_()) return; // invisible
        if (isEpicFightRendering(player)) return; // Epic Fight draws its own model

        // Lookup is by entity id. If several shadows target this player, the first phase-1 one
        // found wins.
        KagemaneVfxTracker.ShadowState state = findControllingState(player.m_19879_());
        if (state == null) return;

        // Scaled to 65%, so even full tracker alpha leaves the skin partly visible, e.g. 1.0 gives
        // 0.65.
        float alpha = state.getAlpha(pt) * 0.65f;
        // Below 0.01 the tint would not show, so the draw is skipped.
        if (alpha <= 0.01f) return;

        // Redraws the parent model with the player's own skin and white colour, so only the render
        // type and alpha change its look.
        VertexConsumer vc = buf.m_6299_(KagemaneRenderTypes.controlledPlayer(player.m_108560_()));
        this.m_117386_().m_7695_(ps, vc, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, alpha);
    }

    /** True while Epic Fight is rendering this entity with its own model. */
    private static boolean isEpicFightRendering(AbstractClientPlayer player) {
        net.minecraft.world.entity.LivingEntity living = player;
        // A player with no Epic Fight patch counts as not overridden, so the tint still draws.
        var patch = EpicFightCapabilities
                .getEntityPatch(living, LivingEntityPatch.class);
        return patch != null && patch.overrideRender();
    }

    private static KagemaneVfxTracker.ShadowState findControllingState(int entityId) {
        // Scans every active shadow for each rendered player, and order follows the map's values.
        for (KagemaneVfxTracker.ShadowState s : KagemaneVfxTracker.ACTIVE_SHADOWS.values()) {
            if (s.targetId == entityId && s.phase == 1) return s;
        }
        return null;
    }
}
