/*
 * Draws a 3D OBJ eye model on the player's head, picked and tinted from the player's NinjaData
 * capability, and swaps in the sharingan texture and a white tint when the client-side Uchiha
 * entry for that player reports the sharingan as active and usable. m_6494_ works out the model
 * and texture names, fetches the loaded model from ObjModelManager, and sets up the pose from the
 * parent model and the constants. It then hands off to renderSplitEyesOrFallback, which draws the
 * named right and left parts through renderEyePart. It falls back to the whole model only when
 * neither part could be drawn. All tuning lives in static final constants, so the class keeps no
 * per-player state.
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
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public class CosmeticEyeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Used instead of the model's own texture whenever the sharingan is active, whichever eye
     * model is selected.
     */
    private static final ResourceLocation SHARINGAN_TEXTURE = new ResourceLocation("shukakureborn", "textures/skin/eyes3d/sharingan_1.png");
    private static final boolean ENABLED = true; // Set false to disable cosmetic eye rendering

    // Base transform
    private static final float SCALE = 16.0F;
    private static final float OFFSET_X = 0.0f;
    private static final float OFFSET_Y = -1.44f;
    private static final float OFFSET_Z = 0.0f;

    // Left/right eye parts can be adjusted independently.
    // Edit only these values to tune eye placement precisely.
    private static final String RIGHT_EYE_PART = "plane";
    /**
     * Both part names are looked up verbatim as keys of model.parts, so they must match the keys
     * SimpleObjLoader produces exactly; a mismatch makes renderEyePart skip that eye without any
     * log.
     */
    private static final String LEFT_EYE_PART = "plane.001";
    /**
     * Per-eye offsets only reach ObjDraw through renderEyePart as tx/ty/tz; the fallback path
     * draws the whole model with no offsets at all.
     */
    private static final float RIGHT_EYE_X = 0.0f;
    private static final float RIGHT_EYE_Y = 0.0f;
    private static final float RIGHT_EYE_Z = 0.0f;
    private static final float LEFT_EYE_X = 0.0f;
    private static final float LEFT_EYE_Y = 0.0f;
    private static final float LEFT_EYE_Z = 0.0f;

    // Keep at 0 for now; use this only if both left and right need the same extra correction.
    private static final float EXTRA_ROT_X = 0.0f;
    private static final float EXTRA_ROT_Y = 0.0f;
    private static final float EXTRA_ROT_Z = 0.0f;

    public CosmeticEyeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (!ENABLED) return;
        // Players for whom m_20145_ returns true get no eyes.
        if (player.m_20145_()) return;

        // Players without the NinjaData capability get nothing, since ifPresent skips the lambda.
        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(capability -> {
            NinjaData data = (NinjaData) capability;
            // Uchiha client data is keyed by the entity id from m_19879_; a player with no entry
            // counts as sharingan inactive.
            UchihaClientData uchiha = UchihaClientData.PLAYERS.get(player.m_19879_());
            boolean sharinganActive = uchiha != null && uchiha.sharinganActive && uchiha.canUseSharingan();

            String modelName = data.getEyeModel();
            // An unset eye model hides the eyes unless the sharingan is active, in which case
            // "eye1" is used so the sharingan still shows; for example, an empty name with the
            // sharingan on loads models/customization/eye1.obj with SHARINGAN_TEXTURE.
            if (modelName == null || modelName.isEmpty()) {
                if (!sharinganActive) return;
                modelName = "eye1";
            }

            ResourceLocation objLoc = new ResourceLocation("shukakureborn", "models/customization/" + modelName + ".obj");
            // Geometry always comes from modelName and only the texture is swapped, so a custom
            // eye model keeps its shape while showing the sharingan.
            ResourceLocation texLoc = sharinganActive
                    ? SHARINGAN_TEXTURE
                    : new ResourceLocation("shukakureborn", "textures/skin/eyes3d/" + modelName + ".png");
            SimpleObjLoader.Model model = ObjModelManager.get(objLoc);
            // This warning is not throttled and repeats on every render call while the model is
            // missing or has no parts.
            if (model == null || model.parts.isEmpty()) {
                LOG.warn("[EyeLayer] model not loaded: {}", objLoc);
                return;
            }

            // Every early return above comes before this call, so whenever it runs, the matching
            // m_85849_ at the end runs too.
            ps.m_85836_();
            ((PlayerModel<?>) this.m_117386_()).f_102808_.m_104299_(ps);
            // Same two 180-degree rotations as CosmeticHairLayer, but here the SCALE call comes
            // before the offset call, the reverse of the hair layers' order.
            ps.m_252781_(Axis.f_252529_.m_252977_(180.0f));
            ps.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            ps.m_85841_(SCALE, SCALE, SCALE);
            ps.m_252880_(OFFSET_X, OFFSET_Y, OFFSET_Z);

            // Unpacks an 0xRRGGBB int into 0..1 floats and ignores the top byte; for example,
            // 0x3366CC gives R 51/255 = 0.2, G 102/255 = 0.4 and B 204/255 = 0.8.
            int pupilPacked = data.getPupilColor();
            float pupilR = (pupilPacked >> 16 & 0xFF) / 255.0f;
            float pupilG = (pupilPacked >> 8  & 0xFF) / 255.0f;
            float pupilB = (pupilPacked       & 0xFF) / 255.0f;
            // With the sharingan on, all three channels are forced to 1.0, so the stored pupil
            // color never reaches the draw calls.
            if (sharinganActive) {
                pupilR = 1.0f;
                pupilG = 1.0f;
                pupilB = 1.0f;
            }

            // Left/right eye parts are drawn separately, falling back to the whole model.
            renderSplitEyesOrFallback(model, ps, buf, texLoc, light,
                    pupilR, pupilG, pupilB);

            ps.m_85849_();
        });
    }

    /**
     * Tries the right part, then the left; if only one of them exists, only that eye is drawn and
     * the fallback is skipped, because any success sets renderedAny.
     */
    private static void renderSplitEyesOrFallback(SimpleObjLoader.Model model,
                                                  PoseStack ps, MultiBufferSource buf, ResourceLocation texLoc, int light,
                                                  float pupilR, float pupilG, float pupilB) {
        // Render eye parts independently with their own offsets.
        boolean renderedAny = false;
        // The non-short-circuit |= keeps the left-part call running even after the right part
        // succeeds.
        renderedAny |= renderEyePart(model, RIGHT_EYE_PART, ps, buf, texLoc, light, pupilR, pupilG, pupilB,
                RIGHT_EYE_X, RIGHT_EYE_Y, RIGHT_EYE_Z);
        renderedAny |= renderEyePart(model, LEFT_EYE_PART, ps, buf, texLoc, light, pupilR, pupilG, pupilB,
                LEFT_EYE_X, LEFT_EYE_Y, LEFT_EYE_Z);

        if (!renderedAny) {
            // Fallback keeps model visible if custom part names are changed/missing.
            ObjDraw.renderCosmeticModelWithPupilTint(model, ps, buf, texLoc, true, pupilR, pupilG, pupilB);
        }
    }

    /**
     * Returns false without drawing when the part name is not in model.parts or its mesh has a
     * triCount of zero, and the caller uses that result to decide on the fallback.
     */
    private static boolean renderEyePart(SimpleObjLoader.Model model, String partName,
                                         PoseStack ps, MultiBufferSource buf, ResourceLocation texLoc, int light,
                                         float pupilR, float pupilG, float pupilB,
                                         float tx, float ty, float tz) {
        ObjMesh mesh = model.parts.get(partName);
        if (mesh == null || mesh.triCount == 0) return false;

        ObjDraw.renderCosmeticMeshWithTintOffset(mesh, ps, buf, texLoc,
                true, pupilR, pupilG, pupilB, tx, ty, tz);
        return true;
    }
}
