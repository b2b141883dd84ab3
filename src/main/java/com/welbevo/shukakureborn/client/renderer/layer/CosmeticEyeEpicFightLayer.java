/*
 * Draws 3D eye models anchored to the Head joint of players animated by EpicFight. Each render
 * call reads the player's NinjaData capability and UchihaClientData to choose an OBJ model, a
 * texture and a tint. It then builds a head transform from the joint pose array. Finally it draws
 * the two named eye parts with their own centre offsets or, when neither part exists, the whole
 * model. A static frame counter shared by all players throttles the debug log output.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.clans.uchiha.UchihaClientData;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.objloader.ObjDraw;
import com.welbevo.shukakureborn.common.objloader.ObjMesh;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;
import com.welbevo.shukakureborn.common.objloader.SimpleObjLoader;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

/**
 * EpicFight слой для рендера анимированных 3D глаз через OBJ модели.
 */
public class CosmeticEyeEpicFightLayer
        extends PatchedLayer<AbstractClientPlayer,
        AbstractClientPlayerPatch<AbstractClientPlayer>,
        PlayerModel<AbstractClientPlayer>,
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
        HumanoidMesh> {

    private static final Logger LOG = LogUtils.getLogger();

    private static final ResourceLocation SHARINGAN_TEXTURE =
            new ResourceLocation("shukakureborn", "textures/skin/eyes3d/sharingan_1.png");

    private static final boolean ENABLED = true;
    private static final boolean DEBUG = true;
    /**
     * Incremented once per renderLayer call across all players. With DEBUG on, warnings and the
     * head-matrix log fire only on calls 0, 60, 120 and so on.
     */
    private static int debugFrameCounter = 0;

    private static final float SCALE = 0.6F;
    private static final float OFFSET_X = 0.0F;
    private static final float OFFSET_Y = -1.8F;
    private static final float OFFSET_Z = -0.309F;

    /**
     * Keys into the loaded model's parts map; a model lacking both keys is drawn whole instead.
     */
    private static final String RIGHT_EYE_PART = "plane";
    private static final String LEFT_EYE_PART  = "plane.001";

    // Центры глаз в bone-space
    private static final float RIGHT_EYE_X =  0.090f;
    /**
     * These centres are passed as the offset arguments of renderCosmeticMeshWithTintOffset, and
     * the two eyes differ only in the sign of X.
     */
    private static final float RIGHT_EYE_Y =  0.354f;
    private static final float RIGHT_EYE_Z = -0.361f;
    private static final float LEFT_EYE_X  = -0.090f;
    private static final float LEFT_EYE_Y  =  0.354f;
    private static final float LEFT_EYE_Z  = -0.361f;

    public CosmeticEyeEpicFightLayer() {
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
            float bob, float yRot, float xRot, float partialTicks
    ) {
        // Nothing is drawn for a player while m_20145_ is true.
        if (player.m_20145_()) return;

        boolean debugTick = DEBUG && (debugFrameCounter++ % 60 == 0);

        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(data -> {

            UchihaClientData uchiha = UchihaClientData.PLAYERS.get(player.m_19879_());
            // Sharingan counts only when three things hold: the player has a PLAYERS entry under
            // the m_19879_ key, its flag is set, and canUseSharingan agrees. A missing entry means
            // no Sharingan.
            boolean sharinganActive = uchiha != null && uchiha.sharinganActive && uchiha.canUseSharingan();

            String modelId = data.getEyeModel();
            // With no chosen eye model nothing is drawn, unless the Sharingan is on. In that case
            // eye1 is used so the Sharingan texture still has a mesh.
            if (modelId == null || modelId.isEmpty()) {
                if (!sharinganActive) return;
                modelId = "eye1";
            }

            ResourceLocation modelLoc = new ResourceLocation(
                    "shukakureborn", "models/customization/" + modelId + ".obj");
            // The Sharingan texture replaces the model's own texture. Otherwise the texture file
            // is named after the model id, e.g. eye1 gives textures/skin/eyes3d/eye1.png.
            ResourceLocation eyeTextureLocation = sharinganActive
                    ? SHARINGAN_TEXTURE
                    : new ResourceLocation(
                    "shukakureborn", "textures/skin/eyes3d/" + modelId + ".png");

            SimpleObjLoader.Model objModel = ObjModelManager.get(modelLoc);
            // An unloaded or part-less model skips the player for this frame, and the lookup is
            // repeated on the next call.
            if (objModel == null || objModel.parts.isEmpty()) {
                if (debugTick)
                    LOG.warn("[EyeEFLayer] model not loaded: {}", modelLoc);
                return;
            }

            if (patch.getArmature() == null) return;
            Joint headJoint = patch.getArmature().searchJointByName("Head");
            if (headJoint == null) {
                if (debugTick) LOG.warn("[EyeEFLayer] Head joint not found");
                return;
            }

            int headId = headJoint.getId();
            // Guards the array access: a null array, an index past the end or a null entry skips
            // drawing. A null array logs len=-1, and headId 5 with three poses logs poses[5] and
            // len=3.
            if (poses == null || headId >= poses.length || poses[headId] == null) {
                if (debugTick)
                    LOG.warn("[EyeEFLayer] poses[{}] недоступен (len={})",
                            headId, poses == null ? -1 : poses.length);
                return;
            }

            // X and Y are negated before the head joint's pose is combined in.
            OpenMatrix4f headMat = new OpenMatrix4f();
            headMat.scale(new Vec3f(-1.0F, -1.0F, 1.0F));
            headMat.mulFront(poses[headId]);
            if (debugTick)
                LOG.info("[EyeEFLayer] headMat.t=({},{},{}) headId={}",
                        headMat.m30, headMat.m31, headMat.m32, headId);

            // The copy is taken before headMat is transposed in place, so despite its name it
            // holds the untransposed matrix and feeds translateStack. The transposed headMat feeds
            // rotateStack. Swapping these two lines would feed the translation from the transposed
            // matrix.
            OpenMatrix4f transposed = new OpenMatrix4f(headMat);
            headMat.transpose();

            // Paired with m_85849_ at the end of the lambda, so the head transform, both 180
            // turns, SCALE and the offset stay within this eye draw.
            poseStack.m_85836_();
            MathUtils.translateStack(poseStack, transposed);
            MathUtils.rotateStack(poseStack, headMat);

            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));

            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

            poseStack.m_85841_(SCALE, SCALE, SCALE);
            poseStack.m_252880_(OFFSET_X, OFFSET_Y, OFFSET_Z);

            int pupilColor = data.getPupilColor();
            // The pupil colour is unpacked as 0xRRGGBB into 0–1 channels; e.g. 0xFF8000 gives r
            // 1.0, g about 0.502 and b 0. With the Sharingan on, all three are 1.0.
            float r = sharinganActive ? 1.0f : ((pupilColor >> 16) & 0xFF) / 255f;
            float g = sharinganActive ? 1.0f : ((pupilColor >>  8) & 0xFF) / 255f;
            float b = sharinganActive ? 1.0f : ( pupilColor        & 0xFF) / 255f;

            renderSplitEyesOrFallback(objModel, poseStack, buffer, eyeTextureLocation, packedLight, r, g, b);

            poseStack.m_85849_();
        });
    }

    /**
     * The compound |= still evaluates the call on each line, so both eyes are tried even after the
     * first succeeds. Only when neither part drew does the whole model go through
     * renderCosmeticModelWithPupilTint, without per-eye offsets.
     */
    private static void renderSplitEyesOrFallback(SimpleObjLoader.Model objModel, PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, int packedLight, float r, float g, float b) {
        boolean anyEye = false;
        anyEye |= renderEyePart(objModel, RIGHT_EYE_PART, poseStack, buffer, texture, packedLight, r, g, b, RIGHT_EYE_X, RIGHT_EYE_Y, RIGHT_EYE_Z);
        anyEye |= renderEyePart(objModel, LEFT_EYE_PART,  poseStack, buffer, texture, packedLight, r, g, b, LEFT_EYE_X,  LEFT_EYE_Y,  LEFT_EYE_Z);
        if (!anyEye)
            ObjDraw.renderCosmeticModelWithPupilTint(objModel, poseStack, buffer, texture, true, r, g, b);
    }

    /**
     * A part that is absent or has zero triangles reports false, which is what lets the caller
     * fall back to the whole model.
     */
    private static boolean renderEyePart(SimpleObjLoader.Model objModel, String partName, PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, int packedLight, float r, float g, float b, float ox, float oy, float oz) {

        ObjMesh part = objModel.parts.get(partName);
        if (part == null || part.triCount == 0) return false;
        ObjDraw.renderCosmeticMeshWithTintOffset(part, poseStack, buffer, texture, true, r, g, b, ox, oy, oz);
        return true;
    }
}
