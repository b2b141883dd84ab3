/*
 * Draws an item as an OBJ model chosen by an IHasObjModel provider that is fixed at construction.
 * Each render call loads the model and applies three fixed rotations, then a scale and an offset
 * chosen by the display context. It passes the resulting matrices to
 * ObjRenderUtil.drawModelAsQuads along with the provider's texture and base scale.
 */
package com.welbevo.shukakureborn.common.objloader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Generic OBJ item renderer that uses an IHasObjModel provider
 * to determine the model and texture. Can be used by any item
 * implementing IHasObjModel.
 */
public class ObjItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Fixed for the renderer's lifetime, this supplies the model, texture and base scale on every
     * draw.
     */
    private final IHasObjModel provider;
    
    public ObjItemRenderer(IHasObjModel provider) {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        this.provider = provider;
    }
    
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        
        // Load the model using the provider
        SimpleObjLoader.Model model = SimpleObjLoader.load(provider.objModel());
        // Returns before any call on pose when the model is missing, has a null part map or has no
        // parts.
        if (model == null || model.parts == null || model.parts.isEmpty()) {
            return;
        }
        
        pose.m_85836_();
        
        // Orient the model
        pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
        // The three rotations compose in order: -90, then 180, then 95, each about a different
        // axis. Reordering them changes the final orientation.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f));
        pose.m_252781_(Axis.f_252403_.m_252977_(95f));
        
        // Scale appropriately for different display contexts
        switch (displayContext) {
            // Hand contexts enlarge the model, to 1.6 in first person and 1.7 in third person. GUI
            // shrinks it to 0.7, and every other context keeps size 1.
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                pose.m_85841_(1.6f, 1.6f, 1.6f);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                pose.m_85841_(1.7f, 1.7f, 1.7f);
            }
            case GUI -> {
                pose.m_85841_(0.7f, 0.7f, 0.7f);
            }
            default -> {}
        }
        
        // Translate appropriately
        switch (displayContext) {
            // The first-person offsets for the two hands differ only in the sign of x. Third
            // person uses one offset for both hands, and GUI and FIXED pass zeros.
            case FIRST_PERSON_RIGHT_HAND -> {
                pose.m_252880_(0.58f, 0.64f, -0.4f);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                pose.m_252880_(-0.58f, 0.64f, -0.4f);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                pose.m_252880_(-0.29f, 0.32f, -0.05f);
            }
            case GUI -> {
                pose.m_252880_(0f, 0f, 0f);
            }
            case GROUND -> {
                pose.m_252880_(0f, 0.05f, 0f);
            }
            case FIXED -> {
                pose.m_252880_(0f, 0f, 0f);
            }
            default -> {}
        }
        
        // Get texture from provider
        ResourceLocation texture = provider.objTexture();
        
        // Render the model
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(texture));
        var mat = pose.m_85850_().m_252922_();
        var nmat = pose.m_85850_().m_252943_();
        
        // Hands on the caller's packedOverlay and the provider's baseScale. The render type above
        // is always m_110458_, the same one ObjDraw picks when cutout is true.
        ObjRenderUtil.drawModelAsQuads(model, mat, nmat, vc, packedLight, packedOverlay, provider.baseScale());
        
        pose.m_85849_();
    }
}
