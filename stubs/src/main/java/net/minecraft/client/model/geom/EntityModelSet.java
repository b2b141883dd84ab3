// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Bakes model layers: the player layers get the humanoid shape on a 64x64 skin. */
public class EntityModelSet {
    public ModelPart m_171103_(ModelLayerLocation layer) {
        // Only the two player layers exist in this stub; Minecraft bakes every registered layer.
        if (layer.equals(ModelLayers.f_171162_)) return humanoid(4).m_171564_();
        if (layer.equals(ModelLayers.f_171166_)) return humanoid(3).m_171564_();
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    private static void box(PartDefinition root, String name, int u, int v, float x, float y, float z, float w, float h, float d, float px, float py, float pz) {
        root.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d), new PartPose(px, py, pz, 0, 0, 0));
    }

    /**
     * Seven boxes only, while Minecraft's player mesh also has sleeves, jacket, pants, ears and
     * cloak.
     */
    private static LayerDefinition humanoid(float armWidth) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "head", 0, 0, -4, -8, -4, 8, 8, 8, 0, 0, 0);
        box(root, "hat", 32, 0, -4.5f, -8.5f, -4.5f, 9, 9, 9, 0, 0, 0);
        box(root, "body", 16, 16, -4, 0, -2, 8, 12, 4, 0, 0, 0);
        box(root, "right_arm", 40, 16, 1 - armWidth, -2, -2, armWidth, 12, 4, -5, 2, 0);
        box(root, "left_arm", 32, 48, -1, -2, -2, armWidth, 12, 4, 5, 2, 0);
        box(root, "right_leg", 0, 16, -2, 0, -2, 4, 12, 4, -1.9f, 12, 0);
        box(root, "left_leg", 16, 48, -2, 0, -2, 4, 12, 4, 1.9f, 12, 0);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
