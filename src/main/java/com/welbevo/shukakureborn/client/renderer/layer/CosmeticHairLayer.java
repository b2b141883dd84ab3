/*
 * Draws the player's chosen OBJ hair model on the vanilla player model's head part. m_6494_ reads
 * the hair name from NinjaData, derives the model and texture paths from it and fetches the model
 * from ObjModelManager. It then draws the model with ObjDraw after the head transform, two
 * 180-degree rotations, the offset and the scale. CosmeticHairEpicFightLayerRegistry registers
 * CosmeticHairEpicFightLayer keyed by this class.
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
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public class CosmeticHairLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final Logger LOG = LogUtils.getLogger();

    // Feature toggles: set to false to disable this layer
    private static final boolean ENABLED = true; // Set false to disable cosmetic hair rendering
    /**
     * These defaults differ from CosmeticHairEpicFightLayer (SCALE 1.01, OFFSET_Y -1.13), so
     * changing them here leaves the Epic Fight version untouched.
     */
    private static final float SCALE = 1.0f;
    private static final float OFFSET_X = 0.0f;
    private static final float OFFSET_Y = 0.0f;
    private static final float OFFSET_Z = 0.0f;

    public CosmeticHairLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (!ENABLED) return;
        // Players for whom m_20145_ returns true get no hair.
        if (player.m_20145_()) return;

        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(capability -> {
            NinjaData data = (NinjaData) capability;
            String modelName = data.getHairModel();

            // A null or empty hair name draws nothing and logs nothing.
            if (modelName == null || modelName.isEmpty()) return;

            ResourceLocation objLoc = new ResourceLocation("shukakureborn", "models/hair/" + modelName + ".obj");
            ResourceLocation texLoc = new ResourceLocation("shukakureborn", "textures/hair/" + modelName + ".png");
            SimpleObjLoader.Model model = ObjModelManager.get(objLoc);
            if (model == null || model.parts.isEmpty()) {
                // Unthrottled, so it repeats on every render call while the model is missing or
                // has no parts.
                LOG.warn("[HairLayer] model not loaded: {}", objLoc);
                return;
            }

            // Every return above comes before this call, so m_85849_ below always runs after it.
            ps.m_85836_();
            ((PlayerModel<?>) this.m_117386_()).f_102808_.m_104299_(ps);
            ps.m_252781_(Axis.f_252529_.m_252977_(180.0f));
            ps.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            // The offset call comes before the scale call here, the reverse of CosmeticEyeLayer.
            ps.m_252880_(OFFSET_X, OFFSET_Y, OFFSET_Z);
            ps.m_85841_(SCALE, SCALE, SCALE);
            ObjDraw.renderCosmeticModel(model, ps, buf, texLoc, true);
            ps.m_85849_();
        });
    }
}
