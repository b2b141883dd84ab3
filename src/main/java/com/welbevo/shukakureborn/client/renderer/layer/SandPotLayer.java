/*
 * Draws the sand pot OBJ model on a player's back in the vanilla player renderer. The render
 * method checks the player and the NinjaData capability, fetches the model from ObjModelManager,
 * applies the parent model's f_102810_ part to the pose stack, then applyBackTransform, and draws.
 * hasSandPot and applyBackTransform are package-visible, and SandPotEpicFightLayer calls both, so
 * the two render paths share one placement.
 */
package com.welbevo.shukakureborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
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

public class SandPotLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/accessory/sand_pot.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/accessory/sand_pot.png");

    /**
     * Applied last in applyBackTransform, after the offset, so it shrinks the model but not its
     * distance from the body.
     */
    private static final float SCALE = 0.93F;
    private static final float OFFSET_X = 0.0F;
    /**
     * Offsets are applied before the turns, so they act in the part's own frame: 0.4 along Y and
     * 0.14 along Z.
     */
    private static final float OFFSET_Y = 0.4F;
    private static final float OFFSET_Z = 0.14F;

    public SandPotLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        if (player.m_20145_() || !hasSandPot(player)) return;

        SimpleObjLoader.Model model = ObjModelManager.get(MODEL);
        // Returns before m_85836_, so nothing is left on the pose stack.
        if (model == null || model.parts.isEmpty()) return;

        poseStack.m_85836_();
        // Applies the parent model part f_102810_ through m_104299_, so the back transform below
        // is relative to that part.
        this.m_117386_().f_102810_.m_104299_(poseStack);
        applyBackTransform(poseStack);
        ObjDraw.renderCosmeticModel(model, poseStack, buffer, TEX, true);
        poseStack.m_85849_();
    }

    static boolean hasSandPot(AbstractClientPlayer player) {
        // A player without the capability maps to false, so no pot is drawn.
        return player.getCapability(NinjaDataProvider.CAPABILITY).map(h -> ((NinjaData) h).hasSandPot()).orElse(false);
    }

    /**
     * Positions, orients and scales the pot on the player's back, relative to the current body pose.
     */
    static void applyBackTransform(PoseStack poseStack) {
        poseStack.m_252880_(OFFSET_X, OFFSET_Y, OFFSET_Z);
        // Two 180-degree turns, about Axis.f_252529_ and then Axis.f_252436_, orient the model for
        // the back.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }
}
