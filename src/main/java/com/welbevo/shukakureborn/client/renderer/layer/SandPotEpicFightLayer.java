/*
 * Draws the sand pot OBJ model on a player's back when the player is rendered through Epic Fight,
 * anchoring it to a torso joint of the animated armature. renderLayer returns early on any missing
 * piece: the player check, no sand pot, an unloaded or empty model, no armature or poses, no
 * matching joint, or a joint id outside the poses array. Otherwise it builds a matrix from that
 * joint's pose, applies it to the pose stack, and then applies SandPotLayer's shared back
 * transform. findTorsoJoint picks the joint by name.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.objloader.ObjDraw;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

/**
 * Epic Fight counterpart of SandPotLayer; the registry installs an instance of it against
 * SandPotLayer.class.
 */
public class SandPotEpicFightLayer
        extends PatchedLayer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>, PlayerModel<AbstractClientPlayer>, RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>, HumanoidMesh> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/accessory/sand_pot.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/accessory/sand_pot.png");

    public SandPotEpicFightLayer() {
        // The parent gets null; renderLayer draws only from the armature poses and the OBJ model.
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
            float partialTicks) {
        // Uses the same capability test as the vanilla layer, so a player shows the pot on both
        // render paths or on neither.
        if (player.m_20145_() || !SandPotLayer.hasSandPot(player)) return;

        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // Every early return comes before m_85836_, so nothing on the pose stack is left open.
        if (model == null || model.parts.isEmpty()) return;

        if (patch.getArmature() == null || poses == null) return;

        Joint torso = findTorsoJoint(patch);
        if (torso == null) return;

        int torsoId = torso.getId();
        // The joint id indexes poses directly, so an id below zero, past the end or pointing at a
        // null entry skips drawing for that frame.
        if (torsoId < 0 || torsoId >= poses.length || poses[torsoId] == null) return;

        // Build torso world matrix and transpose it
        OpenMatrix4f torsoMat = new OpenMatrix4f();
        // Starts from a flip of X and Y (-1, -1, 1), and the joint pose is multiplied in front of
        // it.
        torsoMat.scale(new Vec3f(-1.0F, -1.0F, 1.0F));
        torsoMat.mulFront(poses[torsoId]);
        // An untransposed copy is kept because translateStack is given that copy while rotateStack
        // is given the transposed matrix.
        OpenMatrix4f torsoMatPreTranspose = new OpenMatrix4f(torsoMat);
        torsoMat.transpose();

        poseStack.m_85836_();
        MathUtils.translateStack(poseStack, torsoMatPreTranspose);
        MathUtils.rotateStack(poseStack, torsoMat);
        // Adds the same offset, turns and scale as the vanilla layer, now relative to the torso
        // joint.
        SandPotLayer.applyBackTransform(poseStack);

        ObjDraw.renderCosmeticModel(model, poseStack, buffer, TEX, true);

        poseStack.m_85849_();
    }

    /**
     * Resolve the torso joint by trying common joint names in order.
     */
    private static Joint findTorsoJoint(AbstractClientPlayerPatch<AbstractClientPlayer> patch) {
        // The first name found wins, so "Torso" beats "Chest" and "Root" is the last fallback; if
        // none match, renderLayer draws nothing.
        String[] names = {"Torso", "Chest", "Body", "Root"};
        for (String name : names) {
            Joint joint = patch.getArmature().searchJointByName(name);
            if (joint != null) return joint;
        }
        return null;
    }
}
