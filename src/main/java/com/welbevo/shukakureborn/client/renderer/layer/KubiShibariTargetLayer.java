package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.clans.nara.KageKubiShibariVfxTracker;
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
 * Tints a dark overlay on a player who is bound by the
 * Shadow Neck Binding (Kage Kubi Shibari), so players and enemies
 * visually see WHO is incapacitated. Only shows during phase 1.
 *
 * Epic Fight guard: see {@link KagemaneControlledLayer}.
 */
public class KubiShibariTargetLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public KubiShibariTargetLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                        AbstractClientPlayer player,
                        float limbAngle, float limbDist, float pt,
                        float ageInTicks, float headYaw, float headPitch) {
        if (player.m_20145_()) return; // invisible
        if (isEpicFightRendering(player)) return; // Epic Fight draws its own model

        // Same lookup as KagemaneControlledLayer, but against the Kage Kubi Shibari tracker. The
        // first phase-1 match wins.
        KageKubiShibariVfxTracker.ShadowState state =
                findBoundState(player.m_19879_());
        if (state == null) return;

        // Scaled to 65%, e.g. tracker alpha 0.5 gives 0.325, still above the 0.01 cutoff.
        float alpha = state.getAlpha(pt) * 0.65f;
        if (alpha <= 0.01f) return;

        // Reuses the Kagemane controlled-player render type, so both bindings tint the model the
        // same way.
        VertexConsumer vc = buf.m_6299_(
                KagemaneRenderTypes.controlledPlayer(player.m_108560_()));
        this.m_117386_().m_7695_(ps, vc, light,
                OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, alpha);
    }

    /** True while Epic Fight is rendering this entity with its own model. */
    private static boolean isEpicFightRendering(AbstractClientPlayer player) {
        net.minecraft.world.entity.LivingEntity living = player;
        // With no patch, Epic Fight is not involved and the tint draws normally.
        var patch = EpicFightCapabilities
                .getEntityPatch(living,
                        LivingEntityPatch.class);
        return patch != null && patch.overrideRender();
    }

    /** Active phase-1 ShadowState whose targetId matches. */
    private static KageKubiShibariVfxTracker.ShadowState findBoundState(int entityId) {
        // Null when no shadow in phase 1 targets this entity, even if shadows in other phases do.
        for (KageKubiShibariVfxTracker.ShadowState s
                : KageKubiShibariVfxTracker.ACTIVE_SHADOWS.values()) {
            if (s.targetId == entityId && s.phase == 1) return s;
        }
        return null;
    }
}
