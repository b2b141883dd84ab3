/*
 * Draws the selected OBJ hair model on players animated by Epic Fight, attaching it to the posed
 * "Head" joint rather than to the vanilla head part. renderLayer reads the hair name from
 * NinjaData and loads the model and texture derived from it. It then finds the Head joint in the
 * patch's armature and builds a head matrix from the entry of poses at that joint's id. That
 * matrix supplies translation and rotation to the pose stack; the 180-degree turns, offset and
 * scale follow, and ObjDraw draws the model. Warnings only go out on the shared, throttled debug
 * tick.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.objloader.ObjDraw;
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
 * Epic Fight-aware cosmetic hair renderer.
 * Extends PatchedLayer so it receives the posed head joint transform
 * directly from Epic Fight's animator.
 */
public class CosmeticHairEpicFightLayer extends PatchedLayer<
        AbstractClientPlayer,
        AbstractClientPlayerPatch<AbstractClientPlayer>,
        PlayerModel<AbstractClientPlayer>,
        RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>,
        HumanoidMesh> {

    private static final Logger LOG = LogUtils.getLogger();

    // ── configurable transform ───────────────────────────────────────────────
    private static final boolean ENABLED = true;

    /** Set to true to emit [HairEFLayer] debug logs once every 60 frames. */
    private static final boolean DEBUG = true;
    /**
     * Static and shared by every call of this layer, so it counts render calls rather than frames:
     * with two players drawn per frame, the debug tick fires about every 30 frames.
     */
    private static int debugFrameCounter = 0;

    // Default hair-layering values for this model set.
    // Keep values centralized here for quick iteration.
    private static final float  SCALE    = 1.01f;
    /**
     * These differ from CosmeticHairLayer, which uses zero offsets and SCALE 1.0, so tuning one
     * layer does not change the other.
     */
    private static final float  OFFSET_X = 0.0f;
    private static final float  OFFSET_Y = -1.13f;
    private static final float  OFFSET_Z = 0.0f;
    // ─────────────────────────────────────────────────────────────────────────

    public CosmeticHairEpicFightLayer() {
        // Passes null to PatchedLayer; everything drawn here comes from the renderLayer arguments
        // and the player's capability.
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

        // Returning before the counter line means players skipped here do not advance the debug
        // tick.
        if (player.m_20145_()) return;

        // The counter advances on every call that gets this far, even when nothing is drawn later;
        // the tick is true on counts 0, 60, 120 and so on.
        final boolean debugTick = DEBUG && (debugFrameCounter++ % 60 == 0);

        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(capability -> {
            NinjaData data = (NinjaData) capability;
            String modelName = data.getHairModel();

            // A null or empty hair name means no hair for this player, and nothing is logged.
            if (modelName == null || modelName.isEmpty()) return;

            // Model and texture share the name; for example, "spiky" gives models/hair/spiky.obj
            // and textures/hair/spiky.png in the shukakureborn namespace.
            ResourceLocation objLoc = new ResourceLocation("shukakureborn",
                    "models/hair/" + modelName + ".obj");
            ResourceLocation texLoc = new ResourceLocation("shukakureborn",
                    "textures/hair/" + modelName + ".png");

            SimpleObjLoader.Model model = ObjModelManager.get(objLoc);
            if (model == null || model.parts.isEmpty()) {
                // Logged only on debug ticks, unlike CosmeticHairLayer, which warns on every call.
                if (debugTick) LOG.warn("[HairEFLayer] model not loaded: {}", objLoc);
                return;
            }

            if (patch.getArmature() == null) return;

            // Looked up by the exact name "Head" on every call; an armature without that joint
            // draws no hair.
            Joint headJoint = patch.getArmature().searchJointByName("Head");
            if (headJoint == null) {
                if (debugTick) LOG.warn("[HairEFLayer] Head joint not found");
                return;
            }
            int headId = headJoint.getId();
            // headId must index a non-null entry of poses; a null array, an id past the end (for
            // example, id 9 with length 9) or an empty slot each skip this call.
            if (poses == null || headId >= poses.length || poses[headId] == null) {
                if (debugTick) LOG.warn("[HairEFLayer] poses[{}] unavailable (len={})", headId, poses == null ? -1 : poses.length);
                return;
            }

            // A new matrix is built on each call, so nothing carries over between players or
            // frames.
            OpenMatrix4f headMat = new OpenMatrix4f();
            headMat.scale(new Vec3f(-1.0f, -1.0f, 1.0f)); // flip X and Y before applying the head pose
            headMat.mulFront(poses[headId]);

            if (debugTick) {
                LOG.info("[HairEFLayer] headMat.t=({},{},{}) headId={}",
                        headMat.m30, headMat.m31, headMat.m32, headId);
            }

            // Keep a pre-transpose copy for translation, apply transposed copy for rotation.
            OpenMatrix4f headMatPreTranspose = new OpenMatrix4f(headMat);
            // The transpose must come after the copy above; swapping the two lines would hand
            // translateStack the transposed matrix as well.
            headMat.transpose();

            // All early returns come before this call, so m_85849_ below always runs after it.
            poseStack.m_85836_();
            MathUtils.translateStack(poseStack, headMatPreTranspose); // head position
            MathUtils.rotateStack(poseStack, headMat); // rotate with transposed copy

            // Turn the OBJ model around before offsetting and scaling it.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            poseStack.m_252880_(OFFSET_X, OFFSET_Y, OFFSET_Z);
            poseStack.m_85841_(SCALE, SCALE, SCALE);
            // Same ObjDraw call as CosmeticHairLayer; packedLight is not passed to it.
            ObjDraw.renderCosmeticModel(model, poseStack, buffer, texLoc, true);
            poseStack.m_85849_();
        });
    }
}
