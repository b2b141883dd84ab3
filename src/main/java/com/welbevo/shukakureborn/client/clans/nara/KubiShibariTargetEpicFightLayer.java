/*
 * Draws a see-through copy of a player's posed Epic Fight mesh while that player is bound by a
 * Kage Kubi Shibari shadow. Each frame, renderLayer asks findBoundState for a shadow that targets
 * this player and is in phase 1, fades its alpha, picks the mesh by the player's model name and
 * draws it with the armature poses Epic Fight supplies. The tracker's shadow map is only read
 * here, never changed.
 */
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
 * Epic Fight patched layer that draws a translucent controlled overlay of the posed
 * player mesh on any player who is the target of an active Kage Kubi Shibari
 * shadow in phase 1.
 */
public class KubiShibariTargetEpicFightLayer
        extends PatchedLayer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>,
                PlayerModel<AbstractClientPlayer>, RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
                HumanoidMesh> {

   public KubiShibariTargetEpicFightLayer() {
      super(null);
   }

   @Override
   protected void renderLayer(AbstractClientPlayerPatch<AbstractClientPlayer> patch,
                               AbstractClientPlayer player,
                               RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> vanillaLayer,
                               PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                               OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks) {
      // Skips drawing when this player-side check is true, before any tracker lookup is done.
      if (player.m_20145_()) return;
      KageKubiShibariVfxTracker.ShadowState state = findBoundState(player.m_19879_());
      if (state == null) return;

      // Uses 65% of the tracker's alpha, so a tracker alpha of 0.5 gives 0.325.
      float alpha = state.getAlpha(partialTicks) * 0.65f;
      // A near-zero alpha draws nothing; a tracker alpha of 0.015 gives 0.00975 and is skipped.
      if (alpha <= 0.01f) return;

      // Players whose model name is "slim" use the ALEX mesh; all others use BIPED.
      HumanoidMesh mesh = "slim".equals(player.m_108564_()) ? Meshes.ALEX : Meshes.BIPED;
      // Without a mesh, an armature or poses, drawModelWithPose has nothing to pose, so rendering
      // stops here.
      if (mesh == null || patch.getArmature() == null || poses == null) return;

      VertexConsumer vc = buffer.m_6299_(KagemaneRenderTypes.controlledEpicFight(player.m_108560_()));
      // Uses a fixed packed light of 0xF000F0 instead of the packedLight argument.
      mesh.drawModelWithPose(poseStack, vc, 0xF000F0, 1.0f, 0f, 1f, alpha,
              OverlayTexture.f_118083_, patch.getArmature(), poses);
   }

   /**
    * Scans every shadow and returns the first one whose target matches and whose phase is 1; null
    * when none does.
    */
   private static KageKubiShibariVfxTracker.ShadowState findBoundState(int entityId) {
      for (KageKubiShibariVfxTracker.ShadowState s : KageKubiShibariVfxTracker.ACTIVE_SHADOWS.values())
         if (s.targetId == entityId && s.phase == 1) return s;
      return null;
   }
}
