/*
 * Draws EntityAnimTest by walking the nodes of a GLTF model loaded through GltfLoader and writing
 * their triangles straight into an entity vertex buffer. The render method picks an animation and
 * a time in seconds from the entity's tick counters. It skins each primitive with GltfAnimator
 * when its node has a skin, then hands the resulting positions to drawPrimitive, which feeds
 * emitVertex one vertex at a time. The whole model is rotated by ROTATE_Y inside a pushed pose,
 * and that pose is popped before the base renderer runs.
 */
package com.welbevo.shukakureborn.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.welbevo.shukakureborn.client.gltf.GltfAnimator;
import com.welbevo.shukakureborn.client.gltf.GltfLoader;
import com.welbevo.shukakureborn.client.gltf.GltfModel;
import com.welbevo.shukakureborn.common.entity.EntityAnimTest;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders {@link EntityAnimTest} from a GLTF model, skinned and animated
 * via {@link GltfAnimator}.
 */
public class AnimTestRenderer extends EntityRenderer<EntityAnimTest> {

    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/gltf/test.glb");
    private static final ResourceLocation TEX   = new ResourceLocation("shukakureborn", "textures/entity/test.png");

    private static final float SCALE    = 1.0f;
    private static final float ROTATE_Y = 180.0f;
    private static final int ANIM_IDX     = 0;   // animation to play
    private static final int IDLE_ANIM_IDX = 1;  // animation to play when static
    public AnimTestRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f;
    }

    @Override
    public ResourceLocation m_5478_(EntityAnimTest entity) {
        return TEX;
    }

    @Override
    public void m_7392_(EntityAnimTest entity, float entityYaw, float pt,
                        PoseStack ps, MultiBufferSource buf, int light) {
        GltfModel model = GltfLoader.get(MODEL);
        // Returns without drawing while the model is unavailable or has no meshes; the pose push
        // comes later, so the stack is left untouched.
        if (model == null || model.meshes.isEmpty()) return;

        // Decide animation + time
        int    activeAnim;
        float  timeSec;
        int animTick = entity.getAnimTick();
        // A positive animTick plays ANIM_IDX, timed from that counter; otherwise the idle clip
        // plays on the entity's own tick count. At 20 ticks per second, animTick 30 with pt 0.5
        // gives (30 + 0.5) / 20 = 1.525 s.
        if (animTick > 0) {
            activeAnim = ANIM_IDX;
            timeSec    = (animTick + pt) / 20.0f;
        } else {
            activeAnim = IDLE_ANIM_IDX;
            timeSec    = (entity.f_19797_ + pt) / 20.0f;
        }

        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(ROTATE_Y));

        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEX));

        for (int ni = 0; ni < model.nodes.size(); ni++) {
            GltfModel.Node node = model.nodes.get(ni);
            // Nodes whose mesh index is out of range, such as -1, are skipped. A skin index out of
            // range leaves the mesh rigid.
            if (node.mesh < 0 || node.mesh >= model.meshes.size()) continue;
            GltfModel.Mesh mesh = model.meshes.get(node.mesh);
            GltfModel.Skin skin = node.skin >= 0 && node.skin < model.skins.size()
                    ? model.skins.get(node.skin) : null;

            for (GltfModel.Primitive prim : mesh.primitives) {
                // skin == null → pass prim.positions unchanged (rigid mesh)
                float[] pos = skin != null
                        ? GltfAnimator.computeSkinned(model, activeAnim, timeSec, prim, skin)
                        : prim.positions;
                // A null result from skinning skips only this primitive; the rest of the model
                // still draws.
                if (pos == null) continue;
                drawPrimitive(prim, pos, ps, vc, light);
            }
        }

        // Popping before super keeps the model rotation from applying to whatever the base render
        // draws.
        ps.m_85849_();
        super.m_7392_(entity, entityYaw, pt, ps, buf, light);
    }

    private static void drawPrimitive(GltfModel.Primitive prim, float[] pos,
                                      PoseStack ps, VertexConsumer vc, int light) {
        // Primitives without an index buffer are not drawn, because triangles are read only
        // through indices.
        if (prim.indices == null) return;
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f norm = ps.m_85850_().m_252943_();
        int[] idx = prim.indices;
        // Each triangle is emitted as a quad with a repeated last vertex
        for (int t = 0; t < idx.length; t += 3) {
            emitVertex(vc, pose, norm, light, pos, prim.normals, prim.texcoords, idx[t]);
            emitVertex(vc, pose, norm, light, pos, prim.normals, prim.texcoords, idx[t + 2]);
            emitVertex(vc, pose, norm, light, pos, prim.normals, prim.texcoords, idx[t + 1]);
            emitVertex(vc, pose, norm, light, pos, prim.normals, prim.texcoords, idx[t + 1]);
        }
    }

    private static void emitVertex(VertexConsumer vc, Matrix4f pose, Matrix3f norm, int light,
                                   float[] pos, float[] normals, float[] uvs, int vi) {
        // Positions and normals are packed three floats per vertex and UVs two, so vertex 2 reads
        // pos[6..8] and uvs[4..5]. Position z and normal z are both negated, which keeps lighting
        // consistent with the mirrored geometry.
        float x = pos[vi*3], y = pos[vi*3+1], z = -pos[vi*3+2];
        float u = uvs  != null ? uvs [vi*2]   : 0f;
        float v = uvs  != null ? uvs [vi*2+1] : 0f;
        // Without normals every vertex faces +Y; without UVs every vertex samples texture
        // coordinate (0, 0).
        float nx = normals != null ? normals[vi*3]   :  0f;
        float ny = normals != null ? normals[vi*3+1] :  1f;
        float nz = normals != null ? -normals[vi*3+2] : 0f;
        vc.m_252986_(pose, x, y, z)
          .m_85950_(1f, 1f, 1f, 1f)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(light)
          .m_252939_(norm, nx, ny, nz)
          .m_5752_();
    }
}
