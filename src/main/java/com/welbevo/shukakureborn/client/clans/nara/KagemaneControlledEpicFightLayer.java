package com.welbevo.shukakureborn.client.clans.nara;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.renderer.nara.KagemaneRenderTypes;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

/**
 * Draws a tinted full-bright silhouette over the current Epic Fight pose of a player
 * while that player is held by a Kagemane shadow (caster state CONNECTED).
 *
 * The mesh is drawn with {@code KagemaneRenderTypes.controlledEpicFight} using the
 * player's skin texture, and fades with the shadow state's alpha.
 */
public class KagemaneControlledEpicFightLayer
        extends PatchedLayer<
                AbstractClientPlayer,
                AbstractClientPlayerPatch<AbstractClientPlayer>,
                PlayerModel<AbstractClientPlayer>,
                RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
                HumanoidMesh> {

    public KagemaneControlledEpicFightLayer() {
        super(null);
    }

    @Override
    protected void renderLayer(
            AbstractClientPlayerPatch<AbstractClientPlayer> entitypatch,
            AbstractClientPlayer                            player,
            RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> originLayer,
            PoseStack         poseStack,
            MultiBufferSource buffer,
            int               packedLight,
            OpenMatrix4f[]    poses,
            float             bob,
            float             yRot,
            float             xRot,
            float             partialTicks)
    {
        // Invisible players are skipped.
        if (player.m_20145_()) return;

        // ── Should we render? ─────────────────────────────────────────────
        // Only while some caster's shadow is CONNECTED to this player.
        KagemaneVfxTracker.ShadowState state = findPinnedState(player.m_19879_());
        if (state == null) return;

        // Peak opacity is 0.65. getAlpha reaches 1 at prog 0.125, so the tint is full about 2.5
        // ticks after CONNECTED.
        float alpha = state.getAlpha(partialTicks) * 0.65f;
        // Frames that are nearly transparent skip the draw pass entirely.
        if (alpha <= 0.01f) return;

        // ── Mesh — use ALEX for slim skins (arms are narrower), BIPED otherwise ─
        String modelType = player.m_108564_();
        // The literal-first equals also handles a null model name, which picks BIPED.
        HumanoidMesh mesh = "slim".equals(modelType) ? Meshes.ALEX : Meshes.BIPED;
        // These are checked before a buffer is requested, so nothing is fetched for a frame that
        // draws nothing.
        if (mesh == null || entitypatch.getArmature() == null || poses == null) return;

        // ── Draw: flat tinted solid matching the current EpicFight pose ─────
        VertexConsumer vc = buffer.m_6299_(
            KagemaneRenderTypes.controlledEpicFight(player.m_108560_()));

        mesh.drawModelWithPose(
            poseStack,
            vc,
            15728880,             // full brightness
            1.0f, 0.0f, 1.0f,

            alpha,
            OverlayTexture.f_118083_,
            entitypatch.getArmature(),
            poses
        );
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /** Finds the live shadow-state where {@code targetId == entityId} and phase = CONNECTED. */
    private static KagemaneVfxTracker.ShadowState findPinnedState(int entityId) {
        // Only CONNECTED entries match, so the silhouette vanishes at once on RELEASED instead of
        // fading with the shadow. getAlpha is therefore always in its fade-in branch here.
        for (KagemaneVfxTracker.ShadowState s : KagemaneVfxTracker.ACTIVE_SHADOWS.values()) {
            // If several casters are connected to the same player, the first found in map
            // iteration order is used, and that order is unspecified.
            if (s.targetId == entityId && s.phase == KagemaneVfxTracker.STATE_CONNECTED) return s;
        }
        return null;
    }
}
