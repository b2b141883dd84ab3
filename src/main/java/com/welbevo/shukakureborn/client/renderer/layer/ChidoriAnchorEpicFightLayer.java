/*
 * Adds an EpicFight patched layer to player rendering that draws nothing itself. On every render
 * call it passes the player, its patch, the animated joint poses and the partial tick to
 * ChidoriHandVfxTracker. This way the tracker receives the current animated pose each frame.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.client.vfx.ChidoriHandVfxTracker;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

public class ChidoriAnchorEpicFightLayer extends PatchedLayer<
        AbstractClientPlayer,
        AbstractClientPlayerPatch<AbstractClientPlayer>,
        PlayerModel<AbstractClientPlayer>,
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
        HumanoidMesh> {

    public ChidoriAnchorEpicFightLayer() {
        // The superclass receives null, and renderLayer below relies only on its own parameters.
        super(null);
    }

    @Override
    protected void renderLayer(
            AbstractClientPlayerPatch<AbstractClientPlayer> patch,
            AbstractClientPlayer player,
            RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> vanillaLayer,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            OpenMatrix4f[] poses,
            float bob,
            float yRot,
            float xRot,
            float partialTicks
    ) {
        // Runs during each player's patched render, so the tracker gets the same poses array and
        // partialTicks used to draw that frame.
        ChidoriHandVfxTracker.updateFromEpicFightLayer(player, patch, poses, partialTicks);
    }
}
