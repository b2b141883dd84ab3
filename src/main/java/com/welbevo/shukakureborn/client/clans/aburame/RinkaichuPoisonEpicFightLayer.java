/*
 * Draws a player's Epic Fight mesh a second time with a poison render type built from the player's
 * skin, driven by RinkaichuPoisonVfxTracker. The tracker's fade, fill and release values for the
 * player's id at the current partial tick feed the mesh's draw call. Nothing is drawn when
 * m_20145_ is true, when fade is 0.01 or less, or when the mesh, armature or poses are missing.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welbevo.shukakureborn.client.renderer.RinkaichuPoisonRenderTypes;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

public class RinkaichuPoisonEpicFightLayer extends
		PatchedLayer<
				AbstractClientPlayer,
				AbstractClientPlayerPatch<AbstractClientPlayer>,
				PlayerModel<AbstractClientPlayer>,
				RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
				HumanoidMesh
		> {
	public RinkaichuPoisonEpicFightLayer() {
		super(null);
	}

	@Override
	protected void renderLayer(
			AbstractClientPlayerPatch<AbstractClientPlayer> entitypatch,
			AbstractClientPlayer entity,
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
		if (entity.m_20145_()) {
			return;
		}

		float fade = RinkaichuPoisonVfxTracker.fade(entity.m_19879_(), partialTicks);
		if (fade <= 0.01F) {
			return;
		}
		float fill = RinkaichuPoisonVfxTracker.fill(entity.m_19879_(), partialTicks);
		float release = RinkaichuPoisonVfxTracker.release(entity.m_19879_(), partialTicks);

		// A skin model name of "slim" picks the ALEX mesh and anything else, null included, picks
		// BIPED, since equals is called on the literal.
		HumanoidMesh mesh = "slim".equals(entity.m_108564_()) ? Meshes.ALEX : Meshes.BIPED;
		if (mesh == null || entitypatch.getArmature() == null || poses == null) {
			return;
		}

		ResourceLocation skin = entity.m_108560_();
		VertexConsumer vertexConsumer = buffer.m_6299_(
				RinkaichuPoisonRenderTypes.epicFightPlayerPoison(skin)
		);
		// The four float slots after the light value carry fill, release, a fixed 1.0 and fade, in
		// that order; the light value here is the constant 15728880, not packedLight.
		mesh.drawModelWithPose(
				poseStack,
				vertexConsumer,
				15728880,
				fill,
				release,
				1.0F,
				fade,
				OverlayTexture.f_118083_,
				entitypatch.getArmature(),
				poses
		);
	}
}
