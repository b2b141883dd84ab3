/*
 * Defines a paper-seal entity model built from one flat part named "seal". createBodyLayer builds
 * the mesh, the constructor looks the same part up by that name in the baked root, and rendering
 * draws that part alone. The model has no animation: the pose hook is empty, so the seal keeps its
 * layer-defined pose.
 */
package com.welbevo.shukakureborn.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.Entity;

/**
 * A flat paper seal: one 16x16 sheet with no thickness, textured with the whole seal texture.
 */
public class BombSealModel<T extends Entity> extends EntityModel<T> {
    /**
     * The only part drawn; it comes from the root baked out of createBodyLayer's mesh.
     */
    private final ModelPart seal;

    public BombSealModel(ModelPart root) {
        // The child name has to match the one registered in createBodyLayer, or no part is found.
        this.seal = root.m_171324_("seal");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The box spans x from -8 to 8 and y from 0 to 16 with zero depth, so the sheet is centred
        // on its pivot horizontally and rises from it; texture offset 0,0 puts its face at the
        // texture's corner.
        mesh.m_171576_().m_171599_("seal",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-8.0F, 0.0F, 0.0F, 16.0F, 16.0F, 0.0F),
                PartPose.f_171404_);
        // A 16 by 16 texture size matches the 16 by 16 face, so one texel maps to one model unit.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    /**
     * Left empty: the seal has no moving parts.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // Passes light, overlay and tint straight to the single part.
        seal.m_104306_(pose, buffer, packedLight, packedOverlay, r, g, b, a);
    }
}
